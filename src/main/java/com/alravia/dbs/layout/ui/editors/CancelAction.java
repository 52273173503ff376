/*
 * Button action for the layout editor's Cancel button: it records a cancelled result, hides the
 * dialog and disposes it, and never calls the editor's execute.
 */
package com.alravia.dbs.layout.ui.editors;

import com.jidesoft.dialog.StandardDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CancelAction extends AbstractAction {
    final LayoutEditor editor;

    CancelAction(LayoutEditor editor, String s) {
        super(s);
        this.editor = editor;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        editor.setDialogResult(StandardDialog.RESULT_CANCELLED);
        editor.setVisible(false);
        editor.dispose();
    }
}
