package com.jidesoft.gantt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;

import javax.swing.BorderFactory;

/**
 * Stand-in for JIDE's commercial DefaultGanttEntryRenderer (not on any registry): paints each
 * entry as a plain {@link TaskBar} in the foreground colour with the border colour. Subclasses may
 * turn the bar into a group bar, which takes the group colour.
 */
public class DefaultGanttEntryRenderer implements GanttEntryRenderer {

    private final TaskBar taskBar = new TaskBar();
    private Color foreground = new Color(0x6A9BD8);
    private Color groupForeground = Color.DARK_GRAY;
    private Color borderColor = Color.BLACK;

    public Color getForeground() {
        return foreground;
    }

    public void setForeground(Color foreground) {
        this.foreground = foreground;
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

    public Component getGanttEntryRendererComponent(GanttChart ganttChart, GanttEntry entry, boolean isSelected, boolean hasFocus, int row, int column, Insets paddings) {
        taskBar.setGroup(false);
        taskBar.setSelected(isSelected);
        taskBar.setForeground(foreground);
        taskBar.setGroupForeground(groupForeground);
        taskBar.setBorderColor(borderColor);
        taskBar.setBorder(BorderFactory.createEmptyBorder(paddings.top, paddings.left, paddings.bottom, paddings.right));
        return taskBar;
    }
}
