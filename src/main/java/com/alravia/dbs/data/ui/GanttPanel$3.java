package com.alravia.dbs.data.ui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Repaints the chart on every selection change so the period background follows the new selection.
 */
class GanttPanel$3 implements ListSelectionListener {
    final GanttPanel panel;

    GanttPanel$3(GanttPanel panel) {
        this.panel = panel;
    }

    @Override
    public void valueChanged(ListSelectionEvent listSelectionEvent) {
        this.panel.ganttPane.repaint();
    }
}
