package com.alravia.dbs.project.ui.frame;

import com.jidesoft.docking.event.DockableFrameAdapter;
import com.jidesoft.docking.event.DockableFrameEvent;
import com.alravia.dbs.layout.ui.LayoutPane;

import java.awt.Container;

/**
 * Keeps the workspace's active layout pane in step with docking events.
 */
class ProjectFrame$5 extends DockableFrameAdapter {
    final Workspace workspace;
    final ProjectFrame frame;

    ProjectFrame$5(ProjectFrame paramProjectFrame, Workspace paramWorkspace) {
        frame = paramProjectFrame;
        workspace = paramWorkspace;
    }

    /**
     * Hiding a frame removes it completely and clears the active layout pane, even when the hidden
     * frame is not a layout.
     */
    public void dockableFrameHidden(DockableFrameEvent e) {
        frame.getDockingManager().removeFrame(e.getDockableFrame().getKey());
        workspace.setLayoutPane((LayoutPane) null);
    }

    public void dockableFrameAdded(DockableFrameEvent e) {
        Container c = e.getDockableFrame().getContentPane();
        if ((c instanceof LayoutPane))
            workspace.setLayoutPane((LayoutPane) c);
    }

    public void dockableFrameActivated(DockableFrameEvent e) {
        Container c = e.getDockableFrame().getContentPane();
        if ((c instanceof LayoutPane))
            workspace.setLayoutPane((LayoutPane) c);
    }

    /**
     * Editors are disposed only on real removal, not on hide or deactivate.
     */
    public void dockableFrameRemoved(DockableFrameEvent e) {
        Container c = e.getDockableFrame().getContentPane();
        if ((c instanceof LayoutPane))
            ((LayoutPane) c).disposeEditors();
    }
}
