/*
 * Button action bound to a FindReplace dialog; each trigger runs replaceNext, which replaces a
 * matching selection and moves to the next match.
 */
package com.alravia.dbs.diagram.util.swing;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ReplaceAction extends AbstractAction {
    final FindReplace owner;

    ReplaceAction(FindReplace owner, String s) {
        super(s);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.replaceNext();
    }
}
