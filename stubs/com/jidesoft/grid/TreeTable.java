package com.jidesoft.grid;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Stand-in for JIDE's commercial TreeTable (not on any registry): a {@link CellStyleTable} over a
 * {@link TreeTableModel}, directly or under wrappers such as a filter's display model. The tree
 * column (model column 0) indents each row by its level and draws an expand handle on rows with
 * sub-rows; a click on the handle expands or collapses the row.
 */
public class TreeTable extends CellStyleTable {

    /**
     * Width of one indentation level, which is also the width of the handle.
     */
    private static final int INDENT = 16;

    private final TreeCell treeCell = new TreeCell();
    private boolean fillsGrids = true;

    public TreeTable() {
        this(null);
    }

    public TreeTable(TableModel model) {
        super();
        if (model != null) {
            setModel(model);
        }
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                int row = rowAtPoint(e.getPoint());
                int column = columnAtPoint(e.getPoint());
                if (row < 0 || column < 0 || !isTreeColumn(column)) {
                    return;
                }
                DefaultExpandableRow node = getRowAt(row);
                if (node != null && node.hasChildren()) {
                    int handleX = getCellRect(row, column, false).x + node.getLevel() * INDENT;
                    if (e.getX() >= handleX && e.getX() < handleX + INDENT) {
                        toggleRow(row);
                    }
                }
            }
        });
    }

    /**
     * The tree model under this table's model and its wrappers, or null.
     */
    public TreeTableModel getTreeTableModel() {
        TableModel actual = TableModelWrapperUtils.getActualTableModel(getModel());
        return actual instanceof TreeTableModel ? (TreeTableModel) actual : null;
    }

    /**
     * The row of the tree model shown at a view row; -1 stays -1.
     */
    public int getActualRowAt(int row) {
        return row < 0 ? row : TableModelWrapperUtils.getActualRowAt(getModel(), convertRowIndexToModel(row));
    }

    /**
     * The tree row shown at a view row, or null.
     */
    public DefaultExpandableRow getRowAt(int row) {
        TreeTableModel treeModel = getTreeTableModel();
        return treeModel == null ? null : treeModel.getRowAt(getActualRowAt(row));
    }

    public void expandAll() {
        TreeTableModel treeModel = getTreeTableModel();
        if (treeModel != null) {
            treeModel.expandAll();
        }
    }

    /**
     * Expands a collapsed row and collapses an expanded one; the row stays selected.
     */
    public void toggleRow(int row) {
        TreeTableModel treeModel = getTreeTableModel();
        int actualRow = getActualRowAt(row);
        if (treeModel != null && actualRow >= 0) {
            treeModel.expandRow(actualRow, !treeModel.isExpanded(actualRow));
            int visualRow = TableModelWrapperUtils.getVisualRowAt(getModel(), actualRow);
            if (visualRow >= 0) {
                visualRow = convertRowIndexToView(visualRow);
                setRowSelectionInterval(visualRow, visualRow);
            }
        }
    }

    boolean isTreeColumn(int column) {
        Cell<TreeTableModel> cell = locate(TreeTableModel.class, -1, column);
        return cell != null && cell.column == 0;
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component c = super.prepareRenderer(renderer, row, column);
        if (isTreeColumn(column)) {
            DefaultExpandableRow node = getRowAt(row);
            if (node != null) {
                treeCell.show(c, node);
                return treeCell;
            }
        }
        return c;
    }

    /**
     * With true the header is a {@link NestedTableHeader}, which can group columns under a common
     * title; with false a plain header.
     */
    public void setNestedTableHeader(boolean nested) {
        if (nested == (getTableHeader() instanceof NestedTableHeader)) {
            return;
        }
        JTableHeader header = nested ? installHeaderStyle(new NestedTableHeader(getColumnModel())) : createDefaultTableHeader();
        setTableHeader(header);
        // A table already in a scroll pane shows the new header there.
        if (getParent() instanceof JViewport && getParent().getParent() instanceof JScrollPane) {
            ((JScrollPane) getParent().getParent()).setColumnHeaderView(header);
        }
    }

    public boolean isNestedTableHeader() {
        return getTableHeader() instanceof NestedTableHeader;
    }

    public boolean isFillsGrids() {
        return fillsGrids;
    }

    /**
     * With true the horizontal grid lines go on below the last row to the bottom of the viewport.
     */
    public void setFillsGrids(boolean fillsGrids) {
        this.fillsGrids = fillsGrids;
        repaint();
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        return fillsGrids && getParent() instanceof JViewport && getPreferredSize().height < getParent().getHeight();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (fillsGrids && getShowHorizontalLines() && getRowCount() > 0) {
            Rectangle last = getCellRect(getRowCount() - 1, 0, true);
            g.setColor(getGridColor());
            for (int y = last.y + last.height + getRowHeight() - 1; y < getHeight(); y += getRowHeight()) {
                g.drawLine(0, y, getWidth(), y);
            }
        }
    }

    /**
     * Holds the tree column's renderer component behind the indentation and handle of its row.
     */
    private static final class TreeCell extends JPanel {
        private int level;
        private boolean leaf;
        private boolean expanded;

        TreeCell() {
            super(new BorderLayout());
        }

        void show(Component content, DefaultExpandableRow node) {
            removeAll();
            add(content, BorderLayout.CENTER);
            level = node.getLevel();
            leaf = !node.hasChildren();
            expanded = node.isExpanded();
            setBackground(content.getBackground());
            setBorder(BorderFactory.createEmptyBorder(0, (level + 1) * INDENT, 0, 0));
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            if (leaf) {
                return;
            }
            int x = level * INDENT;
            Icon icon = UIManager.getIcon(expanded ? "Tree.expandedIcon" : "Tree.collapsedIcon");
            if (icon != null) {
                icon.paintIcon(this, g, x + (INDENT - icon.getIconWidth()) / 2, (getHeight() - icon.getIconHeight()) / 2);
            } else {
                // A small triangle pointing right when collapsed and down when expanded.
                int cx = x + INDENT / 2;
                int cy = getHeight() / 2;
                g.setColor(Color.GRAY);
                if (expanded) {
                    g.fillPolygon(new int[]{cx - 4, cx + 4, cx}, new int[]{cy - 2, cy - 2, cy + 3}, 3);
                } else {
                    g.fillPolygon(new int[]{cx - 2, cx - 2, cx + 3}, new int[]{cy - 4, cy + 4, cy}, 3);
                }
            }
        }
    }
}
