/*
 * Builds sequence create and drop statements by filling the quoted sequence name and its start
 * value into string templates. Each result is one SqlStatement tied to the sync row, wrapped in a
 * StatementList for the dialect.
 */
package com.alravia.dbs.rdbms.sync.ddl;

import com.alravia.dbs.layout.model.Routine;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncRow;
import com.alravia.dbs.rdbms.sync.actions.SqlStatement;
import com.alravia.dbs.rdbms.sync.actions.StatementList;

/**
 * Holds the default sequence templates; a dialect may replace or null them through the setters.
 */
public class SequenceDdl implements SqlScript {

    private final DatabaseDialect dialect;

    private String createSql;

    private String dropSql;

    public SequenceDdl(final DatabaseDialect dialect) {
        this.dialect = dialect;
        // The start value is the only parameter besides the name; for a sequence s with value 100
        // the default gives CREATE SEQUENCE, the quoted s, then START WITH 100.
        this.createSql = "CREATE SEQUENCE " + SqlKey.name + " START WITH " + SqlKey.start_with;
        this.dropSql = "DROP SEQUENCE " + SqlKey.name;
    }

    public boolean hasCreateSql() {
        return createSql != null;
    }

    public boolean hasDropSql() {
        return dropSql != null;
    }

    /**
     * Does not check hasCreateSql itself, so callers check it when a dialect may have nulled the
     * template. The value becomes text by concatenation with an empty string.
     */
    public StatementList createChange(SyncRow syncRow, Routine sequence) {
        return new StatementList(dialect,
                new SqlStatement(syncRow, createSql)
                        .setProperty(SqlKey.name, dialect.quote(sequence))
                        .setProperty(SqlKey.start_with, "" + sequence.getValue()));
    }

    public StatementList dropChange(SyncRow syncRow, Routine sequence) {
        return new StatementList(dialect,
                new SqlStatement(syncRow, dropSql)
                        .setProperty(SqlKey.name, dialect.quote(sequence)));
    }

    public SequenceDdl setCreateSql(String createSql) {
        this.createSql = createSql;
        return this;
    }

    public SequenceDdl setDropSql(String dropSql) {
        this.dropSql = dropSql;
        return this;
    }
}
