package com.alravia.dbs.layout.ui.editors;

import com.alravia.dbs.layout.model.Column;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

/**
 * Read-only table over the columns of the index being edited, in index order: icon, name and data
 * type. The editor changes the list and then fires the data change.
 */
class IndexColumnsModel extends AbstractTableModel {

    private static final String[] columnNames = {"", "Column", "Data type"};

    final IndexEditor editor;

    IndexColumnsModel(IndexEditor editor) {
        this.editor = editor;
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    @Override
    public int getRowCount() {
        return editor.columns.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Column column = (Column) editor.columns.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return column.getIcon();
            case 1:
                return column.getDisplayName();
            case 2:
                return column.getType() != null ? column.getFullTypeName() : null;
            default:
                return null;
        }
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        return columnIndex == 0 ? ImageIcon.class : String.class;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }
}
