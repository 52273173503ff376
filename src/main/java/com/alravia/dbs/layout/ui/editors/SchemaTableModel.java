/*
 * Table model for SchemaMappingDialog, with one row per schema name of the dialog's connection
 * showing the name and the project schema it maps to. It reads the list afresh on each call and
 * writes only through mapSchema in setValueAt. As a JIDE StyleModel it adds a dropdown icon to the
 * mapping column.
 */
package com.alravia.dbs.layout.ui.editors;

import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.StyleModel;
import com.alravia.dbs.diagram.util.swing.SwingUtils;
import com.alravia.dbs.layout.model.Schema;

import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

public class SchemaTableModel extends AbstractTableModel implements StyleModel {


    private final String[] columnNames = {"Schemes in database", "... in the DbSchema project"};
    private final CellStyle cellStyle = new CellStyle();

    final SchemaMappingDialog dialog;

    public SchemaTableModel( SchemaMappingDialog dialog) {
        this.dialog = dialog;
    }

    public String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }


    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return dialog.connection.getSchemaNames().size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        String schemaName = dialog.connection.getSchemaNames().get(rowIndex);
        switch (columnIndex) {
            case 0:
                return schemaName;
            case 1:
                Schema mappedSchema = dialog.connection.findSchema(schemaName);
                // An unmapped name shows the text "not mapped" rather than null.
                return mappedSchema != null ? mappedSchema : "not mapped";
            default:
                return null;
        }
    }

    public boolean isCellEditable(final int rowIndex, final int columnIndex) {
        return columnIndex == 1;
    }

    public void setValueAt(final Object value, final int rowIndex, final int columnIndex) {
        switch (columnIndex) {
            case 1:{
                // Only a Schema is applied, and any other value, such as the "not mapped" text,
                // leaves the mapping unchanged; the table is still told that all data changed.
                if (value instanceof  Schema) {
                    String schemaName = dialog.connection.getSchemaNames().get(rowIndex);
                    dialog.connection.mapSchema((Schema) value, schemaName);
                }
                break;
            }
        }
        fireTableDataChanged();
    }

    public CellStyle getCellStyleAt(int rowIndex, int columnIndex) {
        // A single CellStyle instance is overwritten on each call, so the returned style holds
        // only until the next call. The icon is loaded on every call.
        cellStyle.setIcon(columnIndex == 1 ? SwingUtils.loadIcon("dropdown.png") : null);
        cellStyle.setHorizontalAlignment(SwingConstants.RIGHT);
        cellStyle.setHorizontalTextPosition(SwingConstants.LEFT);
        return cellStyle;
    }

    public boolean isCellStyleOn() {
        return true;
    }


}
