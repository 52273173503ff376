package com.alravia.dbs.diagram.util.test;

import javax.swing.table.DefaultTableModel;

/**
 * Reads rows straight from the owning Rate, so fireTableDataChanged after rows is replaced is
 * enough to refresh the table.
 */
class RateTableModel extends DefaultTableModel {
    public static final long serialVersionUID = 1975311;
    final Rate owner;

    RateTableModel(Rate owner) {
        this.owner = owner;
    }

    @Override
    public int getColumnCount() {
        return 5;
    }

    @Override
    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return "Monat";
            case 1:
                return "Rata";
            case 2:
                return "Tilgung";
            case 3:
                return "Sonder zahlung";
            case 4:
                return "Rest schult";
        }
        return null;
    }

    @Override
    public int getRowCount() {
        // Before the first calculation there are no rows, so the table starts empty. The
        // DefaultTableModel constructor asks for the count before owner is set.
        if (owner == null || owner.rows == null) {
            return 0;
        }
        return owner.rows.length;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (owner.rows == null) {
            return null;
        }
        return owner.rows[rowIndex][columnIndex];
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        // The cells show calculated values read from owner.rows, so they are not editable.
        return false;
    }
}
