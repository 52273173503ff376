/*
 * Exercises table creation with a foreign key, then a table rename and a table drop inside one
 * schema, with every step run from the constructor. Master is built and synced before Slave
 * because Slave's foreign key references Master's Id column. Rename support decides both whether
 * Master is renamed and which name the final drop targets, so syncRenamedMaster and dropTables
 * must test the same condition. Only the initial cleanup logs and swallows failures; later steps
 * let exceptions escape.
 */
package com.alravia.dbs.rdbms.compatibility.scenarios;

import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.layout.model.ForeignKey;
import com.alravia.dbs.layout.model.Index;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.connect.config.ConnectionSession;
import com.alravia.dbs.rdbms.sync.compare.tree.DirectedSync;

/**
 * Checks compatibility for table rename and foreign keys
 */
public class TableRelationCheck {

    final DatabaseDialect database;
    private final Schema schema;
    private final ConnectionSession connection;
    private final TableLayout masterTable;
    private final TableLayout slaveTable;
    private final TableLayout masterRenamedTable;

    public TableRelationCheck(Schema schema, ConnectionSession connection) {
        this.schema = schema;
        this.connection = connection;
        this.masterTable = new TableLayout(schema, "Master");
        this.masterRenamedTable = new TableLayout(schema, "MasterRenamed");
        this.slaveTable = new TableLayout(schema, "Slave");
        // Assigned before any step runs because createTables and dropTables read column types and
        // rename support from it.
        database = schema.project.getDbType();
        // Cleanup tries all three names so creation does not collide with tables left under either
        // Master name.
        dropTablesSafely();
        createTables();
        syncRenamedMaster();
        dropTables();
    }

    private void createTables() {
        // create Master table
        masterTable.setDescription("Some comment");

        Column masterColumnId = masterTable.addColumn("Id", database.getIntegerType());
        masterColumnId.setMandatory(true);
        masterColumnId.setAutoIncrement(true);

        Column masterColumnName = masterTable.addSizedColumn("Name", database.getVarcharType(), 100);
        masterColumnName.setMandatory(true);

        Index masterPrimaryKey = masterTable.addPrimaryKey("Pk_Master");
        masterPrimaryKey.addColumn(masterColumnId);

        // Master is synced on its own first so that it exists when Slave's foreign key is created.
        new DirectedSync(schema, null, masterTable, false).syncRight(connection);

        // create Slave table
        Column slaveColumnId = slaveTable.addColumn("Id", database.getIntegerType());
        slaveColumnId.setMandatory(true);
        slaveColumnId.setAutoIncrement(true);

        Column slaveColumnName = slaveTable.addSizedColumn("Name", database.getVarcharType(), 120);
        slaveColumnName.setMandatory(true);

        Index slavePrimaryKey = slaveTable.addPrimaryKey("Pk_Slave");
        slavePrimaryKey.addColumn(slaveColumnId);

        ForeignKey slaveRel = slaveTable.addForeignKey("Fk_SlaveMaster");
        // Pairs Slave.Id with Master.Id, so each Slave Id must match an existing Master Id.
        slaveRel.addColumnPair(slaveColumnId, masterColumnId);

        new DirectedSync(schema, null, slaveTable, false).syncRight(connection);

    }

    private void syncRenamedMaster(){
        // When table rename is unsupported, Master keeps its name and the later drop acts on
        // Master instead of MasterRenamed.
        if (schema.project.getDbType().tableDdl().hasRenameSql()) {
            new DirectedSync(schema, masterTable, masterRenamedTable, true).syncRight(connection);
        }
    }

    private void dropTables() {
        new DirectedSync(schema, slaveTable, null, false).syncRight(connection);
        // Slave goes first because its foreign key depends on Master; the Master drop uses the
        // renamed layout only when the rename above ran.
        new DirectedSync(schema, database.tableDdl().hasRenameSql() ? masterRenamedTable : masterTable, null, false).syncRight(connection);
    }

    private void dropTablesSafely() {
        try {
            // Slave is dropped before either Master name so its foreign key does not block the
            // drop, and each attempt has its own try so one missing table does not skip the rest.
            new DirectedSync(schema, slaveTable, null, false).syncRight(connection);
        } catch (Exception e) {
            connection.log(e.toString());
        }
        try {
            new DirectedSync(schema, masterTable, null, false).syncRight(connection);
        } catch (Exception e) {
            connection.log(e.toString());
        }
        try {
            new DirectedSync(schema, masterRenamedTable, null, false).syncRight(connection);
        } catch (Exception e) {
            connection.log(e.toString());
        }
    }

}
