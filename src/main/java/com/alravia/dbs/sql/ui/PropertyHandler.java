/*
 * Reacts to the workspace frame's property changes: a new SQL preview replaces the panel text and
 * brings the preview frame forward, while a preview tip becomes a balloon.
 */
package com.alravia.dbs.sql.ui;

import com.alravia.dbs.project.ui.frame.Workspace;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

class PropertyHandler implements PropertyChangeListener {

    final Workspace workspace;
    final SqlPreviewPanel panel;

    PropertyHandler(SqlPreviewPanel panel, Workspace workspace) {
        this.panel = panel;
        this.workspace = workspace;
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
        String prop = e.getPropertyName();
        if ("sqlPreview".equals(prop)) {
            panel.setPreviewText(String.valueOf(e.getNewValue()));
            workspace.getFrame().getDockingManager().activateFrame(SqlPreviewPanel.PREVIEW_FRAME_NAME);
        } else if ("sqlPreviewTip".equals(prop)) {
            // The balloon is deferred to the Swing event thread; any other property name is
            // ignored.
            SwingUtilities.invokeLater(new BalloonRunnable(this, e));
        }
    }
}
