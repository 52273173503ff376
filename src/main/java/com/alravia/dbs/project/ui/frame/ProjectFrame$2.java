package com.alravia.dbs.project.ui.frame;

import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockingManager;
import com.jidesoft.docking.PopupMenuCustomizer;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Replaces the default tab popup. Tool frames get only auto-hide; layout frames get close-others,
 * close, rename and maximize.
 */
class ProjectFrame$2 implements PopupMenuCustomizer {
    final Workspace workspace;
    final ProjectFrame frame;

    ProjectFrame$2(ProjectFrame paramProjectFrame, Workspace paramWorkspace) {
        frame = paramProjectFrame;
        workspace = paramWorkspace;
    }

    public void customizePopupMenu(JPopupMenu popup, final DockingManager dockingManager, final DockableFrame paramFrame, boolean fillGroupActionPopup) {
        popup.removeAll();
        if (("Preview".equals(paramFrame.getKey())) || ("Tracking".equals(paramFrame.getKey())) || ("Structure".equals(paramFrame.getKey())) || ("Perspective".equals(paramFrame.getKey())))
            popup.add(new JMenuItem(paramFrame.getAutohideAction()));
        else {
            popup.add(new JMenuItem(new ProjectFrame$2$1(this, "Close others", dockingManager, paramFrame)));
            popup.add(new JMenuItem(paramFrame.getCloseAction()));

            popup.addSeparator();
            popup.add(new JMenuItem(new ProjectFrame$2$2(this, "Rename")));
            popup.addSeparator();
            popup.add(new JMenuItem(paramFrame.getMaximizeAction()));
        }
    }
}
