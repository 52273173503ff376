package com.jidesoft.grid;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.border.Border;

/**
 * Stand-in for JIDE's commercial CellStyle (not on any registry): the look of one table cell as a
 * {@link StyleModel} returns it. A null value or an alignment of -1 leaves the renderer's own
 * setting; {@link CellStyleTable} applies the rest to the renderer component.
 */
public class CellStyle {

    private String text;
    private Icon icon;
    private Color foreground;
    private Color background;
    private Border border;
    private int horizontalAlignment = -1;
    private int horizontalTextPosition = -1;
    /**
     * Above 0 the colours are applied to selected cells too; otherwise selected cells keep the
     * table's selection colours.
     */
    private int priority;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public Color getForeground() {
        return foreground;
    }

    public void setForeground(Color foreground) {
        this.foreground = foreground;
    }

    public Color getBackground() {
        return background;
    }

    public void setBackground(Color background) {
        this.background = background;
    }

    public Border getBorder() {
        return border;
    }

    public void setBorder(Border border) {
        this.border = border;
    }

    public int getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public void setHorizontalAlignment(int horizontalAlignment) {
        this.horizontalAlignment = horizontalAlignment;
    }

    public int getHorizontalTextPosition() {
        return horizontalTextPosition;
    }

    public void setHorizontalTextPosition(int horizontalTextPosition) {
        this.horizontalTextPosition = horizontalTextPosition;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
