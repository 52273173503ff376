package com.alravia.dbs.diagram.util.treeTable;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreePath;

/**
 * A table whose tree column draws a JTree, one row per visible tree node; the other columns show
 * the values the TreeTableModel gives for that node. Expanding or collapsing the tree changes the
 * rows.
 */
public class TreeTable extends JTable {

    /**
     * The tree drawn in the tree column; its rows are the table rows.
     */
    public final JTree tree;

    public TreeTable(TreeTableModel model) {
        tree = new TreeRenderer(model);
        super.setModel(new RowModel(model));
        tree.setRootVisible(true);
        tree.setShowsRootHandles(true);
        setDefaultRenderer(TreeTableModel.class, (TableCellRenderer) tree);
        setDefaultEditor(TreeTableModel.class, new TreeEditor());
        setShowGrid(false);
        setRowHeight(tree.getRowHeight() > 0 ? tree.getRowHeight() : getRowHeight());
        tree.setRowHeight(getRowHeight());
        getActionMap().put("selectPreviousColumn", new ExpandAction(false));
        getActionMap().put("selectNextColumn", new ExpandAction(true));
    }

    /**
     * Left and right collapse and expand the node of the selected row, as in a tree; the row stays
     * selected, though the table's rows changed.
     */
    private final class ExpandAction extends AbstractAction {
        private final boolean expand;

        ExpandAction(boolean expand) {
            this.expand = expand;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            int row = getSelectedRow();
            if (expand) {
                tree.expandRow(row);
            } else {
                tree.collapseRow(row);
            }
            changeSelection(row, 0, false, false);
        }
    }

    /**
     * The tree follows the table's selection, so a selected row is also a selected tree node.
     */
    @Override
    public void changeSelection(int row, int column, boolean toggle, boolean extend) {
        super.changeSelection(row, column, toggle, extend);
        if (tree != null && row > -1) {
            tree.setSelectionRow(row);
        }
    }

    /**
     * Maps table rows to the nodes the tree shows at those rows.
     */
    private final class RowModel extends AbstractTableModel {
        private final TreeTableModel model;

        RowModel(TreeTableModel model) {
            this.model = model;
            tree.addTreeExpansionListener(new TreeExpansionListener() {
                @Override
                public void treeExpanded(TreeExpansionEvent event) {
                    fireTableDataChanged();
                }

                @Override
                public void treeCollapsed(TreeExpansionEvent event) {
                    fireTableDataChanged();
                }
            });
            model.addTreeModelListener(new javax.swing.event.TreeModelListener() {
                @Override
                public void treeNodesChanged(javax.swing.event.TreeModelEvent e) {
                    fireTableDataChanged();
                }

                @Override
                public void treeNodesInserted(javax.swing.event.TreeModelEvent e) {
                    fireTableDataChanged();
                }

                @Override
                public void treeNodesRemoved(javax.swing.event.TreeModelEvent e) {
                    fireTableDataChanged();
                }

                @Override
                public void treeStructureChanged(javax.swing.event.TreeModelEvent e) {
                    fireTableDataChanged();
                }
            });
        }

        private Object nodeForRow(int row) {
            TreePath path = tree.getPathForRow(row);
            return path != null ? path.getLastPathComponent() : null;
        }

        @Override
        public int getRowCount() {
            return tree.getRowCount();
        }

        @Override
        public int getColumnCount() {
            return model.getColumnCount();
        }

        @Override
        public String getColumnName(int column) {
            return model.getColumnName(column);
        }

        @Override
        public Class getColumnClass(int column) {
            return model.getColumnClass(column);
        }

        @Override
        public Object getValueAt(int row, int column) {
            return model.getValueAt(nodeForRow(row), column);
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return model.isCellEditable(nodeForRow(row), column);
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            model.setValueAt(value, nodeForRow(row), column);
        }
    }

    /**
     * The tree as the renderer of the tree column: it is moved up so that the row being painted
     * is the one inside the cell.
     */
    private final class TreeRenderer extends JTree implements TableCellRenderer {
        private int visibleRow;

        TreeRenderer(TreeTableModel model) {
            super(model);
        }

        @Override
        public void setBounds(int x, int y, int width, int height) {
            super.setBounds(x, 0, width, TreeTable.this.getHeight());
        }

        @Override
        public void paint(Graphics g) {
            g.translate(0, -visibleRow * getRowHeight());
            super.paint(g);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
            visibleRow = row;
            return this;
        }
    }

    /**
     * Passes clicks in the tree column to the tree, which expands or collapses the node; the cell
     * itself is never edited.
     */
    private final class TreeEditor extends AbstractCellEditor implements TableCellEditor {

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            return tree;
        }

        @Override
        public Object getCellEditorValue() {
            return null;
        }

        @Override
        public boolean isCellEditable(EventObject e) {
            if (e instanceof MouseEvent) {
                MouseEvent me = (MouseEvent) e;
                int column = columnAtPoint(me.getPoint());
                int x = me.getX() - getCellRect(0, column, true).x;
                tree.dispatchEvent(new MouseEvent(tree, me.getID(), me.getWhen(), me.getModifiersEx(), x, me.getY(), me.getClickCount(), me.isPopupTrigger(), me.getButton()));
            }
            return false;
        }
    }
}
