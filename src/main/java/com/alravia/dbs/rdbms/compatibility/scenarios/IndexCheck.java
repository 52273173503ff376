package com.alravia.dbs.rdbms.compatibility.scenarios;

import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.layout.model.Index;
import com.alravia.dbs.layout.model.IndexType;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.connect.config.ConnectionSession;
import com.alravia.dbs.rdbms.sync.compare.tree.DirectedSync;

/**
 * Checks compatibility for creating, changing and dropping indexes and unique keys
 */
public class IndexCheck {

    final DatabaseDialect database;
    private final Schema schema;
    private final ConnectionSession connection;
    private final TableLayout table;
    private Column columnName;
    private Column columnCode;

    /**
     * Runs the whole index scenario on construction in the order written; each step expects the
     * table and indexes as the step before left them.
     */
    public IndexCheck(Schema schema, ConnectionSession connection) {
        this.schema = schema;
        this.connection = connection;
        this.table = new TableLayout(schema, "IndexTest");
        database = schema.project.getDbType();
        dropTableSafely();
        createTable();
        Index index = createIndex();
        Index changed = changeIndex(index);
        new DirectedSync(table, changed, null, false).syncRight(connection);
        Index unique = createUniqueKey();
        new DirectedSync(table, unique, null, false).syncRight(connection);
        new DirectedSync(schema, table, null, false).syncRight(connection);
    }

    /**
     * Clears a table left from an earlier run; it may be absent, so a failure is only logged.
     */
    private void dropTableSafely() {
        try {
            new DirectedSync(schema, table, null, false).syncRight(connection);
        } catch (Exception e) {
            connection.log(e.toString());
        }
    }

    private void createTable() {
        Column columnId = table.addColumn("Id", database.getIntegerType());
        columnName = table.addSizedColumn("Name", database.getVarcharType(), 100);
        columnCode = table.addSizedColumn("Code", database.getVarcharType(), 20);
        Index primaryKey = table.addPrimaryKey("Pk_IndexTest");
        primaryKey.addColumn(columnId);
        new DirectedSync(schema, null, table, false).syncRight(connection);
    }

    private Index createIndex() {
        Index index = new Index(table, "Idx_IndexTest");
        index.setType(IndexType.NORMAL);
        index.addColumn(columnName);
        new DirectedSync(table, null, index, false).syncRight(connection);
        return index;
    }

    /**
     * Adds a second column to the index; an index that differs is dropped and created again.
     */
    private Index changeIndex(Index index) {
        Index changed = new Index(table, "Idx_IndexTest");
        changed.setType(IndexType.NORMAL);
        changed.addColumn(columnName);
        changed.addColumn(columnCode);
        new DirectedSync(table, index, changed, false).syncRight(connection);
        return changed;
    }

    private Index createUniqueKey() {
        Index unique = new Index(table, "Unq_IndexTest");
        unique.setType(IndexType.UNIQUE);
        unique.addColumn(columnCode);
        new DirectedSync(table, null, unique, false).syncRight(connection);
        return unique;
    }
}
