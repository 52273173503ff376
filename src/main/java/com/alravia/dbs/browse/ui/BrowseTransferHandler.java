/*
 * Installs itself as the component's transfer handler and binds ctrl X, C and V to
 * TransferHandler's standard cut, copy and paste actions. Exporting is inert: no transferable is
 * created and exporting to the clipboard does nothing. Importing is accepted only for
 * drag-and-drop. canImport records where the drop happens in the shared dropPoint, and importData
 * then opens one browse window per dropped DiagramTable, starting at that point. dropPoint is
 * reset on every canImport call and shifted after each window, so the windows from one drop are
 * cascaded.
 */
package com.alravia.dbs.browse.ui;

import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.browse.loader.FilterStore;
import com.alravia.dbs.diagram.model.ColumnProvider;
import com.alravia.dbs.diagram.model.DiagramDataFlavors;
import com.alravia.dbs.diagram.model.DiagramTable;

import java.awt.Point;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.util.Collection;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;

public class BrowseTransferHandler extends TransferHandler implements ClipboardOwner {

    private final BrowseEditor editor;
    /**
     * Written by canImport and moved by importData. It is reused rather than recreated so that the
     * cascade offsets accumulate within a single drop.
     */
    private final Point dropPoint = new Point();

    public BrowseTransferHandler(BrowseEditor editor, JComponent control) {
        this.editor = editor;
        control.setTransferHandler(this);
        InputMap im = control.getInputMap();
        im.put(KeyStroke.getKeyStroke("ctrl X"), "CUT");
        im.put(KeyStroke.getKeyStroke("ctrl C"), "COPY");
        im.put(KeyStroke.getKeyStroke("ctrl V"), "PASTE");
        ActionMap am = control.getActionMap();
        am.put("CUT", getCutAction());
        am.put("COPY", getCopyAction());
        am.put("PASTE", getPasteAction());
    }

    /**
     * Only copying is advertised as a source action; moving is never offered.
     */
    public int getSourceActions(JComponent c) {
        return COPY;
    }

    protected Transferable createTransferable( JComponent control ) {
        // Returning null means no drag or clipboard copy ever starts from this component.
        return null;
    }

    public void lostOwnership(Clipboard clipboard, Transferable contents) {
    }

    public void exportToClipboard(JComponent control, Clipboard clipboard, int action) {
    }

    public boolean canImport(TransferHandler.TransferSupport support) {
        // Clipboard pastes are not drops, so ctrl V is refused here even though it is bound in the
        // constructor.
        if (!support.isDrop()) {
            return false;
        }
        dropPoint.setLocation( support.getDropLocation().getDropPoint() );
        return true;
    }

    /**
     * Returns true whether or not the flavor matched. Errors while reading the data are logged,
     * not thrown, and return false.
     */
    public boolean importData(JComponent control, Transferable transferable) {
        if ( transferable.isDataFlavorSupported( DiagramDataFlavors.TREE_PATH_FLAVOR ) ) {
            try {
                // The flavor's data is expected to be a Collection of ColumnProvider nodes; a cast
                // failure lands in the catch below.
                final Collection nodes = (Collection) transferable.getTransferData( DiagramDataFlavors.TREE_PATH_FLAVOR );
                if ( nodes != null ) {
                    Logger.logInfo( "# Drag into browse " + nodes.size() + " units" );
                    for ( final ColumnProvider node: (Collection<ColumnProvider>) nodes ) {
                        // Nodes that are not tables are skipped silently.
                        if( node instanceof DiagramTable ) {
                            FilterStore filterStore = editor.getBrowseModelRef().createFilter( ( DiagramTable ) node );
                            filterStore.x = dropPoint.x;
                            filterStore.y = dropPoint.y;
                            // The filter carries the drop coordinates, so the new window opens
                            // where the table was dropped. The window loads its data before it is
                            // made active.
                            BrowseWindow window = editor.createWindow( filterStore );
                            window.reload();
                            window.setActive( true );
                            // Cascade the next dropped table
                            dropPoint.translate(40,20);
                        }
                    }
                }
            }
            catch ( Exception e ) {
                // Any failure stops processing of the remaining nodes. Windows already opened for
                // earlier nodes stay open.
                Logger.logErrorWithThrowable( "Error in browse by drag & drop",e );
                return false;
            }
        }
        return true;
    }
}
