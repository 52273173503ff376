/*
 * Presents the data types of the dialog's rdbms as a read-only table with three columns: the
 * DataType object, its kind, and the name of the JavaSqlType whose code equals its type code. The
 * row count and each cell call dialog.rdbms.getDataTypes() again every time, so a row index is a
 * position in that list. Cell styling makes the third column gray and the other columns black.
 */
package com.alravia.dbs.rdbms.connect.ui;

import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.StyleModel;
import com.alravia.dbs.layout.model.DataType;
import com.alravia.dbs.layout.model.JavaSqlType;

import java.awt.Color;

import javax.swing.table.AbstractTableModel;

class DataTypesTableModel extends AbstractTableModel implements StyleModel {
    private final String[] columnNames = {"Data Types", "Required Precision Specification", "Equivalent Java Type"};
    private final CellStyle cellStyle = new CellStyle();

    final DatabaseSettingsDialog dialog;

    DataTypesTableModel(DatabaseSettingsDialog dialog) {
        this.dialog = dialog;
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

    public int getRowCount() {
        // The count follows the current list size, so dialog.rdbms must be set before the table
        // asks for rows.
        return dialog.rdbms.getDataTypes().size();
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public Object getValueAt(int row, int column) {
        final DataType dataType = dialog.rdbms.getDataTypes().get(row);
        switch (column) {
            case 0:
                return dataType;
            case 1:
                return dataType.getKind();
            case 2:
                // The type code is mapped to a JavaSqlType name by linear search; an unknown code
                // is shown as "JavaType " followed by the number.
                for ( JavaSqlType type : JavaSqlType.values() ) {
                    if ( type.getCode() == dataType.getTypeCode() )
                        return String.valueOf(type);
                }
                return "JavaType " + dataType.getTypeCode();
            default:
                return null;
        }
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    /**
     * Writes are ignored, which matches cells that are never editable.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    }

    public Class getColumnClass(int columnIndex) {
        return String.class;
    }

    /**
     * One CellStyle instance is reused per call, so callers must read it before the next cell is
     * styled.
     */
    public CellStyle getCellStyleAt(int row, int column) {
        // The foreground is set on every call because the shared style would otherwise keep the
        // previous cell's color.
        cellStyle.setForeground( column == 2 ? Color.GRAY : Color.BLACK);
        return cellStyle;
    }

    public boolean isCellStyleOn() {
        return true;
    }
}
