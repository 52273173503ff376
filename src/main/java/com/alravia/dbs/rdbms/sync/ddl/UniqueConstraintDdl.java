/*
 * Turns unique-key Index objects into SQL for adding, renaming, dropping or inlining a constraint
 * by filling the table, name, column and storage markers of a string template. The add, rename and
 * drop methods each wrap one SqlStatement in a StatementList for the dialect. toInlineSql gives a
 * single clause that TableDdl.createChange appends into the CREATE TABLE body. A dialect can
 * replace any template or set it to null through the fluent setters.
 */
package com.alravia.dbs.rdbms.sync.ddl;

import com.alravia.dbs.layout.model.Index;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncRow;
import com.alravia.dbs.rdbms.sync.actions.SqlStatement;
import com.alravia.dbs.rdbms.sync.actions.StatementList;

/**
 * Holds the per-dialect templates for unique constraints. Unlike a primary key, the default drop
 * template names the constraint.
 */
public class UniqueConstraintDdl implements SqlScript {

    private final DatabaseDialect dialect;

    /**
     * A null template marks that operation as unsupported, which the has...Sql methods report; the
     * change methods do not check it themselves.
     */
    private String addSql;
    private String inlineSql;
    private String renameSql;
    private String dropSql;

    public UniqueConstraintDdl(final DatabaseDialect dialect) {
        this.dialect = dialect;
        // The default has no suffix marker, so the storage value that addChange sets takes effect
        // only when a dialect template adds one.
        this.addSql = "ALTER TABLE " + SqlKey.table + " ADD CONSTRAINT " + SqlKey.name + " UNIQUE ( " + SqlKey.columns + " )";
        this.inlineSql = "CONSTRAINT " + SqlKey.name + " UNIQUE ( " + SqlKey.columns + " )";
        // No default rename template exists, so check hasRenameSql() before calling renameChange.
        this.renameSql = null;
        // For a key uk_a on table t this gives ALTER TABLE, the quoted t, DROP CONSTRAINT and the
        // quoted uk_a.
        this.dropSql = "ALTER TABLE " + SqlKey.table + " DROP CONSTRAINT " + SqlKey.name;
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

    /**
     * The new name is passed unquoted, unlike the old name.
     */
    public StatementList renameChange(SyncRow syncRow, Index index, Index newIndex) {
        return new StatementList(dialect,
                new SqlStatement(syncRow, renameSql)
                        .setProperty(SqlKey.table, dialect.quote(index.getTable()))
                        .setProperty(SqlKey.name, dialect.quote(index))
                        .setProperty(SqlKey.new_name, newIndex.getName()));
    }

    public StatementList addChange(SyncRow syncRow, Index index) {
        return new StatementList(dialect,
                new SqlStatement(syncRow, addSql)
                        .setProperty(SqlKey.table, dialect.quote(index.getTable()))
                        .setProperty(SqlKey.name, dialect.quote(index))
                        .setProperty(SqlKey.columns, dialect.quote(index.getColumns()))
                        .setProperty(SqlKey.suffix, index.getStorage()));
    }

    /**
     * Unlike PrimaryKeyDdl.toInlineSql, this returns a SqlStatement tied to the sync row rather
     * than an Expression.
     */
    public SqlStatement toInlineSql(SyncRow syncRow, Index uniqueKey) {
        return new SqlStatement(syncRow, inlineSql)
                .setProperty(SqlKey.table, dialect.quote(uniqueKey.getTable()))
                .setProperty(SqlKey.name, dialect.quote(uniqueKey))
                .setProperty(SqlKey.columns, dialect.quote(uniqueKey.getColumns()))
                .setProperty(SqlKey.suffix, uniqueKey.getStorage());
    }

    /**
     * The schema is filled in too, although the default template does not use it, so a dialect
     * template can qualify the table or constraint with it.
     */
    public StatementList dropChange(SyncRow syncRow, Index index) {
        return new StatementList(dialect,
                new SqlStatement(syncRow, dropSql)
                        .setProperty(SqlKey.schema, dialect.quote(index.getTable().getSchema()))
                        .setProperty(SqlKey.table, dialect.quote(index.getTable()))
                        .setProperty(SqlKey.name, dialect.quote(index)));
    }

    /**
     * Setters return this so a dialect can chain several overrides.
     */
    public UniqueConstraintDdl setAddSql(String addSql) {
        this.addSql = addSql;
        return this;
    }

    public UniqueConstraintDdl setInlineSql(String inlineSql) {
        this.inlineSql = inlineSql;
        return this;
    }

    public UniqueConstraintDdl setRenameSql(String renameSql) {
        this.renameSql = renameSql;
        return this;
    }

    public UniqueConstraintDdl setDropSql(String dropSql) {
        this.dropSql = dropSql;
        return this;
    }
}
