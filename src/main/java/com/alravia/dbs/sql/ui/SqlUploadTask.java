/*
 * Executes the statements in the upload dialog's editor against a database on a background task,
 * keeping the dialog's state in step. The constructor marks the dialog running, locks the editor,
 * opens a wait dialog and starts the task. doInBackground opens a session and runs statements,
 * advancing the dialog on the event thread after each; succeeded reports completion, failed
 * highlights and reports the error, and finished, which the task framework calls after either,
 * clears the running flag.
 */
package com.alravia.dbs.sql.ui;

import com.alravia.dbs.dialogs.PleaseWaitDialog;

import java.sql.SQLException;
import java.util.List;

import javax.swing.SwingUtilities;

import org.jdesktop.application.Task;

public class SqlUploadTask extends Task {

    private final PleaseWaitDialog progressDialog;
    private final boolean runAll;
    final SqlUploadDialog dialog;

    public SqlUploadTask(SqlUploadDialog dialog, boolean runAll) {
        super(dialog.application);
        this.dialog = dialog;
        this.runAll = runAll;
        dialog.running = true;
        dialog.updateState();
        dialog.statementEditor.setEnabled(false);
        dialog.messageArea.setText("");
        progressDialog = new PleaseWaitDialog(dialog, "connecting to database");
        execute();
    }

    protected Void executeStatements() throws Exception {

        dialog.session = dialog.connector.openSession("SqlUploadDialog");
        boolean firstStep = true; // only the first statement runs unless runAll is set
        while (dialog.hasNextStatement() && (firstStep || runAll)) {
            String next = dialog.statementEditor.getText();
            dialog.session.execute(next);
            // invokeAndWait blocks until the dialog has advanced, so the next hasNextStatement
            // test and editor read happen after the advance.
            SwingUtilities.invokeAndWait(new RefreshRunnable(this));
            firstStep = false;
            // dialog.step is read after the advance; process shows each published string in the
            // wait dialog.
            publish("executing step " + dialog.step);
        }
        return null;
    }

    protected void onExecutionDone(Void result) {
        progressDialog.dispose();
        if (dialog.hasNextStatement()) {
            dialog.messageArea.setText("Done.");
        } else {
            dialog.messageArea.setText("Done.\nNo further statements left to execute.");
        }
        dialog.updateState();
        dialog.statementEditor.setEnabled(true);
        // With no statements left the cancel button is relabelled Close.
        if (!dialog.hasNextStatement()) {
            dialog.cancelButton.setText("Close");
        }
    }

    protected void failed(Throwable throwable) {
        progressDialog.dispose();
        if (dialog.session != null) {
            if (throwable instanceof SQLException) {
                int errorIndex = dialog.session.getErrorPosition((SQLException) throwable, dialog.statementEditor.getText());
                // A negative position means the session found no location, so nothing is
                // highlighted.
                if (errorIndex > -1) {
                    dialog.statementEditor.addHighlight(errorIndex, throwable.toString());
                }
            }
            dialog.session.reportError(throwable);
        }
        dialog.messageArea.setText(throwable.toString());
        dialog.statementEditor.setEnabled(true);
    }

    @Override
    protected void finished() {
        dialog.running = false;
        dialog.updateState();
    }

    public void process(final List names) {
        for (String name : (List<String>) names) {
            progressDialog.setMessage(name);
        }
    }

    @Override
    protected void succeeded(Object result) {
        this.onExecutionDone((Void) result);
    }

    @Override
    protected Object doInBackground() throws Exception {
        return executeStatements();
    }
}
