/*
 * Builds statements to create, rename and drop a Schema. No template has a default here, so each
 * one stays null until a dialect sets it, and callers should check the has* methods first. Each
 * change method fills only the quoted schema under name, plus new_name for a rename.
 */
package com.alravia.dbs.rdbms.sync.ddl;

import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncRow;
import com.alravia.dbs.rdbms.sync.actions.SqlStatement;
import com.alravia.dbs.rdbms.sync.actions.StatementList;

public class SchemaDdl {

    private final DatabaseDialect dialect;

    private String createSql;

    private String renameSql;
    private String dropSql;

    public SchemaDdl(final DatabaseDialect dialect) {
        this.dialect = dialect;
    }

    public boolean hasCreateSql() {
        return createSql != null;
    }

    public boolean hasRenameSql() {
        return renameSql != null;
    }

    public boolean hasDropSql() {
        return dropSql != null;
    }

    public StatementList createChange(SyncRow syncRow, Schema schema) {
        return new StatementList(dialect,
                new SqlStatement(syncRow, createSql)
                        .setProperty(SqlKey.name, dialect.quote(schema)));
    }

    /**
     * Both the old and the new schema go through dialect.quote, so a rename template receives two
     * quoted identifiers.
     */
    public StatementList renameChange(SyncRow syncRow, Schema schema, Schema newSchema) {
        return new StatementList(dialect,
                new SqlStatement(syncRow, renameSql)
                        .setProperty(SqlKey.name, dialect.quote(schema))
                        .setProperty(SqlKey.new_name, dialect.quote(newSchema)));
    }

    public StatementList dropChange(SyncRow syncRow, Schema schema) {
        return new StatementList(dialect,
                new SqlStatement(syncRow, dropSql)
                        .setProperty(SqlKey.name, dialect.quote(schema)));
    }

    /**
     * The setters return this so a dialect can chain them. Passing null makes the matching has*
     * method report the operation as unsupported.
     */
    public SchemaDdl setCreateSql(String createSql) {
        this.createSql = createSql;
        return this;
    }

    public SchemaDdl setRenameSql(String renameSql) {
        this.renameSql = renameSql;
        return this;
    }

    public SchemaDdl setDropSql(String dropSql) {
        this.dropSql = dropSql;
        return this;
    }
}
