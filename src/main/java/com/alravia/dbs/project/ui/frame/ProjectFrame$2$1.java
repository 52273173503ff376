package com.alravia.dbs.project.ui.frame;

import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockingManager;
import com.alravia.dbs.layout.ui.LayoutPane;

import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * "Close others" removes every visible layout frame except the one whose menu was opened; tool
 * frames stay.
 */
class ProjectFrame$2$1 extends AbstractAction {
    final DockingManager manager;
    final DockableFrame currentFrame;
    final ProjectFrame$2 customizer;

    ProjectFrame$2$1(ProjectFrame$2 paramProjectFrame$2, String paramString, DockingManager paramDockingManager, DockableFrame paramDockableFrame) {
        super(paramString);
        customizer = paramProjectFrame$2;
        manager = paramDockingManager;
        currentFrame = paramDockableFrame;
    }

    public void actionPerformed(ActionEvent e) {
        // The loop iterates a key list fetched up front while frames are removed; this relies on
        // getAllVisibleFrameKeys returning a separate collection.
        for (String key : manager.getAllVisibleFrameKeys()) {
            Container container = manager.getFrame(key).getContentPane();
            if ((container instanceof LayoutPane)) {
                if (!currentFrame.getKey().equals(key))
                    manager.removeFrame(key);
            }
        }
    }
}
