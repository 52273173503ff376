/*
 * A SQLException subtype built from a message alone, with no SQL state or vendor code.
 */
package com.alravia.dbs.browse.ui;

import java.sql.SQLException;

public class BrowseSQLException extends SQLException {
    public BrowseSQLException(String message) {
        super(message);
    }
}
