package com.alravia.dbs.rdbms.compatibility.scenarios;

import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.layout.model.Constraint;
import com.alravia.dbs.layout.model.Index;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.connect.config.ConnectionSession;
import com.alravia.dbs.rdbms.sync.compare.tree.DirectedSync;

/**
 * Checks compatibility for creating, changing and dropping check constraints
 */
public class ConstraintCheck {

    final DatabaseDialect database;
    private final Schema schema;
    private final ConnectionSession connection;
    private final TableLayout table;
    private Column columnAmount;

    /**
     * Runs the whole constraint scenario on construction in the order written; each step expects
     * the table and constraint as the step before left them.
     */
    public ConstraintCheck(Schema schema, ConnectionSession connection) {
        this.schema = schema;
        this.connection = connection;
        this.table = new TableLayout(schema, "ConstraintTest");
        database = schema.project.getDbType();
        dropTableSafely();
        createTable();
        Constraint constraint = createConstraint();
        Constraint changed = changeConstraint(constraint);
        new DirectedSync(table, changed, null, false).syncRight(connection);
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
        columnAmount = table.addColumn("Amount", database.getIntegerType());
        Index primaryKey = table.addPrimaryKey("Pk_ConstraintTest");
        primaryKey.addColumn(columnId);
        new DirectedSync(schema, null, table, false).syncRight(connection);
    }

    private Constraint createConstraint() {
        Constraint constraint = new Constraint(table, "Chk_ConstraintTest");
        constraint.setText(columnAmount.getDisplayName() + " > 0");
        new DirectedSync(table, null, constraint, false).syncRight(connection);
        return constraint;
    }

    /**
     * Changes the check text; a constraint that differs is dropped and created again.
     */
    private Constraint changeConstraint(Constraint constraint) {
        Constraint changed = new Constraint(table, "Chk_ConstraintTest");
        changed.setText(columnAmount.getDisplayName() + " >= 0");
        new DirectedSync(table, constraint, changed, false).syncRight(connection);
        return changed;
    }
}
