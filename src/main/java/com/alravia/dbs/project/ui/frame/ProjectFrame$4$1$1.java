package com.alravia.dbs.project.ui.frame;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * Tab-leading "+" button; it creates a new layout in the workspace.
 */
class ProjectFrame$4$1$1 extends AbstractAction {
    final ProjectFrame$4$1 owner;

    ProjectFrame$4$1$1(ProjectFrame$4$1 paramAnonymous2, String paramString, Icon paramIcon) {
        super(paramString, paramIcon);
        owner = paramAnonymous2;
    }

    public void actionPerformed(ActionEvent e) {
        owner.customizer.workspace.newLayout();
    }
}
