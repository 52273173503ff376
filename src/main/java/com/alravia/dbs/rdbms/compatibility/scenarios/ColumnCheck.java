package com.alravia.dbs.rdbms.compatibility.scenarios;

import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.layout.model.Index;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.connect.config.ConnectionSession;
import com.alravia.dbs.rdbms.sync.compare.tree.DirectedSync;

/**
 * Checks compatibility for adding, changing and dropping columns
 */
public class ColumnCheck {

    final DatabaseDialect database;
    private final Schema schema;
    private final ConnectionSession connection;
    private final TableLayout table;

    /**
     * Runs the whole column scenario on construction in the order written; each step expects the
     * table as the step before left it.
     */
    public ColumnCheck(Schema schema, ConnectionSession connection) {
        this.schema = schema;
        this.connection = connection;
        this.table = new TableLayout(schema, "ColumnTest");
        database = schema.project.getDbType();
        dropTableSafely();
        createTable();
        Column name = addColumn();
        Column widened = changeColumn(name);
        // The column is dropped as it is now in the database, widened.
        new DirectedSync(table, widened, null, false).syncRight(connection);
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
        Index primaryKey = table.addPrimaryKey("Pk_ColumnTest");
        primaryKey.addColumn(columnId);
        new DirectedSync(schema, null, table, false).syncRight(connection);
    }

    private Column addColumn() {
        Column name = table.addSizedColumn("Name", database.getVarcharType(), 100);
        new DirectedSync(table, null, name, false).syncRight(connection);
        return name;
    }

    /**
     * Widens the column from 100 to 200 characters.
     */
    private Column changeColumn(Column name) {
        Column widened = new Column(table, "Name", database.getVarcharType());
        widened.setLength(200);
        new DirectedSync(table, name, widened, false).syncRight(connection);
        return widened;
    }
}
