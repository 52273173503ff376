package com.alravia.dbs.project.ui.frame;

import com.jidesoft.docking.DockingManager;
import com.jidesoft.swing.JideTabbedPane;
import com.alravia.dbs.preferences.AppConfig;

/**
 * Applies to every tabbed pane the docking manager creates; layout panes are adjusted later by the
 * one-shot listener.
 */
class ProjectFrame$4 implements DockingManager.TabbedPaneCustomizer {
    final Workspace workspace;
    final ProjectFrame frame;

    ProjectFrame$4(ProjectFrame paramProjectFrame, Workspace paramWorkspace) {
        frame = paramProjectFrame;
        workspace = paramWorkspace;
    }

    public void customize(JideTabbedPane tabbedPane) {
        // The tab position comes from the preferences and is cast to Integer, so the setting must
        // hold an Integer.
        tabbedPane.setTabPlacement((Integer) AppConfig.tabPosition.getSelectedOption());
        tabbedPane.setHideOneTab(true);
        tabbedPane.setShowCloseButton(false);
        tabbedPane.addPropertyChangeListener(new ProjectFrame$4$1(this, tabbedPane));
    }
}
