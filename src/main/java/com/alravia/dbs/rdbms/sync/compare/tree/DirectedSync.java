/*
 * Compares a left entity with a right one under a left container, with no right container, and
 * pushes the differences one of two ways. It can run the script on the right side through a
 * session, or apply the diffs to the left model, optionally refreshing a layout pane.
 */
package com.alravia.dbs.rdbms.sync.compare.tree;

import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.diagram.model.Diagram;
import com.alravia.dbs.layout.ui.LayoutPane;
import com.alravia.dbs.rdbms.connect.config.ConnectionSession;
import com.alravia.dbs.rdbms.connect.config.Transaction;

public class DirectedSync extends SyncRow {

    public final boolean recursive;

    /**
     * The transaction a recursive diff's changes were pushed in, kept so the caller can commit it
     * once every diff is applied.
     */
    public Transaction transaction;

    public DirectedSync(Diagram leftOriginal, Diagram leftEntity, Diagram rightEntity, boolean recursive) {
        super(leftOriginal, leftEntity, null, rightEntity, false);
        this.recursive = recursive;
    }

    public void syncRight(final ConnectionSession connection) {
        Logger.logInfo("Sync: " + describe(0));
        execute(SyncSide.right, null, connection);
        connection.flush();
        // Only a recursive diff keeps the session, and only when it is a Transaction; otherwise
        // transaction stays as it was.
        if (recursive && connection instanceof Transaction) {
            transaction = (Transaction) connection;
        }
    }

    public void applyLeft() {
        apply(SyncSide.left, null);
    }

    public void applyLeftWithPane(LayoutPane pane) {
        applyWithPane(SyncSide.left, null, pane);
    }

}
