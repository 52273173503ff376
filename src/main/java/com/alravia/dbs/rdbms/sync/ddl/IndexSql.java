/*
 * Builds create, rename and drop index statements for the sync, each wrapped in a StatementList
 * for the dialect. By default the create and drop templates are set and the rename template is
 * null, so renaming works only after a dialect supplies one. The builders set some properties that
 * the default templates never mention, such as schema and suffix, so a dialect template can
 * reference them. Table names are quoted by the dialect, while the column list goes through a
 * single quote call.
 */
package com.alravia.dbs.rdbms.sync.ddl;

import com.alravia.dbs.layout.model.Index;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.sync.actions.SqlStatement;
import com.alravia.dbs.rdbms.sync.actions.StatementList;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncRow;

/**
 * Index DDL templates; a rename template is absent unless a dialect sets one.
 */
public class IndexSql implements SqlScript {
    
    /**
     * The dialect quotes table, schema and column names and is handed to every StatementList built
     * here.
     */
    private final DatabaseDialect database;
    private String createIndexStatement;
    private String renameIndexStatement;
    private String dropIndexStatement;

    public IndexSql(DatabaseDialect exporter){
        this.database = exporter;
        // The columns marker receives the dialect-quoted column list; the index name is not
        // quoted.
        createIndexStatement = "CREATE INDEX "+SqlKey.name+" ON "+SqlKey.table+" ( "+SqlKey.columns+" )";
        renameIndexStatement = null;
        // The default drop names both the index and its table.
        dropIndexStatement = "DROP INDEX "+SqlKey.name+" ON "+SqlKey.table;
    }

    /**
     * Each has* method reports only whether the matching template is non-null.
     */
    public boolean         hasCreateIndexStatement() {
        return createIndexStatement != null;
    }

    public boolean         hasRenameIndexStatement() {
        return renameIndexStatement != null;
    }

    public boolean         hasDropIndexStatement() {
        return dropIndexStatement != null;
    }

    /**
     * Index names are passed unquoted, unlike table and column names.
     */
    public StatementList renameIndex(SyncRow sr, Index oldIndex, final Index idx){
        // Schema and table are taken from the old index only, and renameIndexStatement must be set
        // first, since it starts null.
        return new StatementList(database, new SqlStatement(sr, renameIndexStatement)
            .setProperty(SqlKey.schema, database.quote(oldIndex.getTable().getSchema()))
            .setProperty(SqlKey.table, database.quote(oldIndex.getTable()))
            .setProperty(SqlKey.name, oldIndex.getName())
            .setProperty(SqlKey.new_name, idx.getName())
        );  
    }

    /**
     * The suffix property is set even though the default template has no suffix marker; a dialect
     * template may use it.
     */
    public StatementList buildCreateIndex(SyncRow sr, Index index){
        // The whole column list is quoted in one call rather than column by column.
        return new StatementList(database, new SqlStatement(sr, createIndexStatement)
            .setProperty(SqlKey.table, database.quote(index.getTable()))
            .setProperty(SqlKey.name, index.getName())
            .setProperty(SqlKey.columns, database.quote(index.getColumns()))
            .setProperty(SqlKey.suffix, index.getStorage())
        );
    }

    /**
     * Schema is supplied for dialects whose drop template names the schema instead of the table.
     */
    public StatementList dropIndex(SyncRow sr, Index index) {
        // Schema, table and name are all set, so a dialect template may use any of them.
        return new StatementList(database, new SqlStatement(sr, dropIndexStatement)
            .setProperty(SqlKey.schema, database.quote(index.getTable().getSchema()))
            .setProperty(SqlKey.table, database.quote(index.getTable()))
            .setProperty(SqlKey.name, index.getName())
        );   
    }


    /**
     * The setters return this so a dialect can chain its template overrides.
     */
    public IndexSql setCreateIndexStatement(final String createIndexStatement) {
        this.createIndexStatement = createIndexStatement;
        return this;
    }

    /**
     * Setting a non-null template here makes hasRenameIndexStatement true and renameIndex usable.
     */
    public IndexSql setRenameIndexStatement(final String renameIndexStatement) {
        this.renameIndexStatement = renameIndexStatement;
        return this;
    }

    /**
     * Passing null makes hasDropIndexStatement report dropping as unsupported.
     */
    public IndexSql setDropIndexStatement(final String dropIndexStatement) {
        this.dropIndexStatement = dropIndexStatement;
        return this;
    }
}
