package com.alravia.dbs.rdbms.reverseEngineer.schema;

import com.alravia.dbs.deadlock.Watchdog;
import com.alravia.dbs.layout.model.Constraint;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.rdbms.connect.config.ConnectionSession;
import com.alravia.dbs.rdbms.connect.config.ProgressMonitor;
import com.alravia.dbs.rdbms.connect.config.ResultSetWrapper;
import com.alravia.dbs.rdbms.connect.config.SqlQuery;

/**
 * Loads the check constraints of a schema with a dialect's catalog query.
 */
public class ConstraintReader {

    /**
     * The query returns one row per constraint: table name, constraint name and the check text.
     * Rows of tables the schema does not hold are skipped; a constraint already in the model gets
     * the text read now.
     */
    public static void readConstraints(ProgressMonitor monitor, ConnectionSession connection, Schema schema, SqlQuery query) {
        Watchdog.startWatch("list check constraints for schema " + schema);
        ResultSetWrapper resultSetWrapper = connection.executeQuery(query);
        try {
            while (resultSetWrapper.next() && !monitor.isCancelled()) {
                final TableLayout table = schema.findTable(resultSetWrapper.getString(1));
                final String name = resultSetWrapper.getString(2);
                if (table != null && name != null) {
                    monitor.setMessage("Constraint " + name);
                    Constraint constraint = table.constraints.getByName(name);
                    if (constraint == null) {
                        constraint = table.addConstraint(name);
                    }
                    constraint.setText(resultSetWrapper.getString(3));
                }
            }
        } finally {
            resultSetWrapper.close();
        }
        Watchdog.stopWatch();
    }
}
