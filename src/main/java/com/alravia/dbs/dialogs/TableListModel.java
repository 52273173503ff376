package com.alravia.dbs.dialogs;

import com.alravia.dbs.diagram.model.ColumnProvider;
import com.alravia.dbs.diagram.model.DiagramRelation;
import com.alravia.dbs.diagram.model.DiagramTable;
import com.alravia.dbs.diagram.model.Table;
import com.alravia.dbs.layout.model.DiagramTreeNode;
import com.alravia.dbs.layout.model.ForeignKey;
import com.alravia.dbs.project.recent.Project;

import java.util.ArrayList;

import javax.swing.AbstractListModel;

/**
 * List model of candidate tables for one tree node, the node last passed to setRoot. When that
 * node's item is a Table, the rows are the targets of its outgoing relations followed by the
 * sources of its incoming relations. Otherwise the item is treated as the project, and the rows
 * are its diagrams in iteration order. getNodeAt ties a row back to the tree by finding an
 * existing child with the same table and key.
 */
class TableListModel extends AbstractListModel {

    public DiagramTreeNode root;

    final ForeignKeyTableDialog owner;

    public TableListModel(ForeignKeyTableDialog tableSelector
    ) {
        super();
        this.owner = tableSelector;
        this.root = tableSelector.root;
        // Registered once here; setRoot later removes and re-adds this same listener.
        tableSelector.checkBoxList.getCheckBoxListSelectionModel().addListSelectionListener(tableSelector.selectionListener);
    }

    /**
     * A null node is ignored. The listener is detached while rows are rechecked, so restoring the
     * checks of existing children does not add or remove tree nodes.
     */
    public void setRoot(DiagramTreeNode node) {
        if (node != null) {
            owner.checkBoxList.getCheckBoxListSelectionModel().removeListSelectionListener(owner.selectionListener);
            // The removal is fired while root still points at the old node, so it covers the old
            // row count; the addition after the switch uses the new count.
            fireIntervalRemoved(this, 0, getSize() - 1);
            this.root = node;
            fireIntervalAdded(this, 0, getSize() - 1);
            // reinitialize list selection
            owner.checkBoxList.getCheckBoxListSelectionModel().clearSelection();
            for (int i = 0; i < getSize(); i++) {
                if (getNodeAt(i) != null) {
                    owner.checkBoxList.getCheckBoxListSelectionModel().addSelectionInterval(i, i);
                }
            }
            owner.checkBoxList.getCheckBoxListSelectionModel().addListSelectionListener(owner.selectionListener);
        }
    }

    public DiagramTreeNode getRoot() {
        return root;
    }

    /**
     * Matches by identity on both table and key, so the same table reached through two relations
     * gets two separate rows and children; null means the row is unchecked.
     */
    public DiagramTreeNode getNodeAt(int idx) {
        Table table = getTable(idx);
        ForeignKey fk = getForeignKeyAt(idx);
        for (DiagramTreeNode child : (ArrayList<DiagramTreeNode>) root.children) {
            if (child.getItem() == table && child.getElement() == fk) {
                return child;
            }
        }
        return null;
    }

    public int getSize() {
        ColumnProvider columnProvider = root.getItem();
        if (columnProvider instanceof Table) {
            Table table = (Table) columnProvider;
            return table.getOutgoingRelations().size() + table.getIncomingRelations().size();
        } else {
            return ((Project) columnProvider).countItems();
        }
    }

    public Table getTable(int idx) {
        return findTable(idx);
    }

    public Table findTable(int idx) {
        ColumnProvider columnProvider = root.getItem();
        Table table = null;
        if (columnProvider instanceof Table) {
            Table rootTable = (Table) columnProvider;
            int outgoingCount = rootTable.getOutgoingRelations().size();
            // Example: 2 outgoing and 3 incoming relations give 5 rows; index 3 maps to incoming
            // relation 1 and yields its source table.
            if (idx < outgoingCount) {
                DiagramRelation relation = (DiagramRelation) rootTable.getOutgoingRelations().get(idx);
                table = relation.getTargetTable();
            } else {
                DiagramRelation relation = (DiagramRelation) rootTable.getIncomingRelations().get(idx - outgoingCount);
                table = relation.getTable();
            }
        } else {
            Project project = (Project) columnProvider;
            int counter = 0;
            // Walks the whole iteration without stopping and keeps the idx-th diagram; an index
            // past the end returns null.
            for (DiagramTable t : (Iterable<DiagramTable>) project.getAllDiagrams()) {
                if (counter++ == idx) table = t;
            }
        }
        return table;
    }

    /**
     * Only a DiagramTable root yields keys; in project mode every row's key is null, so top-level
     * children carry no element.
     */
    public ForeignKey getForeignKeyAt(int idx) {
        ColumnProvider columnProvider = root.getItem();
        if (columnProvider instanceof DiagramTable) {
            DiagramTable table = (DiagramTable) columnProvider;
            int keyCount = table.getKeyList().size();
            if (idx < keyCount) {
                return (ForeignKey) table.getKeyList().get(idx);
            } else {
                return (ForeignKey) table.getIncomingRelations().get(idx - keyCount);
            }
        }
        return null;
    }

    public Object getElementAt(int idx) {
        return getTable(idx);
    }

}
