package com.alravia.dbs.project.ui.tracker;

import com.alravia.dbs.diagram.model.StringTransferable;
import com.alravia.dbs.rdbms.connect.config.DbConnection;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;

/**
 * Installs copy support on a component, exporting the selected entry's text.
 */
public class TrackTransferHandler
        extends TransferHandler
        implements ClipboardOwner {

    public TrackTransferHandler(SqlTrackTool sqltracktool, JComponent jcomponent) {
        copyAction = new CopyAction(TrackTransferHandler.this, "copy");
        tracker = sqltracktool;
        jcomponent.setTransferHandler(TrackTransferHandler.this);
        // Ctrl+C maps to an action name bound to the local copy action.
        jcomponent.getInputMap().put(KeyStroke.getKeyStroke("ctrl C"), "COPY");
        jcomponent.getActionMap().put("COPY", copyAction);
    }

    public void lostOwnership(Clipboard clipboard, Transferable transferable) {
    }

    public void exportToClipboard(JComponent jcomponent, Clipboard clipboard, int i) {
        String clipboardText = buildClipboardText();
        // This handler is registered as owner; losing ownership needs no cleanup.
        clipboard.setContents(new StringTransferable(clipboardText), this);
    }

    public boolean canImport(JComponent jcomponent, DataFlavor adataflavor[]) {
        // Import is always refused; the table is copy-only.
        return false;
    }

    protected Transferable createTransferable(JComponent jcomponent) {
        String clipboardText = buildClipboardText();
        return new StringTransferable(clipboardText);
    }

    public int getSourceActions(JComponent jcomponent) {
        // 1 is TransferHandler.COPY: copying only, never moving.
        return 1;
    }

    /**
     * Returns an empty string when nothing is selected; otherwise the entry's toString plus a
     * blank line.
     */
    private String buildClipboardText() {
        StringBuilder stringbuilder = new StringBuilder();
        DbConnection entry = tracker.getSelectedEntry();
        if (entry != null) {
            stringbuilder.append(entry).append("\n\n");
        }
        return stringbuilder.toString();
    }

    public static final long SERIAL_ID = 0x1E431BL;
    AbstractAction copyAction;
    private final SqlTrackTool tracker;

}
