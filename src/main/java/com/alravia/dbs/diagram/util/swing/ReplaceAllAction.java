package com.alravia.dbs.diagram.util.swing;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ReplaceAllAction extends AbstractAction {
    final FindReplace owner;

    ReplaceAllAction(FindReplace findreplace, String s) {
        super(s);
        owner = findreplace;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Runs Replace All in the owning dialog.
        owner.replaceAll();
    }
}
