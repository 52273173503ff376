/*
 * Swing action that puts the string form of the diagram's current selection on the system
 * clipboard.
 */
package com.alravia.dbs.diagram.ui;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CopyDiagramAction extends AbstractAction implements ClipboardOwner {

    public static final long serialVersionUID = 1975360l;

    final DiagramCanvas diagram;

    CopyDiagramAction(DiagramCanvas d) {
        super();
        diagram = d;
    }

    /**
     * Nothing is done when another owner replaces the clipboard contents.
     */
    public void lostOwnership(Clipboard c, Transferable t) {
    }

    public void actionPerformed(ActionEvent event) {
        // The copied text is whatever diagram.selection.toString() produces.
        StringSelection sel = new StringSelection(diagram.selection.toString());
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(sel, this);
    }
}
