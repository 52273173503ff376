/*
 * Produces SQL to create, rename, comment on and drop a table, from templates that the constructor
 * sets and the chainable setters replace. Creation puts the columns and the inline primary-key,
 * unique and selected foreign-key clauses into one CREATE TABLE statement. It then adds separate
 * statements for constraints, normal indexes and comments, taking each part from the other DDL
 * builders that the dialect provides.
 */
package com.alravia.dbs.rdbms.sync.ddl;

import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.layout.model.Constraint;
import com.alravia.dbs.layout.model.ForeignKey;
import com.alravia.dbs.layout.model.IndexType;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncRow;
import com.alravia.dbs.rdbms.sync.actions.SqlStatement;
import com.alravia.dbs.rdbms.sync.actions.StatementList;
import com.alravia.dbs.sql.ui.IdentifierChars;

import java.util.List;

public class TableDdl implements SqlScript {

    protected final DatabaseDialect dialect;

    protected String createSql;

    protected String renameSql;
    protected String dropSql;
    protected String commentSql;

    public TableDdl(final DatabaseDialect dialect) {
        this.dialect = dialect;
        this.createSql = "CREATE TABLE " + SqlKey.table + " ( " + SqlKey.body + " ) ";
        this.renameSql = "ALTER TABLE " + SqlKey.table + " RENAME TO " + SqlKey.new_name;
        // The template puts the comment text inside single quotes, which is why commentChange
        // escapes the description before filling it in.
        this.commentSql = "COMMENT ON TABLE " + SqlKey.table + " IS '" + SqlKey.comment + "'";
        this.dropSql = "DROP TABLE " + SqlKey.name;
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

    public boolean hasCommentSql() {
        return commentSql != null;
    }

    /**
     * When selectedForeignKeys is null, no foreign key is written into the table body.
     */
    public StatementList createChange(SyncRow syncRow, TableLayout table, List selectedForeignKeys) {
        StatementList list = new StatementList(dialect);

        StringBuilder createBody = new StringBuilder();
        // Once something has been written, each later entry is preceded by ",\n". With two columns
        // a and b and a primary key, the body is "\n\ta,\n\tb,\n\tCONSTRAINT ...\n".
        boolean bodyHasRecord = false;
        for (Column column : table.getColumns()) {
            //noinspection StringBufferReplaceableByString
            createBody.append(bodyHasRecord ? ",\n" : "\n");
            createBody.append("\t").append(dialect.columnDdl().buildColumnDefinition(column, true));
            bodyHasRecord = true;
        }
        // Only PRIMARY_KEY and UNIQUE indexes go into the body; NORMAL indexes are created later
        // as separate statements.
        for (var idx : table.getIndexes()) {
            switch (idx.getType()) {
                case PRIMARY_KEY -> {
                    if (bodyHasRecord) createBody.append(",\n");
                    createBody.append("\t").append(dialect.primaryKeyDdl().toInlineSql(idx));
                    bodyHasRecord = true;
                }
                case UNIQUE -> {
                    if (bodyHasRecord) createBody.append(",\n");
                    createBody.append("\t").append(dialect.uniqueDdl().toInlineSql(syncRow, idx));
                    bodyHasRecord = true;
                }
            }
        }
        for (ForeignKey foreignKey : table.getForeignKeys()) {
            // Foreign keys only are created with the table if this external object is selected
            if (dialect.foreignKeyDdl().hasForeignKeyClause() && (selectedForeignKeys != null && selectedForeignKeys.contains(foreignKey))) {
                if (bodyHasRecord) createBody.append(",\n");
                createBody.append("\t").append(dialect.foreignKeyDdl().buildForeignKeyClause(foreignKey));
                bodyHasRecord = true;
            }
        }
        // This final newline puts the closing parenthesis of the default template on its own line.
        createBody.append("\n");

        list.addStatement(
                new SqlStatement(syncRow, createSql)
                        .setProperty(SqlKey.table, dialect.quote(table))
                        .setProperty(SqlKey.body, createBody.toString())
                        .setProperty(SqlKey.suffix, table.getStorage()));

        // Constraints and normal indexes are added after the CREATE statement because they refer
        // to the new table.
        for (Constraint con : table.constraints) {
            list.addAll(dialect.constraintDdl().buildAddConstraint(syncRow, con));
        }
        for (var index : table.getIndexes()) {
            if (index.getType() == IndexType.NORMAL) {
                list.addAll(dialect.indexDdl().buildCreateIndex(syncRow, index));
            }
        }
        // These checks use the dialect's tableDdl and columnDdl rather than this instance. A
        // comment statement is added only when a description is set.
        if (table.getDescription() != null && dialect.tableDdl().hasCommentSql()) {
            list.addStatement(dialect.tableDdl().commentChange(syncRow, table));
        }
        for (Column col : table.getColumns()) {
            if (col.getDescription() != null && dialect.columnDdl().hasCommentColumnStatement()) {
                list.addStatement(dialect.columnDdl().buildCommentColumn(syncRow, col));
            }
        }
        return list;
    }

    /**
     * Sets both new_table (the quoted table model) and new_name (the quoted bare name), so a
     * template can use whichever its syntax needs; the default uses new_name.
     */
    public StatementList renameChange(SyncRow syncRow, TableLayout table, TableLayout newTable) {
        return new StatementList(dialect,
                new SqlStatement(syncRow, renameSql)
                        .setProperty(SqlKey.table, dialect.quote(table))
                        .setProperty(SqlKey.new_table, dialect.quote(newTable))
                        .setProperty(SqlKey.new_name, dialect.quote(newTable.getName())));
    }

    public SqlStatement commentChange(SyncRow syncRow, TableLayout table) {
        return new SqlStatement(syncRow, commentSql)
                .setProperty(SqlKey.table, dialect.quote(table))
                .setProperty(SqlKey.comment, IdentifierChars.escape(table.getDescription()));

    }

    /**
     * The default drop template uses "{name}" rather than "{table}", so the quoted table is stored
     * under name.
     */
    public StatementList dropChange(SyncRow syncRow, TableLayout table) {
        return new StatementList(dialect,
                new SqlStatement(syncRow, dropSql)
                        .setProperty(SqlKey.name, dialect.quote(table)));

    }

    public TableDdl setCreateSql(String createSql) {
        this.createSql = createSql;
        return this;
    }

    public TableDdl setRenameSql(String renameSql) {
        this.renameSql = renameSql;
        return this;
    }

    public TableDdl setDropSql(String dropSql) {
        this.dropSql = dropSql;
        return this;
    }

    public TableDdl setCommentSql(String commentSql) {
        this.commentSql = commentSql;
        return this;
    }
}
