/*
 * Button action bound to a FindReplace dialog that hides the dialog when triggered, so it is kept
 * for reuse rather than disposed.
 */
package com.alravia.dbs.diagram.util.swing;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CloseAction extends AbstractAction {
    final FindReplace owner;

    CloseAction(FindReplace owner, String s) {
        super(s);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.setVisible(false);
    }
}
