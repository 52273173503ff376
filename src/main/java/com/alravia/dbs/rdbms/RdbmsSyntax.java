package com.alravia.dbs.rdbms;

import com.alravia.dbs.rdbms.sync.ddl.ColumnSql;

/**
 * The keywords a dialect writes into column definitions, so that a CREATE TABLE script can be read
 * back: NOT NULL, UNSIGNED and the identity keyword, as the dialect's column templates have them. A
 * keyword the dialect has no text for is not set.
 */
public class RdbmsSyntax {

    public final Keyword columnNotNull;
    public final Keyword columnUnsigned;
    public final Keyword columnIdentity;

    private RdbmsSyntax(ColumnSql columns) {
        columnNotNull = new Keyword(columns.getNotNullKeyword());
        columnUnsigned = new Keyword(columns.getUnsignedKeyword());
        columnIdentity = new Keyword(columns.getAutoIncrementKeyword());
    }

    public static RdbmsSyntax get(DatabaseDialect dialect) {
        return new RdbmsSyntax(dialect.columnDdl());
    }

    /**
     * One keyword, without the blanks the templates put around it.
     */
    public static class Keyword {

        private final String value;

        Keyword(String text) {
            value = text != null && !text.trim().isEmpty() ? text.trim() : null;
        }

        public boolean isSet() {
            return value != null;
        }

        public String getValue() {
            return value;
        }
    }
}
