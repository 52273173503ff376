/*
 * Builds DROP statements for database objects, each wrapped in a StatementList with the dialect.
 * The default template is filled with the object type and the quoted name, and a dialect may
 * replace it through setDropStatement.
 */
package com.alravia.dbs.rdbms.sync.ddl;

import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.sync.actions.SqlStatement;
import com.alravia.dbs.rdbms.sync.actions.StatementList;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncRow;
import com.alravia.dbs.sql.statement.DbObjectNode;

public class DropSql implements SqlScript {

    private final DatabaseDialect database;
    private String dropStatement;

    public DropSql(DatabaseDialect database) {
        this.database = database;
        this.dropStatement = "DROP " + SqlKey.type + " " + SqlKey.name;
    }

    public boolean hasDropStatement(){
        return dropStatement!=null;
    }

    /**
     * Uses the node's label itself as the whole statement text, with no template and no quoting.
     */
    public StatementList buildDropByName(SyncRow sr, final DbObjectNode dbNode){
        return new StatementList(database, new SqlStatement(sr, dbNode.getLabel()));
    }

    /**
     * Fills the type marker with the node's object type and the name marker with the node quoted
     * by the dialect.
     */
    public StatementList buildDropStatement(SyncRow sr, final DbObjectNode dbNode){
        return new StatementList(database, new SqlStatement(sr, dropStatement)
                .setProperty(SqlKey.type, dbNode.getObjectType())
                .setProperty(SqlKey.name, database.quote(dbNode))
        );
    }

    public DropSql setDropStatement(final String dropStatement) {
        this.dropStatement = dropStatement;
        return this;
    }
}
