/*
 * An SQL statement built from a format string whose markers are filled through setProperty. It
 * keeps the SyncRow it belongs to, and toScript produces the final text with the dialect's
 * terminator.
 */
package com.alravia.dbs.rdbms.sync.actions;

import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncRow;
import com.alravia.dbs.rdbms.sync.ddl.SqlKey;

public class SqlStatement extends Expression {

    public final SyncRow context;
    public String terminator;

    public SqlStatement(SyncRow context, String format) {
        super(format);
        this.context = context;
    }

    /**
     * Returns this, so marker values can be chained.
     */
    public SqlStatement setProperty(SqlKey key, Object value) {
        super.replaceMarker(key, value);
        return this;
    }

    public SqlStatement setTerminator(String terminator) {
        this.terminator = terminator;
        return this;
    }

    public String toScript(final DatabaseDialect dialect) {
        // The text is trimmed before the dialect's terminator is added; the terminator field is
        // not used here.
        return toString().trim() + dialect.getStatementTerminator();
    }

    @Override
    public Expression replaceMarker(SqlKey key, Object value) {
        return setProperty(key, value);
    }
}
