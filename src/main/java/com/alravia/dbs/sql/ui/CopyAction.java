/*
 * Copies the preview editor's selected text, or all of it when nothing is selected, to the system
 * clipboard from the popup menu.
 */
package com.alravia.dbs.sql.ui;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CopyAction extends AbstractAction {

    final PopupMouseListener popupListener;

    CopyAction(PopupMouseListener popupListener, String name) {
        super(name);
        this.popupListener = popupListener;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // without a selection the whole text is copied
        if (popupListener.panel.editor.getSelectedText() == null) {
            // The whole text stays selected after the copy.
            popupListener.panel.editor.selectAll();
        }

        StringSelection stringSelection = new StringSelection(popupListener.panel.editor.getSelectedText());
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        // The selection serves as both the transferable and the clipboard owner.
        clipboard.setContents(stringSelection, stringSelection);
    }
}
