/*
 * Reverse-engineers database schemas into the project model through the connection's dialect, and
 * lists table and view names from JDBC metadata. reverseSchemas makes three passes over the
 * project's schemas that the node set relates to. The first pass imports columns, indexes and
 * constraints, the second imports foreign keys, and the third imports views, triggers, functions,
 * procedures and additions. Each step after column import checks for cancellation and catches its
 * own failure, logging it and reporting it on the connection so the remaining steps still run.
 * listTablesAndViews creates or updates table and view entries in one schema by name.
 */
package com.alravia.dbs.rdbms.reverseEngineer.schema;

import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.deadlock.Watchdog;
import com.alravia.dbs.diagram.model.NodeSet;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.layout.model.TableType;
import com.alravia.dbs.layout.model.ViewLayout;
import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.connect.config.ConnectionSession;
import com.alravia.dbs.rdbms.connect.config.ProgressMonitor;
import com.alravia.dbs.sql.ui.IdentifierChars;
import lombok.SneakyThrows;

import java.sql.ResultSet;

public class SchemaReverser {

    /**
     * Schemas not related to the node set are skipped in every pass. A cancellation returns at
     * once, so the closing project refresh happens only when all passes finish.
     */
    public static void reverseSchemas(Project project, NodeSet nodeSet, ConnectionSession connection, ProgressMonitor monitor) {

        DatabaseDialect dialect = connection.getDialect();

        // A cancellation requested before the import starts returns before the connection's
        // auto-commit setting is changed.
        if (monitor.isCancelled()) return;

        connection.setAutoCommit(false);

        for (Schema schema : project.schemes) {
            if (nodeSet.isRelated(schema)) {
                monitor.setMessage("Columns of schema " + schema);
                // Unlike the later steps, column import is not wrapped in try/catch. An exception
                // here leaves the method, skipping every later step and the refresh.
                dialect.importColumns(connection, schema, nodeSet, monitor);
                monitor.setMessage("Indexes of schema " + schema);
                if (monitor.isCancelled()) return;
                try {
                    dialect.importIndexes(connection, schema, nodeSet, monitor);
                } catch (Exception ex) {
                    Logger.logErrorWithThrowable("Error by index reverse engineer", ex);
                    connection.reportError(ex);
                }
                monitor.setMessage("Constraints of schema " + schema);
                if (monitor.isCancelled()) return;
                try {
                    dialect.importConstraints(connection, schema, nodeSet, monitor);
                } catch (Exception ex) {
                    Logger.logErrorWithThrowable("Error by index constraints engineer", ex);
                    connection.reportError(ex);
                }
            }
        }

        // Foreign keys get a pass of their own, so no foreign key is imported until columns,
        // indexes and constraints of all related schemas are done.
        for (Schema schema : project.schemes) {
            if (nodeSet.isRelated(schema)) {
                monitor.setMessage("Foreign keys of schema " + schema);
                if (monitor.isCancelled()) return;
                try {
                    dialect.importForeignKeys(connection, schema, nodeSet, monitor);
                } catch (Exception ex) {
                    Logger.logErrorWithThrowable("Error by foreign key reverse engineer", ex);
                    connection.reportError(ex);
                }
            }
        }

        for (Schema schema : project.schemes) {
            if (nodeSet.isRelated(schema)) {
                monitor.setMessage("Views of schema " + schema);
                if (monitor.isCancelled()) return;
                try {
                    dialect.importViews(connection, schema, nodeSet, monitor);
                } catch (Exception ex) {
                    Logger.logErrorWithThrowable("Error by view reverse engineer", ex);
                    connection.reportError(ex);
                }
                monitor.setMessage("Triggers of schema " + schema);
                if (monitor.isCancelled()) return;
                try {
                    dialect.importTriggers(connection, schema, nodeSet, monitor);
                } catch (Exception ex) {
                    Logger.logErrorWithThrowable("Error by trigger reverse engineer", ex);
                    connection.reportError(ex);
                }
                monitor.setMessage("Functions of schema " + schema);
                if (monitor.isCancelled()) return;
                try {
                    dialect.importFunctions(connection, schema, nodeSet, monitor);
                } catch (Exception ex) {
                    Logger.logErrorWithThrowable("Error by function reverse engineer", ex);
                    connection.reportError(ex);
                }
                monitor.setMessage("Procedures of schema " + schema);
                if (monitor.isCancelled()) return;
                try {
                    dialect.importProcedures(connection, schema, nodeSet, monitor);
                } catch (Exception ex) {
                    Logger.logErrorWithThrowable("Error by procedure reverse engineer", ex);
                    connection.reportError(ex);
                }
                monitor.setMessage("Additions of schema " + schema);
                if (monitor.isCancelled()) return;
                try {
                    // This is the only step that is not given the node set, so it is not limited
                    // to related nodes.
                    dialect.importAdditions(connection, schema, monitor);
                } catch (Exception ex) {
                    Logger.logErrorWithThrowable("Error by additions reverse engineer", ex);
                    connection.reportError(ex);
                }
            }
        }
        project.refresh();
    }


    @SneakyThrows
    public static void listTablesAndViews(ConnectionSession connection, Schema schema) {
        Watchdog.startWatch("list tables and view names for schema " + schema);
        ResultSet rsTables = connection.getMetaData().getTables(schema.getCatalog(), schema.getSchemaName(), null, new String[]{"TABLE", "VIEW"});
        while (rsTables.next()) {
            String name = rsTables.getString(3);
            // Rows with a null name, or a name beginning with "BIN$", create no entry.
            if (name == null || name.startsWith("BIN$")) {
                continue;
            }
            // The type is compared ignoring case. Every other type goes to the table branch, where
            // TableType.parseType turns the type text into the table's type.
            if ("VIEW".equalsIgnoreCase(rsTables.getString(4))) {
                ViewLayout view = schema.getOrCreateView(name);
                view.setDescription(IdentifierChars.normalizeText(rsTables.getString(5)));
            } else {
                TableLayout table = schema.getOrCreateTable(name);
                table.setType(TableType.parseType(rsTables.getString(4)));
                table.setDescription(IdentifierChars.normalizeText(rsTables.getString(5)));
            }
        }
        rsTables.close();
        Watchdog.stopWatch();
    }


}
