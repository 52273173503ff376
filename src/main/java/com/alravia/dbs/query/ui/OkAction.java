/*
 * Confirms the filter dialog by writing the typed text into the dialog's filter, then releases
 * workspace resources and closes the dialog.
 */
package com.alravia.dbs.query.ui;

import com.alravia.dbs.diagram.util.common.TextUtils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class OkAction extends AbstractAction {

    final FilterClauseDialog dialog;

    OkAction(FilterClauseDialog dialog, final String name) {
        super(name);
        this.dialog = dialog;
    }

    public void actionPerformed(final ActionEvent e) {
        dialog.workspace.getFrame().repaint();
        // Blank text clears an existing filter. With no existing filter, any text, blank included,
        // creates one on the column's query and renames it.
        if (dialog.condition != null && TextUtils.isBlank(dialog.editor.getText())) {
            dialog.condition.clearCondition();
        } else {
            if (dialog.condition == null) {
                dialog.condition = dialog.sourceColumn.getQuery().createFilter(dialog.sourceColumn);
            }
            dialog.condition.rename(dialog.editor.getText());
        }
        dialog.workspace.releaseResources();
        dialog.dispose();
    }
}
