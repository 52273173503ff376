/*
 * The constructor snapshots the selected database and driver name, empties the driver combo and
 * starts the task. doInBackground fetches the list from DriverRegistry, and succeeded hands it to
 * applyDrivers only if that database is still selected. applyDrivers refills the combo, restores
 * the earlier choice, may offer to load drivers, and then lets the editor auto-select and refresh.
 * The please-wait dialog is disposed in finished, and failures are logged and shown to the user.
 */
package com.alravia.dbs.rdbms.connect.ui;

import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.dialogs.DialogTask;
import com.alravia.dbs.dialogs.PleaseWaitDialog;
import com.alravia.dbs.rdbms.connect.config.DriverRegistry;
import com.alravia.dbs.rdbms.connect.config.JdbcDriver;

import java.util.List;

import javax.swing.JOptionPane;

import org.jdesktop.application.Task;

/**
 *
 * Loads the JDBC drivers of the selected database in background and fills the driver combo.
 */

class DriverLoadTask extends Task {
    private final String selectedDriverName;
    private final boolean autoSelect;
    private final boolean offerLoad;
    private final String databaseName;
    private final PleaseWaitDialog progressDialog;
    final ConnectorEditor editor;

    DriverLoadTask(ConnectorEditor editor, boolean autoSelect, boolean offerLoad) {
        super(editor.workspace);
        this.editor = editor;
        this.databaseName = (String) editor.rdbmsCombo.getSelectedItem();
        this.autoSelect = autoSelect;
        this.offerLoad = offerLoad;
        // Read before removeAllItems below, since clearing the combo would lose the selection;
        // kept as text because the list is rebuilt with new objects.
        selectedDriverName = editor.driverCombo.getSelectedItem() != null ? String.valueOf(editor.driverCombo.getSelectedItem()) : null;
        progressDialog = new PleaseWaitDialog(editor, "loading the driver");
        editor.driverCombo.removeAllItems();
        // Started last so every field is set before the background work can run.
        execute();
    }

    protected List loadDrivers() {
        return DriverRegistry.getDrivers(databaseName);
    }

    protected void applyDrivers(java.util.List list) {
        JdbcDriver previousDriver = null;
        for (final Object item : list) {
            final JdbcDriver driver = (JdbcDriver) item;
            editor.driverCombo.addItem(driver);
            // Matched by toString, the same text captured in the constructor; with no match the
            // combo keeps whatever it selects by default.
            if (selectedDriverName != null && selectedDriverName.equals(driver.toString())) {
                previousDriver = driver;
            }
        }
        if ( previousDriver != null ) editor.driverCombo.setSelectedItem(previousDriver);

        // 'Load now' sits at index 0 and so returns YES_OPTION; Cancel or closing the prompt
        // returns another value and nothing is loaded.
        if ( offerLoad && editor.driverCombo.getItemCount() == 0 ) {
            Object[] options = {"Load now", "Cancel"};
            final int result = JOptionPane.showOptionDialog(editor, "No " + databaseName +
                            " JDBC drivers are loaded. Load now ?",
                            "Database drivers",
                            JOptionPane.YES_NO_CANCEL_OPTION,
                            JOptionPane.QUESTION_MESSAGE,
                            null,
                            options,
                            options[1]);
            if ( result == JOptionPane.YES_OPTION ) {
                new DialogTask(editor.workspace, editor, databaseName) {
                    @Override
                    protected void onSucceeded(Void aVoid) {
                        super.onSucceeded(aVoid);
                        // The reload passes false for offerLoad, so if the list is still empty the
                        // prompt is not shown again and prompts do not repeat.
                        new DriverLoadTask(editor, false, false);
                    }

                    @Override
                    protected void succeeded(Object object) {
                        // Forwards the untyped result so the onSucceeded override above runs.
                        onSucceeded((Void) object);
                    }
                };
            }
        }

        // Runs after the combo is filled, so auto-selection sees the new drivers.
        if (autoSelect) {
            editor.applyAutoSelection();
        }
        editor.refreshControls();
    }

    protected void failed(Throwable throwable) {
        Logger.logErrorThrowable(throwable);
        JOptionPane.showMessageDialog(editor, throwable.toString());
    }

    @Override
    protected void finished() {
      // Runs once the task has ended, whether it succeeded or failed, so the wait dialog is closed
      // in both cases.
      progressDialog.dispose();
    }

    @Override
    protected void succeeded(Object object) {
            // A load for a database type no longer chosen is dropped; the load of the chosen
            // one fills the combo.
            if (databaseName != null && databaseName.equals(editor.rdbmsCombo.getSelectedItem())) {
                applyDrivers( (java.util.List)object);
            }
        }

    protected Object doInBackground() {
        return loadDrivers();
    }
}
