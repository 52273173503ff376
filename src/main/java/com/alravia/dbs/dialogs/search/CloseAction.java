/*
 * Swing action that closes the search dialog by disposing it; the dialog binds it to Escape in its
 * keyword field.
 */
package com.alravia.dbs.dialogs.search;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class CloseAction extends AbstractAction {

    public static final long SERIAL_VERSION_UID = 1975346L;
    final SearchDialog dialog;

    public CloseAction(SearchDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.dispose();
    }
}
