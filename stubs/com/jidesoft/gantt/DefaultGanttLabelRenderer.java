package com.jidesoft.gantt;

import java.awt.Component;

import javax.swing.JLabel;

/**
 * Stand-in for JIDE's commercial DefaultGanttLabelRenderer (not on any registry): the label that
 * a {@link GanttChart} paints beside or on an entry's bar, showing the entry's name in this
 * label's font and colour.
 */
public class DefaultGanttLabelRenderer extends JLabel {

    public Component getGanttLabelRendererComponent(GanttChart ganttChart, GanttEntry entry, boolean isSelected, int row) {
        setText(entry.getName());
        return this;
    }
}
