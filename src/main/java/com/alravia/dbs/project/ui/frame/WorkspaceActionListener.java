/*
 * On every action event, whatever its source or command, asks the workspace to recompute its flags
 * through updateFlags.
 */
package com.alravia.dbs.project.ui.frame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class WorkspaceActionListener implements ActionListener {

    WorkspaceActionListener(final Workspace workspace) {
        this.workspace = workspace;
    }

    final Workspace workspace;


    @Override
    public void actionPerformed(ActionEvent e) {
        workspace.updateFlags();
    }
}
