/*
 * Table model behind the JDBC driver manager table. Each row is one entry of the dialog's driver
 * list and shows the driver file name, driver class and URL pattern, with headers taken from the
 * dialog's column header array. Only the URL pattern can be edited, and each edit is written to
 * the driver and saved in the registry at once. A save failure is logged and shown. Empty URL
 * cells are styled as a grey "Please edit" hint.
 */
package com.alravia.dbs.rdbms.connect.ui;

import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.StyleModel;
import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.dialogs.ErrorDialogs;
import com.alravia.dbs.rdbms.connect.config.DriverRegistry;
import com.alravia.dbs.rdbms.connect.config.JdbcDriver;

import java.awt.Color;
import java.io.IOException;

import javax.swing.table.AbstractTableModel;

class DriverTableModel extends AbstractTableModel implements StyleModel {

    DriverTableModel( final JdbcDriverManagerDialog dialog ) {
        this.dialog = dialog;
    }

    final JdbcDriverManagerDialog dialog;
    /**
     * One style object is shared by every cell, so getCellStyleAt resets it on each call.
     */
    private final CellStyle cellStyle = new CellStyle();

    @Override
    public String getColumnName( int column ) {
        return JdbcDriverManagerDialog.columnHeaders[ column ];
    }

    @Override
    public int getRowCount() {
        return dialog.drivers.size();
    }

    @Override
    public int getColumnCount() {
        return JdbcDriverManagerDialog.columnHeaders.length;
    }

    @Override
    public Object getValueAt( int row, int column ) {
        JdbcDriver jdbcDriver = dialog.drivers.get( row );
        return switch (column) {
            case 0 -> jdbcDriver.driverFile.getName();
            case 1 -> jdbcDriver.jdbcUrl.driverClass;
            case 2 -> jdbcDriver.jdbcUrl.getUrlPattern();
            // Any column past the three shown yields null.
            default -> null;
        };
    }

    @Override
    public boolean isCellEditable( int rowIndex, int columnIndex ) {
        return columnIndex == 2;
    }

    @Override
    public void setValueAt( Object aValue, int rowIndex, int columnIndex ) {
        final String url = String.valueOf( aValue );
        if ( url != null ) {
            // The edited driver is looked up from the table's selected row, not from rowIndex.
            dialog.drivers.get( dialog.driverTable.getSelectedRow() ).jdbcUrl.setUrlPattern( url );
            try {
                // Saved right away, so the edit persists before the next one is made.
                DriverRegistry.saveDrivers();
            } catch ( IOException e ) {
                Logger.logErrorWithThrowable( "Error saving Jdbc Drivers configuration", e );
                ErrorDialogs.showError( dialog, "Error", e.toString() );
            }
        }
    }

    @Override
    public Class getColumnClass( int column ) {
        return String.class;
    }

    @Override
    public CellStyle getCellStyleAt( int row, int columnIndex ) {
        // Reset first, because the shared style may still carry the hint from the last cell it was
        // returned for.
        cellStyle.setForeground( null );
        cellStyle.setText( null );
        if ( columnIndex == 2 ) {
            final String jdbcUrl = ( String ) getValueAt( row, columnIndex );
            if ( jdbcUrl == null || jdbcUrl.isEmpty() ) {
                cellStyle.setForeground( Color.LIGHT_GRAY );
                cellStyle.setText( "Please edit" );
            }
        }
        return cellStyle;
    }

    @Override
    public boolean isCellStyleOn() {
        return true;
    }
}
