/*
 * Builds view create and drop statements by filling the quoted view name and the view's script
 * into string templates. Each result is one SqlStatement wrapped in a StatementList for the
 * dialect.
 */
package com.alravia.dbs.rdbms.sync.ddl;

import com.alravia.dbs.layout.model.ViewLayout;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncRow;
import com.alravia.dbs.rdbms.sync.actions.SqlStatement;
import com.alravia.dbs.rdbms.sync.actions.StatementList;

/**
 * Holds the default view templates; a dialect may replace or null them through the setters.
 */
public class ViewDdl implements SqlScript {

    private final DatabaseDialect dialect;

    private String createSql;

    private String dropSql;

    public ViewDdl(final DatabaseDialect dialect) {
        this.dialect = dialect;
        // The view text follows AS as given and is not quoted through the dialect, unlike the
        // name, so it must already be a complete query; a script of SELECT 1 gives CREATE VIEW,
        // the quoted name, AS SELECT 1.
        this.createSql = "CREATE VIEW " + SqlKey.name + " AS " + SqlKey.text;
        this.dropSql = "DROP VIEW " + SqlKey.name;
    }

    public boolean hasCreateSql() {
        return createSql != null;
    }

    public boolean hasDropSql() {
        return dropSql != null;
    }

    public StatementList createChange(SyncRow syncRow, ViewLayout view) {
        return new StatementList(dialect,
                new SqlStatement(syncRow, createSql)
                        .setProperty(SqlKey.name, dialect.quote(view))
                        .setProperty(SqlKey.text, "" + view.getScript()));
    }

    /**
     * Only the name is set here, so a dialect drop template that adds other markers gets no value
     * for them.
     */
    public StatementList dropChange(SyncRow syncRow, ViewLayout view) {
        return new StatementList(dialect,
                new SqlStatement(syncRow, dropSql)
                        .setProperty(SqlKey.name, dialect.quote(view)));
    }

    public ViewDdl setCreateSql(String createSql) {
        this.createSql = createSql;
        return this;
    }

    public ViewDdl setDropSql(String dropSql) {
        this.dropSql = dropSql;
        return this;
    }
}
