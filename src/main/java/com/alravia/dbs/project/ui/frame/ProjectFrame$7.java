package com.alravia.dbs.project.ui.frame;

import com.jidesoft.docking.DockableFrame;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * Layout frame that asks for confirmation before the last remaining layout is closed.
 */
class ProjectFrame$7 extends DockableFrame {
    final ProjectFrame frame;

    ProjectFrame$7(ProjectFrame paramProjectFrame, String paramString1, Icon paramIcon) {
        super(paramString1, paramIcon);
        frame = paramProjectFrame;
    }

    public boolean shouldVetoRemoving() {
        // With four tool frames, a total below six means this is the only layout frame left. Any
        // answer but YES (0) vetoes the removal.
        if (getDockingManager().getAllFrames().size() < 6) {
            int result = JOptionPane.showConfirmDialog(frame, "This is the single opened layout. Closing it will let the workspace empty.\nLayouts can be created or reopened from the menu.\nClose this layout ?", "Confirmation dialog", JOptionPane.YES_NO_OPTION);
            if (result != 0) {
                return true;
            }
        }
        return false;
    }
}
