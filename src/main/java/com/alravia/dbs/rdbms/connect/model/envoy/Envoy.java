package com.alravia.dbs.rdbms.connect.model.envoy;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A database session handed out by the workspace to one task; the task releases it when done,
 * which gives the JDBC connection back to its connector.
 */
public interface Envoy {

    /**
     * The JDBC connection of the session, made when first asked for.
     */
    Connection getNativeConnection() throws SQLException;

    void release();
}
