/*
 * Read-only two-column table model over the escape-character map of the dialog's rdbms. The map is
 * read afresh on each call, so the row count follows it.
 */
package com.alravia.dbs.rdbms.connect.ui;

import javax.swing.table.AbstractTableModel;

class EscapeCharsTableModel extends AbstractTableModel {
    private final String[] columnNames = {"Escaped Character", "Replacement String"};
    final DatabaseSettingsDialog dialog;

    EscapeCharsTableModel(DatabaseSettingsDialog dialog) {
        this.dialog = dialog;
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

    public int getRowCount() {
        return dialog.rdbms.getEscapeChars().size();
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public Object getValueAt(int row, int column) {
        // The key set is copied to an array on every call and indexed by row, so row order is the
        // map's iteration order; column 0 shows the key, column 1 its replacement.
        final Character character = (Character) dialog.rdbms.getEscapeChars().keySet().toArray()[row];
        switch (column) {
            case 0:
                return character;
            case 1:
                return dialog.rdbms.getEscapeChars().get(character);
            default:
                return null;
        }
    }
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {

    }

    /**
     * Every column, including the unused case 2, reports String.
     */
    public Class getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case 2:
            default:
                return String.class;
        }
    }
}
