package com.alravia.dbs.project.ui.frame;

import com.alravia.dbs.layout.ui.editors.LayoutEditor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * "Rename" opens the layout editor for the workspace's current layout, not necessarily the frame
 * that was clicked.
 */
class ProjectFrame$2$2 extends AbstractAction {
    final ProjectFrame$2 customizer;

    ProjectFrame$2$2(ProjectFrame$2 paramProjectFrame$2, String paramString) {
        super(paramString);
        customizer = paramProjectFrame$2;
    }

    public void actionPerformed(ActionEvent e) {
        new LayoutEditor(customizer.workspace, customizer.workspace.getLayout());
    }
}
