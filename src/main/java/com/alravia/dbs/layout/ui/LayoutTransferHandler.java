/*
 * Connects a layout component to Swing data transfer. Copying puts the diagram pane's current
 * selection, tagged with the project's database type, on the clipboard. Dropping adds diagram
 * tables, or columns, to the layout. canImport accepts drops only and stores the drop position in
 * dropPoint, which importData reads later. It therefore relies on Swing calling canImport before
 * importData for the same drop.
 */
package com.alravia.dbs.layout.ui;

import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.diagram.model.ColumnProvider;
import com.alravia.dbs.diagram.model.DiagramDataFlavors;
import com.alravia.dbs.diagram.model.DiagramTable;
import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncRow;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncSide;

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

public class LayoutTransferHandler extends TransferHandler implements ClipboardOwner {

    public static final long VERSION_UID = 1975338L;

    private final LayoutPane layoutPane;
    /**
     * This field is reused for every drop and overwritten on each canImport call, so it holds the
     * latest drag position in the target component's coordinates.
     */
    private final Point dropPoint = new Point();

    /**
     * The handler installs itself on the component and binds ctrl X, C and V to TransferHandler's
     * standard actions in the component's default, focus-based input map.
     */
    public LayoutTransferHandler(LayoutPane layoutPane, JComponent component) {
        this.layoutPane = layoutPane;
        component.setTransferHandler(this);
        final InputMap im = component.getInputMap();
        im.put(KeyStroke.getKeyStroke("ctrl X"), "CUT");
        im.put(KeyStroke.getKeyStroke("ctrl C"), "COPY");
        im.put(KeyStroke.getKeyStroke("ctrl V"), "PASTE");
        final ActionMap am = component.getActionMap();
        am.put("CUT", getCutAction());
        am.put("COPY", getCopyAction());
        am.put("PASTE", getPasteAction());
    }

    @Override
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
    }

    @Override
    public void exportToClipboard(JComponent comp, Clipboard clip, int action) {
        clip.setContents(new DiagramDataFlavors(layoutPane.diagramPane.selection.items, layoutPane.layoutModel.project.getDbType()), this);
    }

    @Override
    public boolean canImport(TransferSupport support) {
        // Transfers that are not drops, such as a clipboard paste, get false here.
        if (!support.isDrop()) {
            return false;
        }

        dropPoint.setLocation(support.getDropLocation().getDropPoint());
        return true;
    }

    /**
     * Adds dropped tables to the layout at the drop point.
     * A dropped column missing from the pressed layout table is applied to it through a SyncRow.
     */
    @Override
    public boolean importData(final JComponent comp, final Transferable t) {
        if (t.isDataFlavorSupported(DiagramDataFlavors.TREE_PATH_FLAVOR)) {
            try {
                // The cast is unchecked. Elements that are neither DiagramTable nor Column are
                // skipped by the instanceof tests below.
                final Collection<ColumnProvider> toImport = (Collection<ColumnProvider>) t.getTransferData(DiagramDataFlavors.TREE_PATH_FLAVOR);
                DiagramTable lastImported = null;
                if (toImport != null) {
                    Logger.logInfo("# Drag into layout " + toImport.size() + " units");
                    for (ColumnProvider o : toImport) {
                        if (o instanceof DiagramTable) {
                            final DiagramTable table = (DiagramTable) o;
                            // Every table in one drop is added at the same dropPoint.
                            layoutPane.layoutModel.addGraphAt(table, dropPoint);
                            lastImported = table;
                        } else if (o instanceof Column) {
                            final Column column = (Column) o;
                            // A column is only added when the diagram pane's pressed item is a
                            // TableLayout. Otherwise it is skipped.
                            if (layoutPane.diagramPane.getPressedItem() instanceof TableLayout) {
                                TableLayout pressedTable = (TableLayout) layoutPane.diagramPane.getPressedItem();
                                // Matching is by display name, so a column whose name already
                                // exists in the pressed table is skipped and does not count as
                                // imported.
                                if (pressedTable.getColumns().getByName(column.getDisplayName()) == null) {
                                    lastImported = pressedTable;
                                    SyncRow syncRow = new SyncRow(pressedTable, null, column.getTable(), column, false);
                                    syncRow.applyWithPane(SyncSide.left, null, layoutPane);
                                }
                            }
                        }
                    }
                }
                // The rebuild and scroll run only if at least one table or column was added. They
                // scroll to the last one in iteration order.
                if ( lastImported != null ) {
                    layoutPane.diagramPane.rebuild();
                    layoutPane.diagramPane.scrollToItem(lastImported);
                }
            } catch (Exception e) {
                // Failures are logged and the import reports failure.
                Logger.logErrorThrowable(e);
                return false;
            }
        }
        return true;
    }

    @Override
    protected Transferable createTransferable(JComponent c) {
        return new DiagramDataFlavors(layoutPane.diagramPane.selection.items, layoutPane.layoutModel.project.getDbType());
    }

    @Override
    public int getSourceActions(JComponent c) {
        return TransferHandler.COPY;
    }

}
