/*
 * Closes the About dialog from its button: the affirmed result is stored on the dialog first, then
 * the dialog is hidden and disposed.
 */
package com.alravia.dbs.dialogs;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Closes the About dialog.
 */
class AboutOkAction extends AbstractAction {

    final AboutDialog dialog;

    AboutOkAction(AboutDialog dialog, String text) {
        super(text);
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.setDialogResult(AboutDialog.RESULT_AFFIRMED);
        dialog.setVisible(false);
        dialog.dispose();
    }
}
