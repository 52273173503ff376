/*
 * Advances the upload dialog by one statement, run on the Swing event thread.
 */
package com.alravia.dbs.sql.ui;

class RefreshRunnable implements Runnable {

    final SqlUploadTask task;

    RefreshRunnable(SqlUploadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.dialog.advanceStatement(1);
    }
}
