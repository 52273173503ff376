package com.alravia.dbs.project.ui.status;

import com.alravia.dbs.project.ui.frame.Workspace;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class SearchToolbarActivationListener implements PropertyChangeListener {
    final Workspace workspace;

    final SearchToolbar toolbar;

    SearchToolbarActivationListener(SearchToolbar toolbar, Workspace workspace) {
        super();
        this.toolbar = toolbar;
        this.workspace = workspace;
    }

    /**
     * Only "flagActiveProject" events are handled; the toolbar is enabled only while a project is active.
     */
    public void propertyChange( final PropertyChangeEvent e) {
        if ("flagActiveProject".equals(e.getPropertyName())) {
            toolbar.setEnabled(workspace.isFlagActiveProject());
        }
    }
}
