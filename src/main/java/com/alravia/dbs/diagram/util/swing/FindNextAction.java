/*
 * Button action bound to a FindReplace dialog; each trigger runs its findNext and ignores the
 * boolean result.
 */
package com.alravia.dbs.diagram.util.swing;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class FindNextAction extends AbstractAction {
    final FindReplace owner;

    FindNextAction(FindReplace owner, String s) {
        super(s);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.findNext();
    }
}
