package com.alravia.dbs.rdbms.connect.config;

/**
 * A session whose statements run in one database transaction: they take effect together when the
 * transaction is finished, or not at all when it is rolled back.
 */
public class Transaction extends ConnectionSession {

    Transaction(DatabaseConnection connector, String title) {
        super(connector, title);
        setAutoCommit(false);
    }

    /**
     * Commits the statements run in the transaction and ends it.
     */
    public void finish() {
        commit();
        release();
    }

    /**
     * Drops the statements run in the transaction because of the given error, and ends it.
     */
    public void rollback(Throwable error) {
        try {
            rollback();
        } finally {
            releaseOnError(error);
        }
    }
}
