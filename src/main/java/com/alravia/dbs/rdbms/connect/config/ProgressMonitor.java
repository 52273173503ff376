/*
 * Callback for long tasks: callers post status messages, signal completion and poll for
 * cancellation.
 */
package com.alravia.dbs.rdbms.connect.config;

public interface ProgressMonitor {
    void setMessage( String message );
    void complete();
    boolean isCancelled();
}
