package com.jidesoft.tooltip.shapes;

import com.jidesoft.tooltip.BalloonShape;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;

/**
 * Stand-in for JIDE's commercial RoundedRectangularShape (not on any registry): a balloon outline
 * that is a rounded rectangle without a pointer; the balloon is shown with its bottom-left corner
 * at the place given.
 */
public class RoundedRectangularShape implements BalloonShape {

    private int cornerSize = 8;

    public void setCornerSize(int cornerSize) {
        this.cornerSize = cornerSize;
    }

    public int getCornerSize() {
        return cornerSize;
    }

    @Override
    public Insets getInsets(Dimension contentSize) {
        int inset = cornerSize / 2 + 2;
        return new Insets(inset, inset, inset, inset);
    }

    @Override
    public Shape createOutline(Dimension size) {
        return new RoundRectangle2D.Double(0, 0, size.width - 1, size.height - 1, cornerSize, cornerSize);
    }

    @Override
    public Point getAnchor(Dimension size) {
        return new Point(0, size.height);
    }
}
