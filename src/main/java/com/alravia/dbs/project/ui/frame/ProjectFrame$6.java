package com.alravia.dbs.project.ui.frame;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Routes the window close button to the workspace, since the frame itself does nothing on close.
 */
class ProjectFrame$6 extends WindowAdapter {
    final Workspace workspace;
    final ProjectFrame frame;

    ProjectFrame$6(ProjectFrame paramProjectFrame, Workspace paramWorkspace) {
        frame = paramProjectFrame;
        workspace = paramWorkspace;
    }

    public void windowClosing(WindowEvent we) {
        workspace.closeWindow(true);
    }
}
