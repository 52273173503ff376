/*
 * Wraps a JDBC ResultSet together with the ConnectionSession that produced it, so callers can read
 * rows and columns and then release the result set, its statement and the session's connection
 * with one call. Most accessors rethrow any failure unchecked through handleException, so callers
 * need no throws clause; getLong and getObject instead declare SQLException. A null result set
 * reads as zero columns and no rows.
 */
package com.alravia.dbs.rdbms.connect.config;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ResultSetWrapper {

    public final ResultSet resultSet;
    final ConnectionSession connection;

    public ResultSetWrapper(ConnectionSession connection, ResultSet resultSet) {
        this.connection = connection;
        this.resultSet = resultSet;
    }

    public int getColumnCount() {
        try {
            // Metadata is read on every call; with no result set the count is 0 instead of a
            // NullPointerException.
            return resultSet!=null ? resultSet.getMetaData().getColumnCount() : 0;
        } catch (Throwable error) {
            throw handleException(error);
        }
    }

    public int getInt(int columnIndex) {
        try {
            return resultSet.getInt(columnIndex);
        } catch (Throwable error) {
            throw handleException(error);
        }
    }

    public long getLong(int columnIndex) throws SQLException {
            return resultSet.getLong(columnIndex);

    }


    public String getString(int columnIndex) {
        try {
            return resultSet.getString(columnIndex);
        } catch (Throwable error) {
            throw handleException(error);
        }
    }


    public Object getObject(int columnIndex) throws SQLException {
            return resultSet.getObject(columnIndex);
    }



    public boolean next() {
        try {
            // A null result set returns false at once, so a while(next()) loop over it simply does
            // not run.
            return resultSet!=null && resultSet.next();
        } catch (Throwable error) {
            throw handleException(error);
        }
    }

    // Rethrows any throwable unchecked, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException handleException(Throwable t) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates as is; the
        // RuntimeException return type only lets callers write throw handleException(...).
        throw (T) t;
    }

    public void close() {
        try {
            if (resultSet!=null) {
                resultSet.close();
            }
            // Closing runs result set first, then statement, then the session releases; connection
            // itself must be non-null here.
            if (connection.statement!=null) {
                connection.statement.close();
            }
            connection.releaseStatement();
            connection.releaseConnection();
        } catch (Throwable error) {
            throw handleException(error);
        }
    }

}
