/*
 * Close action for the detail panel: collapses the tracker table's rows and clears its selection.
 */
package com.alravia.dbs.project.ui.tracker;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

class CollapseAllAction extends AbstractAction {

    CollapseAllAction(TrackDetailPanel detailPanel, String s, Icon icon) {
        super(s, icon);
        this.detailPanel = detailPanel;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        detailPanel.tracker.table.collapseAllRows();
        // Without clearing, selecting that same row again would raise no selection change, so the
        // row would not re-expand.
        detailPanel.tracker.table.clearSelection();
    }

    final TrackDetailPanel detailPanel;
}
