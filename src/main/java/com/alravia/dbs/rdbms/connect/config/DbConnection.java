package com.alravia.dbs.rdbms.connect.config;

import com.alravia.dbs.diagram.model.ChangeEvent;

/**
 * One tracked database activity of a session: what runs (message), on which connection (details)
 * and how it ended. Sessions send it to their project as a change event when it starts and again
 * when it ends, so trackers and listeners can follow running statements.
 */
public class DbConnection implements ChangeEvent {

    public final String message;

    public final String details;

    private final long startTime = System.currentTimeMillis();

    private volatile long endTime = -1;

    private volatile String errorMessage;

    public DbConnection(String message, String details) {
        this.message = message;
        this.details = details;
    }

    /**
     * Marks the activity as ended without error.
     */
    void succeed() {
        endTime = System.currentTimeMillis();
    }

    /**
     * Marks the activity as ended with the given error.
     */
    void fail(String errorMessage) {
        this.errorMessage = errorMessage != null ? errorMessage : "Error";
        endTime = System.currentTimeMillis();
    }

    public boolean isDone() {
        return endTime > -1;
    }

    public boolean isFailed() {
        return errorMessage != null;
    }

    public boolean isSucceeded() {
        return isDone() && !isFailed();
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Milliseconds the activity ran, or has been running so far.
     */
    public long getDuration() {
        return (isDone() ? endTime : System.currentTimeMillis()) - startTime;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(message);
        if (isFailed()) {
            sb.append("\nFailed: ").append(errorMessage);
        } else if (isDone()) {
            sb.append("\nDone in ").append(getDuration()).append(" ms");
        } else {
            sb.append("\nRunning");
        }
        return sb.toString();
    }
}
