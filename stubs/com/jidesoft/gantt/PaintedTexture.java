package com.jidesoft.gantt;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;

/**
 * Stand-in for JIDE's commercial PaintedTexture (not on any registry): a paint that repeats a
 * small painted tile, such as diagonal hatching for marked periods of a chart.
 */
public class PaintedTexture extends TexturePaint {

    private PaintedTexture(BufferedImage tile) {
        super(tile, new Rectangle(tile.getWidth(), tile.getHeight()));
    }

    /**
     * A transparent tile of width by height crossed by lines of the colour: with forward, lines
     * rising to the right ("/"); with backward, lines falling to the right ("\").
     */
    public static PaintedTexture createDiagonalLines(int width, int height, Color color, boolean forward, boolean backward) {
        BufferedImage tile = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = tile.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(color);
        g.setStroke(new BasicStroke(1f));
        if (forward) {
            g.drawLine(0, height, width, 0);
        }
        if (backward) {
            g.drawLine(0, 0, width, height);
        }
        g.dispose();
        return new PaintedTexture(tile);
    }
}
