package com.alravia.dbs.diagram.ui;

import java.awt.Color;

/**
 * A soft shadow drawn as rings around a box: offset s shrinks the box by s on every side, so the
 * negative offsets lie outside it. The rings fade from the shadow color at the box edge to
 * transparent at the outermost ring.
 */
public class SoftShadow {

    private static final int WIDTH = 6;

    private final Color color;

    public SoftShadow(Color color) {
        this.color = color;
    }

    public int getFirstOffset() {
        return -WIDTH;
    }

    public int getLastOffset() {
        return 0;
    }

    /**
     * The ring color at offset s: the shadow color's alpha scaled down linearly with the distance
     * from the box, for example a quarter of it three rings out of four.
     */
    public Color getColor(int offset) {
        int distance = Math.min(WIDTH, Math.abs(offset));
        int alpha = color.getAlpha() * (WIDTH - distance) / WIDTH;
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
    }
}
