package com.jidesoft.margin;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Stand-in for JIDE's commercial RowMarginPainter (not on any registry): paints something into one
 * row of a row margin; the margin paints lower layers first.
 */
public interface RowMarginPainter {

    void paintRowMargin(Graphics g, RowMarginSupport support, Rectangle bounds, int row);

    int getLayer();
}
