package com.jidesoft.gantt;

import java.awt.Component;
import java.awt.Insets;

/**
 * Stand-in for JIDE's commercial GanttEntryRenderer (not on any registry): gives the component
 * that paints the bar of an entry. The chart lays it over the entry's span in the entry's row; the
 * paddings are the room the bar leaves above and below within the row.
 */
public interface GanttEntryRenderer {

    Component getGanttEntryRendererComponent(GanttChart ganttChart, GanttEntry entry, boolean isSelected, boolean hasFocus, int row, int column, Insets paddings);
}
