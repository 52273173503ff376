package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

/**
 * Stand-in for JIDE's commercial TreeTableModel (not on any registry): a table model over a list
 * of {@link DefaultExpandableRow}s whose table rows are those rows and, below each expanded row,
 * its sub-rows. Column 0 is the tree column of a {@link TreeTable}. The table rows are collected
 * again whenever the model fires a change, so callers that change the rows fire a change.
 */
public abstract class TreeTableModel extends AbstractTableModel {

    private final List<Object> rows;
    private final List<DefaultExpandableRow> visibleRows = new ArrayList<>();

    public TreeTableModel() {
        this(new ArrayList<>());
    }

    /**
     * The model shows the given list itself, so later changes to it show after the next fired
     * change.
     */
    @SuppressWarnings("unchecked")
    public TreeTableModel(List<?> rows) {
        this.rows = (List<Object>) rows;
        collectVisibleRows();
    }

    public int getRowCount() {
        return visibleRows.size();
    }

    /**
     * The value of the row's column, or null for a row index outside the table.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        DefaultExpandableRow row = getRowAt(rowIndex);
        return row == null ? null : row.getValueAt(columnIndex);
    }

    public DefaultExpandableRow getRowAt(int rowIndex) {
        return rowIndex >= 0 && rowIndex < visibleRows.size() ? visibleRows.get(rowIndex) : null;
    }

    public int getRowIndex(DefaultExpandableRow row) {
        return visibleRows.indexOf(row);
    }

    public void addRow(DefaultExpandableRow row) {
        rows.add(row);
        fireTableDataChanged();
    }

    /**
     * Removes a top-level row, or a sub-row from its parent.
     */
    public boolean removeRow(DefaultExpandableRow row) {
        boolean removed = row.getParent() != null ? row.getParent().removeChild(row) : rows.remove(row);
        if (removed) {
            fireTableDataChanged();
        }
        return removed;
    }

    public void expandRow(int rowIndex, boolean expanded) {
        DefaultExpandableRow row = getRowAt(rowIndex);
        if (row != null && row.isExpanded() != expanded) {
            row.setExpanded(expanded);
            fireTableDataChanged();
        }
    }

    public boolean isExpanded(int rowIndex) {
        DefaultExpandableRow row = getRowAt(rowIndex);
        return row != null && row.isExpanded();
    }

    public void expandAll() {
        for (Object row : rows) {
            setExpandedDeep((DefaultExpandableRow) row, true);
        }
        fireTableDataChanged();
    }

    private static void setExpandedDeep(DefaultExpandableRow row, boolean expanded) {
        if (row.hasChildren()) {
            row.setExpanded(expanded);
            for (Object child : row.getSubRows()) {
                setExpandedDeep((DefaultExpandableRow) child, expanded);
            }
        }
    }

    @Override
    public void fireTableChanged(TableModelEvent e) {
        collectVisibleRows();
        super.fireTableChanged(e);
    }

    private void collectVisibleRows() {
        visibleRows.clear();
        for (Object row : rows) {
            collect((DefaultExpandableRow) row);
        }
    }

    private void collect(DefaultExpandableRow row) {
        visibleRows.add(row);
        if (row.isExpanded()) {
            for (Object child : row.getSubRows()) {
                collect((DefaultExpandableRow) child);
            }
        }
    }
}
