/*
 * Reads view definitions and view columns into the schema model. importViews runs a
 * caller-supplied query whose rows hold a view name and its definition, and stores each definition
 * on a matching related view. It then fills in columns for related views that still have none.
 * importViewColumns reads columns from JDBC metadata. If there are still none, it deduces them
 * from an empty SELECT on the view, guarded by a timer that cancels the connection. A static flag,
 * set after a slow failure, turns that fallback off for all later calls. readViewColumns takes
 * columns from the result metadata of the view's own script.
 */
package com.alravia.dbs.rdbms.reverseEngineer.schema;

import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.deadlock.Watchdog;
import com.alravia.dbs.diagram.model.NodeSet;
import com.alravia.dbs.diagram.util.common.StreamReader;
import com.alravia.dbs.diagram.util.common.TextUtils;
import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.layout.model.ViewLayout;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.connect.config.ConnectionSession;
import com.alravia.dbs.rdbms.connect.config.ProgressMonitor;
import com.alravia.dbs.rdbms.connect.config.ResultSetWrapper;
import com.alravia.dbs.rdbms.connect.config.SqlQuery;
import com.alravia.dbs.sql.ui.IdentifierChars;
import lombok.SneakyThrows;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Timer;

public class ViewImporter {

    /**
     * Used both as the timer delay before the deducing query is cancelled and as the elapsed-time
     * threshold for setting deduceTooSlow.
     */
    public static final int timeoutMillis = 4000;

    /**
     * Static, so it is shared by all instances and calls. Nothing shown resets it once it is true,
     * so after one slow failure no later view gets the SELECT fallback.
     */
    private static boolean deduceTooSlow = false;


    public void importViews(ProgressMonitor monitor, ConnectionSession connection, Schema schema, NodeSet nodeSet, SqlQuery query) throws IOException, SQLException {
        Watchdog.startWatch("extract views for schema " + schema);

        // Result column 1 is the view name and column 2 is its definition, either as a Clob or as
        // a value turned into text.
        ResultSetWrapper rs = connection.executeQuery(query);
        // The views read by this query; a script from an earlier import is replaced, not extended.
        Set<ViewLayout> readViews = new HashSet<>();
        while (rs.next()) {
            String viewName = rs.getString(1);
            if (viewName != null) {
                // Only views already in the schema are updated; rows naming an unknown view are
                // ignored.
                ViewLayout view = schema.findView(viewName);
                if (view != null) {
                    if (nodeSet.isRelated(view)) {
                        Object value = rs.getObject(2);
                        String def;
                        if (value instanceof Clob) {
                            // Clob definitions are read through their ASCII stream, with 100000
                            // passed to StreamReader as the limit.
                            def = StreamReader.readString(((Clob) value).getAsciiStream(), 100000);
                        } else {
                            def = String.valueOf(value);
                        }
                        if (def != null) {
                            String earlierScript = view.getScript();
                            // add returns false for a view already seen in this run, and only then
                            // is the new piece appended. For rows (V, "a") and (V, "b"), the first
                            // row replaces V's old script with "a" and the second makes it "a\nb".
                            if (!readViews.add(view) && TextUtils.isNotBlank(earlierScript)) {
                                def = earlierScript + "\n" + def;
                            }
                            view.setScript(def);
                        }
                    }
                }
            }
        }
        rs.close();

        // Covers every related view of the schema, not only those returned by the query. Views
        // that already have columns are left alone.
        for (ViewLayout view : schema.views) {
            if (nodeSet.isRelated(view)) {
                if (view.getColumns().isEmpty()) {
                    monitor.setMessage("View " + connection.getDialect().quote(view));
                    ViewImporter.importViewColumns(monitor, connection, view);
                    monitor.complete();
                }
            }
        }

        Watchdog.stopWatch();
    }

    /**
     * Column types are resolved with the project's dialect, while quoting uses the connection's
     * dialect.
     */
    public static void importViewColumns(ProgressMonitor monitor, ConnectionSession connection, ViewLayout view) {

        DatabaseDialect dialect = view.getSchema().project.getDbType();

        Watchdog.startWatch("import view " + view.getName() + " columns");
        try {
            Schema schema = view.getSchema();
            // Standard getColumns result columns are used: 4 is the column name, 5 the SQL type
            // code, 6 the type name, 7 the size, 9 the decimal digits and 12 the remarks. The loop
            // stops early on cancellation.
            ResultSet columnsRs = connection.getMetaData().getColumns(schema.getCatalog(), schema.getSchemaName(), view.getDbName(), null);
            while (columnsRs.next() && !monitor.isCancelled()) {
                Column column = view.findColumn(columnsRs.getString(4));
                // An existing column keeps its type, but length, precision and description are
                // overwritten on every row.
                if (column == null) {
                    column = view.addColumn(columnsRs.getString(4));
                    column.setType(
                            dialect.resolveType(
                                    columnsRs.getInt(5),  // from SQLType, example Types.VARCHAR
                                    columnsRs.getString(6))
                    );
                }
                column.setLength(columnsRs.getInt(7));
                column.setPrecision(columnsRs.getInt(9));
                column.setDescription(IdentifierChars.normalizeText(columnsRs.getString(12)));
            }
            columnsRs.close();
        } catch (Exception ex) {
            Logger.logErrorThrowable(ex);
            connection.reportError(ex);
        }
        Watchdog.stopWatch();

        // The fallback runs only when metadata produced no columns and no earlier attempt failed
        // slowly.
        if (!deduceTooSlow) {
            if (view.getColumns().isEmpty()) {
                long time = System.currentTimeMillis();
                // cancels the query below if it runs too long
                Timer timeout = new Timer(timeoutMillis, new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        Logger.logError("SYNC: deduce view columns canceled");
                        connection.cancel();
                    }
                });
                timeout.setRepeats(false);
                timeout.start();

                Watchdog.startWatch("deducing view " + view.getName() + " columns ");
                try {
                    // returns no rows, only the result metadata is read
                    ResultSet rs = connection.executeRaw("SELECT * FROM " + connection.getDialect().quote(view) + " WHERE 0=1 ");
                    ResultSetMetaData rsMeta = rs.getMetaData();
                    int cols = rsMeta.getColumnCount();
                    if (view.getColumns().isEmpty()) {
                        if (cols > 0) {
                            view.getColumns().clear();
                        }
                        for (int i = 1; i <= cols; i++) {
                            view.addColumn(rsMeta.getColumnName(i)).setType(
                                    dialect.resolveType(
                                            rsMeta.getColumnType(i),
                                            rsMeta.getColumnTypeName(i)
                                    )
                            );
                        }
                    }
                    rs.close();
                    timeout.stop();
                } catch (Exception ex) {
                    connection.reportError(ex);
                    // A failure after 4500 ms is later than time + 4000, so the flag is set and
                    // later views skip the fallback. A failure after 100 ms leaves the flag clear,
                    // so the next view tries again.
                    if (System.currentTimeMillis() > time + timeoutMillis) {
                        deduceTooSlow = true;
                    }
                    // The timer is stopped on both paths so a late firing cannot cancel a query
                    // the connection runs afterwards.
                    timeout.stop();
                    Logger.logErrorThrowable(ex);
                }
                Watchdog.stopWatch();
            }
        }
    }

    @SneakyThrows
    public static void readViewColumns(ConnectionSession connection, ViewLayout view) {
        String text = view.getScript();

        int i = text.toLowerCase().indexOf("select");
        if (i > -1) {
            text = text.substring(i);
        }

        ResultSet rs = connection.executeRaw(text);
        ResultSetMetaData rsMeta = rs.getMetaData();
        DatabaseDialect dialect = view.getSchema().project.getDbType();
        int cols = rsMeta.getColumnCount();
        // Existing columns are cleared only when the result reports at least one column, so a
        // zero-column result keeps the current list.
        if (cols > 0) {
            view.getColumns().clear();
        }
        for (int col = 1; col <= cols; col++) {
            view.addColumn(rsMeta.getColumnName(col)).setType(
                    dialect.resolveType(
                            rsMeta.getColumnType(col),
                            rsMeta.getColumnTypeName(col)
                    )
            );
        }
        rs.close();
    }

}
