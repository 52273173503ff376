/*
 * Label that paints a two-band vertical gradient swatch: the top half blends between two colors
 * and the bottom half between two others. The colors from setGradientColors are kept in two
 * GradientPaint fields. Each repaint rebuilds those paints against the current height.
 */
package com.alravia.dbs.diagram.settings;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JLabel;

public class GradientSwatch extends JLabel {
    public GradientSwatch() {
        super("   ");
        setPreferredSize(ColorSwatch.SWATCH_SIZE);
        setOpaque(true);
        setGradientColors(Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE);
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g;
        // Width is capped at ColorSwatch.MAX_PAINT_WIDTH. For a height of 20, halfHeight is 10, so
        // the top gradient runs from y 0 to 10 and the bottom one from 10 to 20.
        int swatchWidth = Math.min(ColorSwatch.MAX_PAINT_WIDTH, getWidth());
        int halfHeight = getHeight() / 2;
        g.setColor(getForeground());
        // The raised 3D rectangle in the foreground color is drawn first, and the gradient bands
        // are painted over it.
        g.fill3DRect(ColorSwatch.OFFSET_X, ColorSwatch.OFFSET_Y, swatchWidth, getHeight() - 2 * ColorSwatch.OFFSET_Y, true);
        topPaint = new GradientPaint(0, 0, topPaint.getColor1(), 0, halfHeight, topPaint.getColor2());
        bottomPaint = new GradientPaint(0, halfHeight, bottomPaint.getColor1(), 0, getHeight(),
                bottomPaint.getColor2());
        g2.setPaint(topPaint);
        g2.fillRect(ColorSwatch.OFFSET_X, ColorSwatch.OFFSET_Y, swatchWidth, halfHeight);
        g2.setPaint(bottomPaint);
        g2.fillRect(ColorSwatch.OFFSET_X, halfHeight, swatchWidth, halfHeight - 2 + 1);
    }

    public final void setGradientColors(Color top1, Color top2, Color bottom1, Color bottom2) {
        // The gradient endpoints use the height at call time, which is 0 in the constructor.
        // The endpoints are rebuilt from the current height each time the swatch is painted.
        int height = getHeight();
        topPaint = new GradientPaint(0, 0, top1, 0, height / 2, top2);
        bottomPaint = new GradientPaint(0, height / 2, bottom1, 0, height, bottom2);
    }

    private GradientPaint topPaint;
    private GradientPaint bottomPaint;
}
