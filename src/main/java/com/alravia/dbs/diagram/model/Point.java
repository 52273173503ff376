package com.alravia.dbs.diagram.model;

/**
 * A point of a drawing, in drawing coordinates (unscaled).
 */
public class Point {

    public final double x;
    public final double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
