/*
 * Serves the column chooser popup's table straight from the popup's shared columns list, so rows
 * follow that list as it is filled. Column 1 hands back the Column object itself, which the
 * popup's cell renderer reads by row.
 */
package com.alravia.dbs.browse.ui;

import com.alravia.dbs.layout.model.Column;

import javax.swing.table.AbstractTableModel;

/**
 * Two columns, "Visible" and "Column". Rows are popup.columns in list order.
 */
public class ColumnChooserTableModel extends AbstractTableModel {
    private final String[] columnNames = new String[]{"Visible", "Column"};
    final ColumnChooserPopup popup;

    public ColumnChooserTableModel(ColumnChooserPopup popup) {
        this.popup = popup;
    }

    /**
     * Declaring column 0 as Boolean makes JTable draw it as a check box; every other index is
     * String.
     */
    public Class getColumnClass(int col) {
        return col == 0 ? Boolean.class : String.class;
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    /**
     * Zero until the popup's createTablePanel fills popup.columns.
     */
    public int getRowCount() {
        return popup.columns.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        Column column = (Column) popup.columns.get(rowIndex);
        switch (columnIndex) {
            case 0:
                // Every row reports visible, and no cell can be edited.
                return Boolean.TRUE;
            case 1:
                return column;
        }
        // Reached only for a column index above 1.
        return null;
    }


    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

}
