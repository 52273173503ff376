/*
 * Declares one accessor for obtaining a DatabaseConnection.
 */
package com.alravia.dbs.rdbms.connect.config;

public interface ConnectionHolder {

    public DatabaseConnection getConnection();

}
