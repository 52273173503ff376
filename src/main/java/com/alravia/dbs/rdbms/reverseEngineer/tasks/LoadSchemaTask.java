/*
 * Loads the structure of the given schemas from a database session as a background task while a
 * please-wait dialog is shown. The constructor copies the schema list, creates the dialog and then
 * submits the task itself, so every field is set before background work starts. Each schema is
 * filled by the static reverseEngineerSchema, which other code can also call directly with any
 * session. On failure the error is shown, logged and the session released with its cause, and
 * finished() disposes the dialog.
 */
package com.alravia.dbs.rdbms.reverseEngineer.tasks;

import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.dialogs.ErrorDialogs;
import com.alravia.dbs.dialogs.PleaseWaitDialog;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.connect.config.ConnectionSession;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import org.jdesktop.application.Task;

public class LoadSchemaTask extends Task {


    private final ConnectionSession connection;
    private final Component owner;
    private final PleaseWaitDialog loadingDialog;
    private final List schemas = new ArrayList();

    public LoadSchemaTask(Workspace workspace, ConnectionSession connection, List schemaList, Component owner) {
        super(workspace);
        this.connection = connection;
        this.owner = owner;
        // Copies the caller's list, so later changes to it do not change which schemas this task
        // loads.
        this.schemas.addAll(schemaList);
        loadingDialog = PleaseWaitDialog.createFor(owner, "loading schema...");
        setMessage("Load schema");
        workspace.getContext().getTaskService().execute(this);
    }

    public Void loadSchemas() {
        Thread.currentThread().setName("DbSchema: Reverse engineering");
        for (Object o : schemas) {
            Schema schema = (Schema) o;
            reverseEngineerSchema(schema, connection);
        }
        return null;
    }

    @Override
    protected void failed(Throwable cause) {
        ErrorDialogs.showError(owner, cause.toString());
        Logger.logErrorThrowable(cause);
        connection.releaseOnError(cause);
    }

    @Override
    protected void finished() {
        loadingDialog.dispose();
    }

    /**
     * Shows each published text in turn in the wait dialog, so the last chunk of a batch is the
     * one left visible.
     */
    public void process(List chunks) {
        for (Object message : chunks) {
            loadingDialog.setMessage((String) message);
        }
    }

    public static void reverseEngineerSchema(Schema schema, ConnectionSession connection) {
        // Clears any earlier cancel flag on the session, so a cancellation left from a previous
        // run does not carry into this load.
        connection.setCanceled(false);
        DatabaseDialect dialect = connection.getDialect();
        dialect.loadTables(connection, schema);
        dialect.loadTableDetails(connection, schema);
        dialect.loadRelations(connection, schema);
        dialect.loadOtherObjects(connection, schema);
    }

    @Override
    public Object doInBackground() {
        return loadSchemas();
    }

}
