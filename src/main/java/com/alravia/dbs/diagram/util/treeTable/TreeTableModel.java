package com.alravia.dbs.diagram.util.treeTable;

import javax.swing.tree.TreeModel;

/**
 * A tree model whose nodes also have values in columns, for a TreeTable. The column whose class
 * is TreeTableModel itself shows the tree.
 */
public interface TreeTableModel extends TreeModel {

    int getColumnCount();

    String getColumnName(int column);

    Class getColumnClass(int column);

    Object getValueAt(Object node, int column);

    boolean isCellEditable(Object node, int column);

    void setValueAt(Object value, Object node, int column);
}
