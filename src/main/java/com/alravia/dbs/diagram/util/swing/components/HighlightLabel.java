/*
 * JLabel that stores a highlighted flag, a shown flag and a highlight color.
 */
package com.alravia.dbs.diagram.util.swing.components;

import java.awt.Color;

import javax.swing.JLabel;

public class HighlightLabel extends JLabel {

    private boolean highlighted = false;
    private boolean shown = true;
    private Color highlightColor;

    public HighlightLabel() {
        this("");
    }

    /**
     * Text starts empty; the other constructors leave shown at its default of true.
     */
    public HighlightLabel(boolean shown) {
        this("");
        this.shown = shown;
    }

    public HighlightLabel(String label) {
        super(label);
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setHighlightColor(Color color) {
        // Null is ignored and the previous color is kept, so highlightColor stays null until a
        // non-null color is set.
        if (color != null) {
            this.highlightColor = color;
        }
    }
}
