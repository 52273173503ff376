package com.alravia.dbs.project.ui.frame;

import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockableFrameFactory;
import com.alravia.dbs.layout.model.Layout;
import com.alravia.dbs.layout.ui.LayoutPane;

class ProjectFrame$3 implements DockableFrameFactory {
    final Workspace workspace;
    final ProjectFrame frame;

    ProjectFrame$3(ProjectFrame paramProjectFrame, Workspace paramWorkspace) {
        frame = paramProjectFrame;
        workspace = paramWorkspace;
    }

    /**
     * Rebuilds frames by key while a saved layout is loaded. Without a project, or for a key that
     * matches no layout, it returns null and the frame is not restored.
     */
    public DockableFrame create(String frameKey) {
        if (workspace.getProject() != null) {
            if ("Structure".equals(frameKey)) {
                return frame.createStructureFrame();
            }
            if ("Tracking".equals(frameKey)) {
                return frame.createTrackingFrame();
            }
            if ("Perspective".equals(frameKey)) {
                return frame.createPerspectiveFrame();
            }
            if ("Preview".equals(frameKey)) {
                return frame.createPreviewFrame();
            }
            // Any other key is treated as a layout name, since layout frames are keyed by their
            // layout pane key.
            Layout l = workspace.getProject().findLayout(frameKey);
            if(l!=null) {
                LayoutPane layoutPane = new LayoutPane(frame, l);
                return frame.createLayoutFrame(layoutPane);
            }
        }
        return null;
    }
}
