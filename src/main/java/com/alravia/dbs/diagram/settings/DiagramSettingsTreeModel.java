/*
 * Adapts a PreferenceGroup tree to the TreeTable as a two-column model, Property and Value.
 * Children are read through TreeNode, so every node in the tree must implement it. getValueAt
 * hands back the node itself, so the cell renderers decide what each column shows.
 */
package com.alravia.dbs.diagram.settings;

import com.alravia.dbs.diagram.util.treeTable.AbstractTreeTableModel;
import com.alravia.dbs.diagram.util.treeTable.TreeTableModel;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncAction;

import javax.swing.tree.TreeNode;

class DiagramSettingsTreeModel extends AbstractTreeTableModel implements TreeTableModel {

    protected final String[] columnNames = {
            "Property",
            "Value",
    };
    protected Class[] columnClasses = {
            TreeTableModel.class,
            String.class,
            SyncAction.class,
            SyncAction.class,
            SyncAction.class,
            String.class,
    };

    final DiagramSettingsDialog owner;

    public DiagramSettingsTreeModel(DiagramSettingsDialog owner, Object root) {
        super(root);
        this.owner = owner;
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    /**
     * Returns the node for every column. For example, column 1 of a ColorSetting row yields that
     * ColorSetting object, not a string.
     */
    @Override
    public Object getValueAt(Object node, int column) {
        return node;
    }

    @Override
    public Object getChild(Object parent, int index) {
        return ((TreeNode) parent).getChildAt(index);
    }

    @Override
    public int getChildCount(Object parent) {
        return ((TreeNode) parent).getChildCount();
    }

    @Override
    public Class getColumnClass(int column) {
        return columnClasses[column];
    }
}
