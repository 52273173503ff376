package com.alravia.dbs.diagram.util.treeTable;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * Base of a TreeTableModel: keeps the root and the listeners. Subclasses give the children and
 * the column values; only the tree column is editable, so that clicks reach the tree.
 */
public abstract class AbstractTreeTableModel implements TreeTableModel {

    protected Object root;
    protected final EventListenerList listenerList = new EventListenerList();

    public AbstractTreeTableModel(Object root) {
        this.root = root;
    }

    @Override
    public Object getRoot() {
        return root;
    }

    /**
     * Replaces the root and tells the listeners the whole tree changed.
     */
    public void setRoot(Object root) {
        this.root = root;
        fireTreeStructureChanged(this, new Object[]{root});
    }

    @Override
    public boolean isLeaf(Object node) {
        return getChildCount(node) == 0;
    }

    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        for (int i = 0; i < getChildCount(parent); i++) {
            if (getChild(parent, i).equals(child)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void addTreeModelListener(TreeModelListener listener) {
        listenerList.add(TreeModelListener.class, listener);
    }

    @Override
    public void removeTreeModelListener(TreeModelListener listener) {
        listenerList.remove(TreeModelListener.class, listener);
    }

    protected void fireTreeStructureChanged(Object source, Object[] path) {
        TreeModelEvent event = new TreeModelEvent(source, path);
        for (TreeModelListener listener : listenerList.getListeners(TreeModelListener.class)) {
            listener.treeStructureChanged(event);
        }
    }

    @Override
    public Class getColumnClass(int column) {
        return Object.class;
    }

    @Override
    public boolean isCellEditable(Object node, int column) {
        return getColumnClass(column) == TreeTableModel.class;
    }

    /**
     * Values are shown, not edited, unless a subclass stores them.
     */
    @Override
    public void setValueAt(Object value, Object node, int column) {
    }
}
