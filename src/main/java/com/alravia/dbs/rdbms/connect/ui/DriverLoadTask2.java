package com.alravia.dbs.rdbms.connect.ui;

import com.alravia.dbs.dialogs.DialogTask;
import com.alravia.dbs.project.ui.frame.Workspace;

import javax.swing.JDialog;

/**
 * Background task that refreshes the driver manager dialog with the items it loaded.
 */
class DriverLoadTask2 extends DialogTask {

    public DriverLoadTask2( JdbcDriverManagerDialog dlg, Workspace workspace, JDialog dialog, String title ) {
        super( workspace, dialog, title );
        this.dialog = dlg;
    }

    final JdbcDriverManagerDialog dialog;

    @Override
    protected void onSucceeded( Void result ) {
        super.onSucceeded( result );
        // Reload the items, refresh the table, then repack so the dialog fits the new rows.
        dialog.loadDatabaseItems( loadedItems );
        dialog.tableModel.fireTableDataChanged();
        dialog.pack();
    }

    @Override
    protected void succeeded( Object o ) {
        // Success goes through onSucceeded.
        onSucceeded( ( Void ) o );
    }
}
