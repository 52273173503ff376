package com.alravia.dbs.rdbms.connect.model.envoy;

/**
 * A database session handed out by the workspace to one task; the task releases it when done,
 * which gives the JDBC connection back to its connector.
 */
public interface Envoy {

    void release();
}
