package com.jidesoft.gantt;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;

/**
 * Stand-in for JIDE's commercial TaskBar (not on any registry): the bar of one gantt entry,
 * painted inside the component's insets. A plain bar is a filled box with a border; a group bar
 * is a thinner band in the group colour with a downward tip at each end; a selected bar gets a
 * double border.
 */
public class TaskBar extends JComponent {

    private boolean group;
    private boolean selected;
    private Color groupForeground = Color.DARK_GRAY;
    private Color borderColor = Color.BLACK;

    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Color getGroupForeground() {
        return groupForeground;
    }

    public void setGroupForeground(Color groupForeground) {
        this.groupForeground = groupForeground;
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
    }

    @Override
    protected void paintComponent(Graphics g) {
        Insets insets = getInsets();
        int x = insets.left;
        int y = insets.top;
        int w = getWidth() - insets.left - insets.right;
        int h = getHeight() - insets.top - insets.bottom;
        if (w <= 0 || h <= 0) {
            return;
        }
        if (group) {
            int band = Math.max(2, h / 2);
            int tip = Math.min(band, w / 2);
            g.setColor(groupForeground);
            g.fillRect(x, y, w, band);
            g.fillPolygon(new int[]{x, x + tip, x}, new int[]{y + band, y + band, y + h}, 3);
            g.fillPolygon(new int[]{x + w, x + w - tip, x + w}, new int[]{y + band, y + band, y + h}, 3);
        } else {
            g.setColor(getForeground());
            g.fillRect(x, y, w, h);
            g.setColor(borderColor);
            g.drawRect(x, y, w - 1, h - 1);
            if (selected && w > 2 && h > 2) {
                g.drawRect(x + 1, y + 1, w - 3, h - 3);
            }
        }
    }
}
