package com.alravia.dbs.rdbms.connect.config;

import lombok.SneakyThrows;

import java.sql.SQLException;

/**
 * The session of an SQL editor: besides running statements it locates errors in the edited text
 * and gives the dialect that explains query plans.
 */
public class DatabaseSession extends ConnectionSession {

    /**
     * Formats the errors of this session for the editor's result panes.
     */
    public final Formatter errorFormatter = getFormatter();

    DatabaseSession(DatabaseConnection connector, String title) {
        super(connector, title);
    }

    /**
     * The position in the statement text where the database reports the error, or -1 when it
     * reports none.
     */
    @SneakyThrows
    public int getErrorPosition(SQLException error, String sql) {
        return getDialect().getErrorPosition(error, sql, statement, this);
    }
}
