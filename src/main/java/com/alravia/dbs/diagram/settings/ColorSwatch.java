/*
 * Panel that paints its foreground color as a raised rectangle, with a tooltip that shows that
 * color in hex.
 */
package com.alravia.dbs.diagram.settings;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * A JPanel used as a color swatch in the settings table cell renderer.
 */
public class ColorSwatch extends JPanel {

    public final static Dimension SWATCH_SIZE = new Dimension(40, 13);
    public final static int OFFSET_X = 2;
    public final static int OFFSET_Y = 2;
    public final static int MAX_PAINT_WIDTH = 70;

    public ColorSwatch() {
        this(Color.white);
    }

    /**
     * The color argument only sets the initial tooltip; the painted color comes from
     * setForeground.
     */
    public ColorSwatch(Color color) {
        setPreferredSize(SWATCH_SIZE);
        setMaximumSize(SWATCH_SIZE);
        setOpaque(true);
        setToolTipText("0x" + Integer.toHexString(color.getRGB()).substring(2));
    }

    @Override
    public void setForeground(Color foreground) {
        super.setForeground(foreground);
        setToolTipText("0x" + Integer.toHexString(foreground.getRGB()).substring(2));
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Width is capped at 70 px and the rectangle starts 2 px in. At the default 40 by 13 size
        // it is 40 wide and 9 tall.
        int w = Math.min(MAX_PAINT_WIDTH, getWidth());
        g.setColor(getForeground());
        g.fill3DRect(OFFSET_X, OFFSET_Y, w, getHeight() - 2 * OFFSET_Y, true);
    }

}
