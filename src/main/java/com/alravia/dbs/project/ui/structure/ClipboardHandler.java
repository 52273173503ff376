/*
 * Gives a Swing component clipboard support for the structure panel's selection. The constructor
 * installs this handler on the component and binds ctrl X, ctrl C and ctrl V to the standard
 * TransferHandler cut, copy and paste actions. Clipboard export and dragging both wrap the panel's
 * selected tables and the project's database type in a DiagramDataFlavors transferable, and only
 * copying is offered as a source action.
 */
package com.alravia.dbs.project.ui.structure;

import com.alravia.dbs.diagram.model.DiagramDataFlavors;

import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;

public class ClipboardHandler extends TransferHandler implements ClipboardOwner {

    private final StructurePanel panel;

    public ClipboardHandler(final StructurePanel panel, final JComponent component) {
        this.panel = panel;
        // The shared TransferHandler actions bound below act on whatever handler the source
        // component holds when they fire, so they reach this instance.
        component.setTransferHandler(this);
        final InputMap im = component.getInputMap();

        im.put(KeyStroke.getKeyStroke("ctrl X"), "CUT");
        im.put(KeyStroke.getKeyStroke("ctrl C"), "COPY");
        im.put(KeyStroke.getKeyStroke("ctrl V"), "PASTE");

        ActionMap actionMap = component.getActionMap();
        actionMap.put("CUT",
                getCutAction());
        actionMap.put("COPY",
                getCopyAction());
        actionMap.put("PASTE",
                getPasteAction());
    }


    public void lostOwnership(java.awt.datatransfer.Clipboard clipboard, java.awt.datatransfer.Transferable contents) {
        // ignore
    }

    /**
     * The action argument is not consulted, so cut and copy put the same contents on the
     * clipboard, with this handler as owner.
     */
    public void exportToClipboard(JComponent comp, java.awt.datatransfer.Clipboard clip, int action) {
        clip.setContents(new DiagramDataFlavors(panel.getSelectedObjects(), panel.project.getDbType()), this);
    }

    public boolean canImport(TransferHandler.TransferSupport info) {
        return true;
    }

    @Override
    protected Transferable createTransferable(final JComponent c) {
        return new DiagramDataFlavors(panel.getSelectedObjects(), panel.project.getDbType());
    }

    /**
     * Only COPY is reported, so drags started from the tree, which StructurePanel enables, can
     * only copy.
     */
    public int getSourceActions(final JComponent c) {
        return COPY;
    }

}
