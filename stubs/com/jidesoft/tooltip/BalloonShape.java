package com.jidesoft.tooltip;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Shape;

/**
 * Stand-in for JIDE's commercial BalloonShape (not on any registry): the outline of a balloon tip
 * around its content, and the point of the balloon that lies on the place it is shown at.
 */
public interface BalloonShape {

    /** The room the shape needs around content of the given size. */
    Insets getInsets(Dimension contentSize);

    /** The outline of a balloon of the given size, from its top-left corner. */
    Shape createOutline(Dimension size);

    /** Where in a balloon of the given size the place it is shown at lies. */
    Point getAnchor(Dimension size);
}
