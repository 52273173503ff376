/*
 * Checks a database connection on a background task while a please-wait dialog is shown. The
 * constructor starts the task, and the background step opens a session and gathers schemas,
 * catalogs, optional dialect extras and a metadata summary. Then succeeded or failed runs. Success
 * releases the session, may ask the user to pick a catalog, and passes schemas and catalogs to the
 * connection's selection; failure logs the error and reports it.
 */
package com.alravia.dbs.layout.ui.editors;

import com.alravia.dbs.dialogs.ErrorDialogs;
import com.alravia.dbs.dialogs.PleaseWaitDialog;
import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.rdbms.connect.config.DatabaseConnection;
import com.alravia.dbs.rdbms.connect.config.ConnectionSession;

import java.sql.DatabaseMetaData;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.jdesktop.application.Task;

public abstract class ConnectionTestTask extends Task {
    private final JDialog dialog;
    private final DatabaseConnection connection;
    private final PleaseWaitDialog progressDialog;
    private final List extras = new ArrayList();
    private ConnectionSession session;
    private String[] schemas;
    private String[] catalogs;
    private final boolean includeExtras;

    public ConnectionTestTask(Workspace workspace, JDialog owner, DatabaseConnection item, boolean extrasFlag) {
        super(workspace);
        connection = item;
        dialog = owner;
        includeExtras = extrasFlag;
        progressDialog = new PleaseWaitDialog(owner, "connecting to database");
        // Starts the task last, after every field the background work reads has been assigned.
        execute();
    }

    protected String testConnection() throws Exception {
        session = connection.openSession("Test connectivity task");
        schemas = this.connection.getDialect().getSchemas(session);
        catalogs = this.connection.getDialect().getCatalogs(session);
        DatabaseMetaData metaData = session.getMetaData();
        if(includeExtras) {
            // Extras are collected only when the caller asked for them and the dialect supports
            // them; otherwise getExtras returns an empty list.
            if(connection.getDialect().supportsExtras()) {
                extras.addAll(connection.getDialect().getExtras(session));
            }
        }
        StringBuilder sb=new StringBuilder();
        // Builds one line of product name, product version, driver name and driver version
        // separated by single spaces; newlines are stripped from the product version so a
        // multi-line version string stays on one line.
        sb.append(metaData.getDatabaseProductName()).append(' ').
                append(metaData.getDatabaseProductVersion().replaceAll("\n","")).append(' ').
                append(metaData.getDriverName()).append(' ').
                append(metaData.getDriverVersion());
        return sb.toString();
    }

    protected void onConnected(String metaInfo) {
        progressDialog.dispose();
        if(session!=null) {
            session.release();
        }

        // The catalog prompt appears only when both lists hold more than one entry; for schemas
        // {a, b} and catalogs {x, y}, choosing y sets it on the connection and select receives {a,
        // b} and {y}.
        if (schemas != null && schemas.length > 1 && catalogs != null && catalogs.length > 1) {
            String s =  (String) JOptionPane.showInputDialog(
                    dialog,
                    "Please choose the catalog to use",
                    "Choose",
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    catalogs,
                    catalogs[0]);
            connection.setCatalog(s);
            catalogs = new String[]{s};
        }
        connection.selection.select( schemas, catalogs);
    }

    protected void failed(Throwable t) {
        progressDialog.dispose();
        Logger.logErrorWithThrowable("Error testing the connectivity", t);
        if(session!=null) {
            session.reportError(t.toString());
        }
        // A cancelled task still logs the error but shows no dialog.
        if (!isCancelled()) {
            ErrorDialogs.showError(dialog, "Failed to connect to database", connection.describeError(t));
        }
    }

    public List getExtras() {
        return extras;
    }

    @Override
    protected void succeeded(Object metaInfo) {
        onConnected((String) metaInfo);
    }

    @Override
    protected Object doInBackground() throws Exception
    {
        return testConnection();
    }


}
