/*
 * Handles copy and drag-and-drop for the SQL editor. It exports the editor's selected text as a
 * string and, on drops, inserts either formatted names built from dragged tree paths or plain text
 * into the editor. The constructor installs the handler on the given component.
 */
package com.alravia.dbs.sql.ui;

import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.diagram.model.DiagramDataFlavors;
import com.alravia.dbs.diagram.model.StringTransferable;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Defines Cut, Copy and Paste Actions for the SQL Code Editor.
 */
public class SqlTransferHandler extends TransferHandler implements ClipboardOwner {
    public static final long serialVersionUID = 1975323;
    private final SqlCodeEditor editor;

    public SqlTransferHandler(SqlCodeEditor editor, JComponent c) {
        this.editor = editor;
        c.setTransferHandler(this);
    }

    /**
     * Nothing is held that needs releasing when another owner takes the clipboard.
     */
    public void lostOwnership(Clipboard clipboard, Transferable contents) {  }

    public void exportToClipboard(JComponent comp, Clipboard clip, int action) {
        clip.setContents(new StringTransferable(editor.getSelectedText()), this);
    }

    public boolean canImport(TransferHandler.TransferSupport support) {
        if (!support.isDrop())
            return false;
        return true;
    }

    public boolean importData(JComponent comp, Transferable t) {
        // Tree-path data is tried first. An empty list is accepted with nothing inserted, and a
        // failure while reading is logged before falling back to the string flavor.
        if (t.isDataFlavorSupported(DiagramDataFlavors.TREE_PATH_FLAVOR)) {
            try {
                Object obj = t.getTransferData(DiagramDataFlavors.TREE_PATH_FLAVOR);
                if (obj instanceof List) {
                    List list = (List) obj;
                    if (!list.isEmpty()) {
                        Logger.logInfo("# Drag into SQL editor " + list.size() + " units");
                        // The dragged paths become one string formatted for the editor's database
                        // and go in through insertChar.
                        String name = IdentifierChars.formatPaths(list, editor.database);
                        editor.insertChar(name);
                    }
                    return true;
                }
            } catch (Exception ex) {
                Logger.logErrorThrowable(ex);
            }
        }
        if (t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
            try {
                String str = (String) t.getTransferData(DataFlavor.stringFlavor);
                if (str != null && str.length() > 0) {
                    editor.insertChar(str);
                    return true;
                }
            } catch (Exception ex) {
                Logger.logErrorThrowable(ex);
            }
            // Nothing was inserted when reading failed or the string was empty.
            return false;
        }
        return false;
    }

    protected Transferable createTransferable(JComponent c) {
        return new StringTransferable(editor.getSelectedText());
    }

    public int getSourceActions(JComponent c) {
        // Drags from the editor offer only copying, so a drop elsewhere leaves the editor text in
        // place.
        return COPY;
    }
}
