package com.alravia.dbs.data.ui;

import static com.alravia.dbs.project.ui.frame.DesktopDriver.action;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.edt;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.find;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.waitFor;

import com.alravia.dbs.data.result.ResultTableModel;
import com.alravia.dbs.diagram.model.DiagramNode;
import com.alravia.dbs.diagram.model.NodeSet;
import com.alravia.dbs.layout.model.Layout;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.project.ui.frame.DesktopDriver;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.rdbms.InProcessDatabase;
import com.alravia.dbs.rdbms.connect.config.DatabaseConnection;
import com.alravia.dbs.rdbms.connect.config.ConnectionSession;
import com.alravia.dbs.rdbms.connect.config.ProgressMonitor;
import com.alravia.dbs.rdbms.reverseEngineer.schema.SchemaReverser;
import com.alravia.dbs.rdbms.reverseEngineer.tasks.LoadSchemaTask;
import com.alravia.dbs.rdbms.sync.compare.SyncTreeHelper;
import com.alravia.dbs.sql.ui.SqlEditor;

import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

/**
 * The set-up of the data tools' tests: a database file made for the test, read into a new
 * project as "Connect to the database" reads it, open in the running program with a layout of
 * its tables.
 */
public final class DataDesk {

    /**
     * CUSTOMER 1 Ann, 2 Bob, 3 Cid; ORDERS 10 and 11 of Ann, 12 of Bob, each with its start and
     * end date; an amount may not be negative.
     */
    public static final String[] SHOP = {
            "create table customer(id int primary key, name varchar(50) not null, city varchar(30))",
            "create table orders(id int primary key, customer_id int not null references customer(id),"
                    + " amount decimal(10,2) check (amount >= 0), started date, finished date)",
            "insert into customer values (1, 'Ann', 'Paris'), (2, 'Bob', 'Rome'), (3, 'Cid', 'Oslo')",
            "insert into orders values (10, 1, 5.5, date '2024-01-01', date '2024-01-05'),"
                    + " (11, 1, 7, date '2024-01-03', date '2024-01-09'), (12, 2, 12, date '2024-02-01', date '2024-02-02')"};

    private static final ProgressMonitor QUIET = new ProgressMonitor() {
        public void setMessage(String message) {
        }

        public void complete() {
        }

        public boolean isCancelled() {
            return false;
        }
    };

    private DataDesk() {
    }

    /**
     * The shop in an H2 database under the folder, open in the program.
     */
    public static Workspace open(Path dir) throws Exception {
        return open(dir, "H2", SHOP);
    }

    /**
     * A database of the type made with the statements under the folder; its tables are read into
     * a new project, which the program then shows.
     */
    public static Workspace open(Path dir, String rdbms, String... statements) throws Exception {
        Workspace ws = DesktopDriver.workspace();
        DatabaseConnection connection = InProcessDatabase.connect(rdbms, dir.resolve("db"));
        InProcessDatabase.sql(connection, statements);
        Project project = connection.project;
        ConnectionSession session = connection.openSession("Reverse Engineering Task");
        session.attachProject(project);
        NodeSet checked = new NodeSet();
        for (Schema schema : project.schemes) {
            if ("INFORMATION_SCHEMA".equalsIgnoreCase(schema.getName())) {
                continue;
            }
            LoadSchemaTask.reverseEngineerSchema(schema, session);
            for (TableLayout table : schema.tables) {
                checked.addNode(table);
            }
        }
        SchemaReverser.reverseSchemas(project, checked, session, QUIET);
        SyncTreeHelper.applyFilter(project, checked);
        session.release();
        Layout layout = project.addLayout("Shop");
        for (TableLayout table : tables(project)) {
            layout.diagram.addNode(new DiagramNode(layout.diagram, table));
        }
        edt(() -> {
            if (ws.hasProject()) {
                ws.getProject().modified = false;
            }
            Workspace.launchProject(project);
        });
        waitFor(() -> ws.getProject() == project && ws.getLayoutPane() != null, "the shop project");
        DesktopDriver.closeWindows();
        return ws;
    }

    /**
     * Runs the action as its button does, without waiting: it may open a modal window.
     */
    public static void press(javax.swing.Action action) {
        SwingUtilities.invokeLater(() -> action.actionPerformed(new ActionEvent(action, ActionEvent.ACTION_PERFORMED, null)));
    }

    /**
     * Runs the statement of the SQL editor's text at the given part, as Run does with the caret
     * there, and returns its result once it has come.
     */
    public static ResultPane run(SqlEditor editor, String text, String at) throws Exception {
        List<ResultPane> before = edt(() -> find(editor, ResultPane.class));
        edt(() -> {
            editor.setText(text);
            editor.codeEditor.setCaretPosition(text.indexOf(at));
            editor.getAction("run").actionPerformed(null);
        });
        return result(editor, before);
    }

    /**
     * The result frame of the editor, once its statement has ended.
     */
    public static ResultPane result(DataEditor editor) throws Exception {
        return result(editor, List.of());
    }

    /**
     * Once every result frame is idle: the frame added since the panes before, or the first one
     * (an editor may reuse its frame or add one, while the frames of earlier runs stay idle).
     */
    private static ResultPane result(DataEditor editor, List<ResultPane> before) throws Exception {
        waitFor(() -> !find(editor, ResultPane.class).isEmpty() && find(editor, ResultPane.class).stream().allMatch(ResultPane::isIdle), "the result");
        return edt(() -> {
            List<ResultPane> panes = find(editor, ResultPane.class);
            return panes.stream().filter(pane -> !before.contains(pane)).findFirst().orElse(panes.get(0));
        });
    }

    /**
     * Waits until the background tasks of the program have ended.
     */
    public static void settle(Workspace ws) throws Exception {
        waitFor(() -> ws.getContext().getTaskService().getTasks().isEmpty(), "the tasks to end");
    }

    public static List<TableLayout> tables(Project project) {
        List<TableLayout> tables = new ArrayList<TableLayout>();
        for (Schema schema : project.schemes) {
            for (TableLayout table : schema.tables) {
                tables.add(table);
            }
        }
        return tables;
    }

    public static TableLayout table(Workspace ws, String name) {
        for (TableLayout table : tables(ws.getProject())) {
            if (table.getName().equalsIgnoreCase(name)) {
                return table;
            }
        }
        throw new AssertionError("No table " + name);
    }

    /**
     * Runs the workspace action that opens an editor in the layout pane, and returns the editor.
     */
    public static <T> T editor(Workspace ws, String name, Class<T> type) throws Exception {
        Object before = edt(() -> ws.getLayoutPane().getActiveEditor());
        action(ws, name).get(20, TimeUnit.SECONDS);
        waitFor(() -> type.isInstance(ws.getLayoutPane().getActiveEditor()) && ws.getLayoutPane().getActiveEditor() != before, "the editor of " + name);
        return edt(() -> type.cast(ws.getLayoutPane().getActiveEditor()));
    }

    /**
     * The rows of the query, read on a session of its own, so only committed work shows.
     */
    public static List<List<Object>> rows(Workspace ws, String sql) {
        ConnectionSession session = ws.getConnection().openSession("Test check");
        try {
            ResultTableModel model = new ResultTableModel();
            session.execute(sql, model);
            model.finish();
            return rows(model);
        } finally {
            session.release();
        }
    }

    public static List<List<Object>> rows(ResultTableModel model) {
        List<List<Object>> rows = new ArrayList<List<Object>>();
        for (int i = 0; i < model.getRowCount(); i++) {
            List<Object> row = new ArrayList<Object>();
            for (Object value : model.getRow(i)) {
                row.add(value instanceof BigDecimal || value instanceof Double ? (Object) ((Number) value).doubleValue()
                        : value instanceof Number ? (Object) ((Number) value).intValue() : value == null ? null : value.toString());
            }
            rows.add(row);
        }
        return rows;
    }

    public static List<Object> row(Object... values) {
        return Arrays.asList(values);
    }
}
