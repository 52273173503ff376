package com.alravia.dbs.diagram.fx.notation;

import javafx.scene.Node;

/**
 * How a drawing marks the ends of the line of a foreign key.
 */
public interface Notation {

    /**
     * The mark of one end, at (x, y) on the border of the entity, the line arriving from the
     * direction angle (radians). many: the end at the referring entity.
     */
    Node createEnd(double x, double y, double angle, boolean many);
}
