/*
 * A dialog task for downloading a driver. Once the base task succeeds, it refreshes the driver
 * manager dialog: it reloads the driver items for the database, tells the table its data changed,
 * and packs the dialog to fit the new rows.
 */
package com.alravia.dbs.rdbms.connect.ui;

import com.alravia.dbs.dialogs.DialogTask;
import com.alravia.dbs.project.ui.frame.Workspace;

import javax.swing.JDialog;

class DriverDownloadTask extends DialogTask {

    public DriverDownloadTask( JdbcDriverManagerDialog managerDialog, Workspace workspace, JDialog dialog, String databaseName ) {
        super( workspace, dialog, databaseName );
        this.managerDialog = managerDialog;
    }

    final JdbcDriverManagerDialog managerDialog;

    @Override
    protected void onSucceeded( Void result ) {
        super.onSucceeded( result );
        managerDialog.loadDatabaseItems( databaseName );
        managerDialog.tableModel.fireTableDataChanged();
        managerDialog.pack();
    }

    @Override
    protected void succeeded( Object o ) {
        // Success goes through onSucceeded.
        onSucceeded( ( Void ) o );
    }
}
