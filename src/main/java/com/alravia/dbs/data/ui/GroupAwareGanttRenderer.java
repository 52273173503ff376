/*
 * Renders Gantt entries as task bars, drawing any entry that has children in the group style.
 */
package com.alravia.dbs.data.ui;

import com.jidesoft.gantt.DefaultGanttEntryRenderer;
import com.jidesoft.gantt.GanttChart;
import com.jidesoft.gantt.GanttEntry;
import com.jidesoft.gantt.TaskBar;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;

public class GroupAwareGanttRenderer extends DefaultGanttEntryRenderer {

    public GroupAwareGanttRenderer() {
        super();
        // Plain bars use the foreground colour, and parent entries use the group colour that
        // setGroup switches on below.
        this.setBorderColor(Color.GRAY);
        setForeground( new Color(0x6EF36E) );
        setGroupForeground( new Color(0x5BA0C3) );
    }


    @Override
    public Component getGanttEntryRendererComponent(GanttChart ganttChart, GanttEntry entry, boolean isSelected, boolean hasFocus, int row, int column, Insets paddings) {
        Component renderer = super.getGanttEntryRendererComponent(ganttChart, entry, isSelected, hasFocus, row, column, paddings);
        // The base renderer may return another component type; only a TaskBar gets the group flag,
        // and the rest pass through unchanged.
        if (renderer instanceof TaskBar) {
            ((TaskBar) renderer).setGroup(entry.hasChildren());
        }
        return renderer;
    }
}
