package com.alravia.dbs.project.ui.tracker;

import com.alravia.dbs.rdbms.connect.config.DatabaseConnection;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class StopAllAction extends AbstractAction {

    StopAllAction(TrackDetailPanel detailPanel, String s) {
        super(s);
        this.detailPanel = detailPanel;
    }

    public void actionPerformed(ActionEvent event) {
        for (DatabaseConnection connection : detailPanel.tracker.workspace.getProject().connections) {
            // The entry is read at click time, so it is whatever entry the detail panel was last
            // bound to.
            connection.stop(detailPanel.entry);
        }
    }

    final TrackDetailPanel detailPanel;
}
