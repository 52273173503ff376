package com.jidesoft.tooltip.shapes;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;

import javax.swing.SwingConstants;

/**
 * Stand-in for JIDE's commercial RoundedRectangularBalloonShape (not on any registry): a rounded
 * rectangle with a pointer on one side (SwingConstants TOP, BOTTOM, LEFT or RIGHT; BOTTOM unless
 * set), near the side's start; the tip of the pointer lies on the place the balloon is shown at.
 */
public class RoundedRectangularBalloonShape extends RoundedRectangularShape {

    private static final int POINTER = 12;
    private int position = SwingConstants.BOTTOM;

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public Insets getInsets(Dimension contentSize) {
        Insets insets = super.getInsets(contentSize);
        switch (position) {
            case SwingConstants.TOP:
                insets.top += POINTER;
                break;
            case SwingConstants.LEFT:
                insets.left += POINTER;
                break;
            case SwingConstants.RIGHT:
                insets.right += POINTER;
                break;
            default:
                insets.bottom += POINTER;
                break;
        }
        return insets;
    }

    /** The body without the pointer's room, and the pointer from the body to the anchor. */
    @Override
    public Shape createOutline(Dimension size) {
        int w = size.width - 1;
        int h = size.height - 1;
        int x = position == SwingConstants.LEFT ? POINTER : 0;
        int y = position == SwingConstants.TOP ? POINTER : 0;
        int bodyWidth = w - (position == SwingConstants.LEFT || position == SwingConstants.RIGHT ? POINTER : 0);
        int bodyHeight = h - (position == SwingConstants.TOP || position == SwingConstants.BOTTOM ? POINTER : 0);
        Area area = new Area(super.createOutline(new Dimension(bodyWidth + 1, bodyHeight + 1)));
        area.transform(AffineTransform.getTranslateInstance(x, y));
        Point tip = getAnchor(size);
        Polygon pointer = new Polygon();
        pointer.addPoint(tip.x, tip.y);
        int base = POINTER + getCornerSize();
        switch (position) {
            case SwingConstants.TOP:
                pointer.addPoint(base, POINTER + 1);
                pointer.addPoint(base + POINTER, POINTER + 1);
                break;
            case SwingConstants.LEFT:
                pointer.addPoint(POINTER + 1, base);
                pointer.addPoint(POINTER + 1, base + POINTER);
                break;
            case SwingConstants.RIGHT:
                pointer.addPoint(w - POINTER - 1, base);
                pointer.addPoint(w - POINTER - 1, base + POINTER);
                break;
            default:
                pointer.addPoint(base, h - POINTER - 1);
                pointer.addPoint(base + POINTER, h - POINTER - 1);
                break;
        }
        area.add(new Area(pointer));
        return area;
    }

    @Override
    public Point getAnchor(Dimension size) {
        int offset = getCornerSize() + POINTER / 2;
        switch (position) {
            case SwingConstants.TOP:
                return new Point(offset, 0);
            case SwingConstants.LEFT:
                return new Point(0, offset);
            case SwingConstants.RIGHT:
                return new Point(size.width - 1, offset);
            default:
                return new Point(offset, size.height - 1);
        }
    }
}
