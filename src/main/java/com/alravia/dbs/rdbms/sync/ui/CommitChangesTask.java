/*
 * Runs the changes of a sync panel as a background task. The constructor opens a please-wait
 * dialog and submits itself to the workspace's task service, so creating the object starts the
 * work. In the background, one transaction is opened, and each directed diff is synced to the
 * right inside it and then applied on the left to the layout pane. On success, pending
 * transactions of recursive diffs are committed and the panel is reset and closed. On failure, the
 * error is logged and shown and the transaction is rolled back. In both cases finished releases
 * the workspace's resources and disposes the dialog.
 */
package com.alravia.dbs.rdbms.sync.ui;

import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.dialogs.ErrorDialogs;
import com.alravia.dbs.dialogs.PleaseWaitDialog;
import com.alravia.dbs.rdbms.connect.config.DatabaseConnection;
import com.alravia.dbs.rdbms.connect.config.Transaction;
import com.alravia.dbs.rdbms.sync.compare.tree.DirectedSync;

import org.jdesktop.application.Task;

class CommitChangesTask extends Task {
    private Transaction transaction;
    private PleaseWaitDialog progressDialog;
    private final DatabaseConnection connection;
    final AbstractSyncDiff panel;


    CommitChangesTask(AbstractSyncDiff panel) {
        super(panel.workspace);
        this.panel = panel;
        progressDialog = PleaseWaitDialog.createFor(panel, "implementing changes");
        connection = panel.workspace.getConnection();
        // This must come last, after every field is assigned, because the background work reads
        // connection and the callbacks read progressDialog.
        panel.workspace.getContext().getTaskService().execute(this);
    }

    protected Void commitChanges() {
        Thread.currentThread().setName("DbSchema: Commit editor changes");
        transaction = connection.beginTransaction("Synchronize schema changes");
        for (DirectedSync diff : panel.diffs) {
            diff.syncRight(transaction);
            diff.applyLeftWithPane(panel.workspace.getLayoutPane());
        }
        // The transaction is finished only after every diff has been synced, so all diffs share
        // one transaction.
        transaction.finish();
        return null;
    }

    protected void afterCommit(Void result) {
        for (DirectedSync diff : panel.diffs) {
            // commit the pending transaction of recursive diffs
            if (diff.recursive && diff.transaction != null) {
                diff.transaction.commit();
            }
        }
        panel.onReset();
        panel.closeDialog();
    }

    protected void failed(Throwable e) {
        Logger.logErrorWithThrowable("Error in commit edited in the database", e);
        String message = connection.describeError(e);
        ErrorDialogs.showError(panel, "Execution error", message);
        // The transaction is null when beginTransaction itself threw, and then there is nothing to
        // roll back.
        if (transaction != null) {
            transaction.rollback(e);
        }
    }

    @Override
    protected void finished() {
        panel.workspace.releaseResources();
        progressDialog.dispose();
    }

    @Override
    protected void succeeded(Object s) {
        // doInBackground always returns null, so this cast cannot fail.
        afterCommit((Void) s);
    }

    @Override
    protected Object doInBackground(){
        return commitChanges();
    }
}
