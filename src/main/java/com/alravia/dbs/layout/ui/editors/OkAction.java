/*
 * Button action for the layout editor's OK button; it only calls the editor's submit().
 */
package com.alravia.dbs.layout.ui.editors;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class OkAction extends AbstractAction {
    final LayoutEditor editor;

    OkAction(LayoutEditor editor, String s) {
        super(s);
        this.editor = editor;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        editor.submit();
    }
}
