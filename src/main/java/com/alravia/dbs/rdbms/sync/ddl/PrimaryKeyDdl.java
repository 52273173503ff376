/*
 * Turns a primary-key Index into SQL to add, rename or drop the key, and into a CONSTRAINT clause
 * that table creation can embed. Each operation starts from a template string holding SqlKey
 * markers such as "{table}". The constructor sets generic defaults, and a dialect can replace any
 * of them through the chainable setters. The has* methods tell callers whether a template exists
 * for an operation.
 */
package com.alravia.dbs.rdbms.sync.ddl;

import com.alravia.dbs.layout.model.Index;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncRow;
import com.alravia.dbs.rdbms.sync.actions.Expression;
import com.alravia.dbs.rdbms.sync.actions.SqlStatement;
import com.alravia.dbs.rdbms.sync.actions.StatementList;

public class PrimaryKeyDdl implements SqlScript {

    private final DatabaseDialect dialect;

    private String addSql;

    /**
     * Unlike addSql, this template has no ALTER TABLE prefix, because TableDdl places it inside a
     * CREATE TABLE body.
     */
    private String inlineSql;
    private String renameSql;
    private String dropSql;

    public PrimaryKeyDdl(final DatabaseDialect dialect) {
        this.dialect = dialect;
        this.addSql = "ALTER TABLE " + SqlKey.table + " ADD CONSTRAINT " + SqlKey.name + " PRIMARY KEY ( " + SqlKey.columns + " )";
        this.inlineSql = "CONSTRAINT " + SqlKey.name + " PRIMARY KEY ( " + SqlKey.columns + " )";
        // No generic rename form exists, so hasRenameSql returns false until a dialect supplies
        // one with setRenameSql.
        this.renameSql = null;
        this.dropSql = "ALTER TABLE " + SqlKey.table + " DROP PRIMARY KEY ";
    }

    public boolean hasAddSql() {
        return addSql != null;
    }

    public boolean hasRenameSql() {
        return renameSql != null;
    }

    public boolean hasDropSql() {
        return dropSql != null;
    }

    public StatementList renameChange(SyncRow syncRow, Index index, Index newIndex) {
        return new StatementList(dialect,
                new SqlStatement(syncRow, renameSql)
                        .setProperty(SqlKey.table, dialect.quote(index.getTable()))
                        .setProperty(SqlKey.name, dialect.quote(index))
                        .setProperty(SqlKey.new_name, newIndex.getName()));
    }

    /**
     * Fills the table, name, columns and suffix values. The default template has no "{suffix}"
     * marker, so the index storage text appears only if a dialect's template contains one.
     */
    public StatementList addChange(SyncRow syncRow, Index index) {
        return new StatementList(dialect,
                new SqlStatement(syncRow, addSql)
                        .setProperty(SqlKey.table, dialect.quote(index.getTable()))
                        .setProperty(SqlKey.name, dialect.quote(index))
                        .setProperty(SqlKey.columns, dialect.quote(index.getColumns()))
                        .setProperty(SqlKey.suffix, index.getStorage()));
    }

    /**
     * Returns an Expression rather than a StatementList because the text is a fragment that goes
     * into another statement and is not run on its own.
     */
    public Expression toInlineSql(Index primaryKey) {
        return new Expression(inlineSql)
                .replaceMarker(SqlKey.table, dialect.quote(primaryKey.getTable()))
                .replaceMarker(SqlKey.name, dialect.quote(primaryKey))
                .replaceMarker(SqlKey.columns, dialect.quote(primaryKey.getColumns()))
                .replaceMarker(SqlKey.suffix, primaryKey.getStorage());
    }

    /**
     * Sets schema and name as well as table so that dialect templates can use them; the default
     * "DROP PRIMARY KEY" form refers only to "{table}".
     */
    public StatementList dropChange(SyncRow syncRow, Index index) {
        return new StatementList(dialect,
                new SqlStatement(syncRow, dropSql)
                        .setProperty(SqlKey.schema, dialect.quote(index.getTable().getSchema()))
                        .setProperty(SqlKey.table, dialect.quote(index.getTable()))
                        .setProperty(SqlKey.name, dialect.quote(index)));
    }

    /**
     * Setting a template to null makes the matching has* method report that operation as
     * unavailable.
     */
    public PrimaryKeyDdl setAddSql(String addSql) {
        this.addSql = addSql;
        return this;
    }

    public PrimaryKeyDdl setInlineSql(String inlineSql) {
        this.inlineSql = inlineSql;
        return this;
    }

    public PrimaryKeyDdl setRenameSql(String renameSql) {
        this.renameSql = renameSql;
        return this;
    }

    public PrimaryKeyDdl setDropSql(String dropSql) {
        this.dropSql = dropSql;
        return this;
    }
}
