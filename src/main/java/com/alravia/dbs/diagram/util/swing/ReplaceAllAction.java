/*
 * Forwards a button press to the owning dialog's replaceAll, which keeps replacing and finding
 * until the search passes its starting point again.
 */
package com.alravia.dbs.diagram.util.swing;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ReplaceAllAction extends AbstractAction {
    final FindReplace owner;

    /**
     * The string becomes the action's name, which a JButton built from this action shows as its
     * label.
     */
    ReplaceAllAction(FindReplace owner, String s) {
        super(s);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Runs Replace All in the owning dialog.
        owner.replaceAll();
    }
}
