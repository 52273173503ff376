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

public class TrackTransferHandler
        extends TransferHandler
        implements ClipboardOwner {

    public TrackTransferHandler(SqlTrackTool tracker, JComponent component) {
        copyAction = new CopyAction(TrackTransferHandler.this, "copy");
        this.tracker = tracker;
        component.setTransferHandler(TrackTransferHandler.this);
        component.getInputMap().put(KeyStroke.getKeyStroke("ctrl C"), "COPY");
        component.getActionMap().put("COPY", copyAction);
    }

    public void lostOwnership(Clipboard clipboard, Transferable transferable) {
    }

    public void exportToClipboard(JComponent component, Clipboard clipboard, int action) {
        // The handler registers itself as clipboard owner; its lostOwnership does nothing.
        clipboard.setContents(new StringTransferable(buildClipboardText()), this);
    }

    public boolean canImport(JComponent component, DataFlavor flavors[]) {
        // Returning false refuses every drop or paste onto the component.
        return false;
    }

    protected Transferable createTransferable(JComponent component) {
        return new StringTransferable(buildClipboardText());
    }

    public int getSourceActions(JComponent component) {
        // Copying only, never moving.
        return COPY;
    }

    private String buildClipboardText() {
        // The text is the entry's toString followed by a blank line, or empty when no row is
        // selected.
        StringBuilder text = new StringBuilder();
        DbConnection entry = tracker.getSelectedEntry();
        if (entry != null) {
            text.append(entry).append("\n\n");
        }
        return text.toString();
    }

    public static final long SERIAL_ID = 0x1E431BL;
    AbstractAction copyAction;
    private final SqlTrackTool tracker;

}
