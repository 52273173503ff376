/*
 * Holds a label's text, position, size and line direction, gives the rotation to draw it with and
 * tests whether a point falls inside it. reset marks the bounds unset by filling the numbers with
 * Integer.MIN_VALUE, and isSet checks only x. A new instance has x=0, so it counts as set.
 */
package com.alravia.dbs.diagram.ui;

public class LabelBounds {

    private int x;
    private int y;
    private int width;
    private int height;
    private int direction; // corresponds to the line direction
    private String text;

    public LabelBounds() {
    }

    public boolean isSet() {
        return x != Integer.MIN_VALUE;
    }

    public void reset() {
        x = y = width = height = Integer.MIN_VALUE;
    }

    public String getText() {
        return text;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public void set(String text, int x, int y, int width, int height,
                    int direction) {
        this.text = text;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.direction = direction;
    }

    // Directions 0 and 2 draw the label rotated, 1 and 3 horizontally.
    public double getAngle() {
        switch (direction) {
            case 0:
                return 3 * Math.PI / 2;
            case 2:
                return Math.PI / 2;
            default:
                return 0;
        }
    }

    /**
     * Uses the unrotated width and height. Direction 0 treats (x,y) as the bottom-right corner of
     * a box height wide and width tall, direction 2 as the top-left corner of that box, and
     * directions 1 and 3 as the bottom-left corner of a width-by-height box. For width 40 and
     * height 10 at (100,100), direction 0 covers x 90..100 and y 60..100.
     */
    public boolean contains(int px, int py) {
        switch (direction) {
            case 0:
                return px >= x - height && px <= x && py >= y - width && py <= y;
            case 1:
            case 3:
                return px >= x && px <= x + width && py >= y - height && py <= y;
            case 2:
                return px >= x && px <= x + height && py >= y && py <= y + width;
            // A direction outside 0..3 never matches.
            default:
                return false;
        }
    }

    @Override
    public String toString() {
        return text + " x=" + x + " y=" + y + " width=" + width + " dir="
                + direction;
    }
}
