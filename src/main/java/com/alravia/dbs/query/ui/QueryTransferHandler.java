/*
 * Handles drag and drop into the query builder. Dropping diagram tables creates a query node for
 * each at the mouse position and joins it to an already placed query whose table shares a relation
 * with it. The constructor installs the handler on the component and binds ctrl X, C and V to the
 * TransferHandler cut, copy and paste actions. Import accepts only the tree-path flavor, while
 * export offers the pane's selected tables as a copy.
 */
package com.alravia.dbs.query.ui;

import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.diagram.model.ColumnProvider;
import com.alravia.dbs.diagram.model.DiagramDataFlavors;
import com.alravia.dbs.diagram.model.DiagramNode;
import com.alravia.dbs.diagram.model.DiagramRelation;
import com.alravia.dbs.diagram.model.DiagramTable;
import com.alravia.dbs.diagram.model.TableGroup;
import com.alravia.dbs.layout.model.ForeignKey;
import com.alravia.dbs.query.join.Query;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.Collection;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

public class QueryTransferHandler extends TransferHandler implements ClipboardOwner {

    private final QueryPane pane;
    /**
     * Shared by each import, which resets it to the current pointer position before placing nodes.
     */
    private final Point dropPoint = new Point();

    public QueryTransferHandler(QueryPane queryPane, JComponent component) {
        this.pane = queryPane;
        component.setTransferHandler(this);
        final InputMap inputMap = component.getInputMap();
        inputMap.put(KeyStroke.getKeyStroke("ctrl X"), "CUT");
        inputMap.put(KeyStroke.getKeyStroke("ctrl C"), "COPY");
        inputMap.put(KeyStroke.getKeyStroke("ctrl V"), "PASTE");
        final ActionMap actionMap = component.getActionMap();
        actionMap.put("CUT", getCutAction());
        actionMap.put("COPY", getCopyAction());
        actionMap.put("PASTE", getPasteAction());
    }

    public void lostOwnership(Clipboard clipboard, Transferable transferable) {
    }

    public void exportToClipboard(JComponent comp, Clipboard clip, int action) {
    }

    @Override
    public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
        for (DataFlavor flavor : transferFlavors) {
            if (DiagramDataFlavors.TREE_PATH_FLAVOR.equals(flavor)) return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean importData(JComponent comp, Transferable t) {
        // The location comes from the pointer rather than the drop event; it is converted from
        // screen to pane coordinates and then passed through the pane's snapX and snapY.
        dropPoint.setLocation(MouseInfo.getPointerInfo().getLocation());
        SwingUtilities.convertPointFromScreen(dropPoint, pane);
        dropPoint.setLocation(pane.snapX(dropPoint.x), pane.snapY(dropPoint.y));
        if (t.isDataFlavorSupported(DiagramDataFlavors.TREE_PATH_FLAVOR)) {
            try {
                final Collection<ColumnProvider> units = (Collection<ColumnProvider>) t.getTransferData(DiagramDataFlavors.TREE_PATH_FLAVOR);
                DiagramTable droppedTable = null;
                if (units != null) {
                    Logger.logInfo("# Drag into Query Builder " + units.size() + " units");
                    for (final ColumnProvider unit : units) {
                        // Units that are not DiagramTables are skipped without effect.
                        if (unit instanceof DiagramTable) {
                            final DiagramTable table = (DiagramTable) unit;
                            Query prevQuery = null;
                            DiagramRelation prevRel = null;
                            // Look for an existing query table linked to the dropped table
                            for(TableGroup group: pane.getModel().diagram.groups){
                                for(DiagramNode node: (List<DiagramNode>) group.getNodes()){
                                    final Query groupQuery = (Query)node.subject;
                                    final DiagramRelation link = findLinkBetween(groupQuery.table, table);
                                    if (link != null) {
                                        prevRel = link;
                                        prevQuery = groupQuery;
                                    }
                                }
                            }
                            // Top-level nodes are scanned after the grouped ones, and each match
                            // overwrites the previous one, so the last linked query found is the
                            // one joined.
                            for(DiagramNode diagramNode: pane.getModel().diagram.nodes) {
                                final DiagramRelation link = findLinkBetween(((Query)diagramNode.subject).table, table);
                                if (link != null) {
                                    prevRel = link;
                                    prevQuery = (Query)diagramNode.subject;
                                }
                            }
                            final Query newQuery = pane.getModel().createQuery(table);
                            final DiagramNode node = new DiagramNode(pane.getModel().diagram, newQuery);
                            node.setLocation(dropPoint.x, dropPoint.y);
                            pane.getModel().diagram.addNode(node);
                            // Each further dropped table lands 40 right and 20 down from the one
                            // before, so a multi-table drop cascades instead of stacking.
                            dropPoint.translate(40, 20);
                            if ( prevQuery != null ) {
                                // The found relation is cast to ForeignKey; with no linked query
                                // the new node stays unjoined.
                                prevQuery.linkQuery(newQuery, (ForeignKey) prevRel);
                            }
                            droppedTable = table;
                        }
                    }
                }
                // Only the last dropped table is passed to addTable, inside one begin/end update
                // pair after all nodes exist.
                if (droppedTable != null) {
                    pane.beginUpdate();
                    pane.addTable(droppedTable);
                    pane.refresh();
                    pane.endUpdate();
                }
            } catch (Exception e) {
                // Errors are logged and the import reports failure.
                Logger.logErrorThrowable(e);
                return false;
            }
        }
        // Also true when the flavor is missing or no table was among the units; only an exception
        // gives false.
        return true;
    }

    @Override
    protected Transferable createTransferable(JComponent comp) {
        return new DiagramDataFlavors(pane.getSelectedTables(), pane.getDialect());
    }

    @Override
    public int getSourceActions(JComponent comp) {
        // Dragging out of the pane only ever copies.
        return TransferHandler.COPY;
    }

    /**
     * Returns the relation joining the two tables, or null. An outgoing relation counts when its
     * foreign key source is targetTable, and an incoming one when its target is. A later match
     * replaces an earlier one, so an incoming match wins. A relation that is not a ForeignKey
     * throws ClassCastException, which importData logs and turns into false.
     */
    private DiagramRelation findLinkBetween(DiagramTable sourceTable, DiagramTable targetTable) {
        DiagramRelation link = null;
        for (DiagramRelation relation : (List<DiagramRelation>) sourceTable.getOutgoingRelations()) {
            if (((ForeignKey) relation).getSourceTable() == targetTable) {
                link = relation;
            }
        }
        for (DiagramRelation imported : (List<DiagramRelation>) sourceTable.getIncomingRelations()) {
            if (((ForeignKey) imported).getTargetTable() == targetTable) {
                link = imported;
            }
        }
        return link;
    }

}
