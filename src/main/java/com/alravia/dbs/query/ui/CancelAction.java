/*
 * Cancel button and Escape action for the filter dialog; it leaves the filter unchanged, records
 * the cancelled result, then closes the dialog.
 */
package com.alravia.dbs.query.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Closes the dialog without changing the filter, recording result -1.
 */
class CancelAction extends AbstractAction {
    final FilterClauseDialog dialog;

    CancelAction(FilterClauseDialog dialog, final String name) {
        super(name);
        this.dialog = dialog;
    }

    public void actionPerformed(final ActionEvent e) {
        // The result is set before hiding, so it is already recorded when the modal dialog
        // returns.
        dialog.setDialogResult(FilterClauseDialog.RESULT_CANCELLED);
        dialog.setVisible(false);
        dialog.dispose();
    }
}
