package com.alravia.dbs.diagram.fx.notation;

import javafx.scene.Node;
import javafx.scene.shape.Polyline;

/**
 * Information Engineering marks: a crow's foot at the referring end, an arrow at the referred end.
 */
public class IEWithArrowsNotation implements Notation {

    public static final IEWithArrowsNotation instance = new IEWithArrowsNotation();

    private static final double SIZE = 8;

    @Override
    public Node createEnd(double x, double y, double angle, boolean many) {
        // The two side points, SIZE back along the line and SIZE/2 across it.
        double bx = x + SIZE * Math.cos(angle), by = y + SIZE * Math.sin(angle);
        double cx = SIZE / 2 * Math.cos(angle + Math.PI / 2), cy = SIZE / 2 * Math.sin(angle + Math.PI / 2);
        Polyline mark = many
                // crow's foot: the toes touch the entity, the heel lies on the line
                ? new Polyline(x + cx, y + cy, bx, by, x - cx, y - cy)
                // arrow: the tip touches the entity
                : new Polyline(bx + cx, by + cy, x, y, bx - cx, by - cy);
        mark.getStyleClass().add("pointer-end");
        return mark;
    }
}
