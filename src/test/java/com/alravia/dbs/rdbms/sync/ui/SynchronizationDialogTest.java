/*
 * Drives the workspace's Synchronization menu actions end to end through the statically imported
 * EditorDesk helpers. These open windows, fire actions, answer prompts and wait on the event
 * thread. connected builds the shared setup: an H2 project whose ITEM table has only ID, placed on
 * a layout, and a connected database whose APP.ITEM also has QTY. Each test then fires an action
 * and handles its dialog with a future from later or action, and waits. It then checks the project
 * model or, through columnsInDatabase, the database. The fields are set per test and close removes
 * the windows it left open.
 */
package com.alravia.dbs.rdbms.sync.ui;

import static com.alravia.dbs.layout.ui.editors.EditorDesk.*;
import static org.junit.jupiter.api.Assertions.*;

import com.alravia.dbs.layout.model.Layout;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.rdbms.connect.config.DatabaseConnection;
import com.alravia.dbs.rdbms.connect.config.ConnectionSession;
import com.alravia.dbs.rdbms.connect.config.ResultSetWrapper;
import com.alravia.dbs.rdbms.connect.config.SqlQuery;
import com.alravia.dbs.sql.ui.SqlUploadDialog;

import java.util.concurrent.CompletableFuture;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SynchronizationDialogTest {

    /**
     * Set by connected or by a test, so the tests and columnsInDatabase share the same project,
     * connection, schema and table.
     */
    private Project project;
    private DatabaseConnection db;
    private Schema schema;
    private TableLayout item;

    @AfterEach
    void close() {
        // Windows left open by a failing test would otherwise stay up for the next one.
        closeWindows();
    }

    /**
     * A project whose table ITEM has only ID, connected to a database where ITEM has ID and QTY.
     */
    private Workspace connected(String name) throws Exception {
        project = project(name, "H2");
        // The new project's first schema is where ITEM is made and where the checks look.
        schema = project.schemes.get(0);
        item = schema.newTable("ITEM");
        item.addColumn("ID", project.getDbType().getIntegerType());
        Layout layout = project.addLayout("Main");
        // ITEM is put on the diagram so the diagram selection can hold it later, as the selected
        // refresh needs.
        layout.addGraphAt(item, new java.awt.Point(20, 20));
        db = h2(project, name, "");
        project.connections.add(db);
        // In the database ITEM also has QTY, so every compare starts with that difference.
        sql(db, "create schema APP", "create table APP.ITEM(ID int, QTY int)");
        Workspace ws = open(project);
        pane(ws, layout);
        // Waiting for the connectivity action means each test starts with the workspace connected.
        await(action(ws, "connectivity"));
        return ws;
    }

    /**
     * Synchronization > Refresh from database: the column and table the database has more come
     * into the project; then Refresh selected brings the change of the selected table only.
     */
    @Test
    void refreshBringsTheDatabaseChangesIntoTheProject() throws Exception {
        Workspace ws = connected("refresh");
        // EXTRA exists only in the database, so the refresh must create it in the project.
        sql(db, "create table APP.EXTRA(K int)");

        CompletableFuture<Void> done = action(ws, "synchronizeRefresh");
        // The prompt is answered with option 1, and the text it returned must report changes.
        assertTrue(answer(1).contains("changes were found"));
        await(done);
        // The refresh ends after the action's future, so the model is polled until both changes
        // arrive.
        waitFor(() -> item.columns.getByName("QTY") != null && schema.tables.getByName("EXTRA") != null, "the refresh");
        assertTrue(edt(() -> inStructure(ws, schema.tables, schema.tables.getByName("EXTRA"))));

        sql(db, "alter table APP.ITEM add column NOTE varchar(10)", "alter table APP.EXTRA add column V int");
        // The selection is cleared first so ITEM alone is selected, leaving EXTRA out of the next
        // refresh.
        edt(() -> ws.getLayoutPane().diagramPane.selection.clear().add(item));
        action(ws, "synchronizeRefreshSelected");
        answer(1);
        waitFor(() -> item.columns.getByName("NOTE") != null, "the refresh of the selected table");
        assertNull(schema.tables.getByName("EXTRA").getColumns().getByName("V"), "a table not selected stays as it was");
    }

    /**
     * Synchronization > Compare: the differences chosen to go to the database (a new column, and
     * a column whose type and default differ) run there; then
     * Commit writes the script of the next difference to a SQL editor instead.
     */
    @Test
    void compareRunsTheChosenDifferencesOnTheDatabase() throws Exception {
        Workspace ws = connected("compare");
        // QTY differs from the database's INT QTY in both type, BIGINT, and default value, 1;
        // PRICE exists only in the project.
        item.addColumn("QTY", project.getDbType().getDataType("BIGINT")).setDefaultValue("1");
        item.addColumn("PRICE", project.getDbType().getIntegerType());

        action(ws, "synchronizeCompare");
        SynchronizationDialog dialog = window(SynchronizationDialog.class);
        // Applying opens the upload dialog, so it runs as a future while executeAll drives that
        // dialog from this thread.
        CompletableFuture<Void> applied = later(() -> {
            // allCommit sends every row toward the database before apply.
            find(dialog, SyncSchemaPanel.class, p -> true).allCommit();
            dialog.apply();
        });
        executeAll(applied);
        assertTrue(columnsInDatabase().contains("PRICE"), "the new column is in the database");
        // columnsInDatabase writes name and type pairs, so this matches only once QTY's type has
        // become BIGINT.
        assertTrue(columnsInDatabase().contains("QTY BIGINT"), "the changed type is in the database");

        item.addColumn("NOTE", project.getDbType().getVarcharType()).setLength(20);
        // Commit generates the script instead of running it: the NOTE column added to the project
        // never reaches the database.
        action(ws, "synchronizeCommit");
        SynchronizationDialog commit = window(SynchronizationDialog.class);
        applied = later(() -> {
            find(commit, SyncSchemaPanel.class, p -> true).allCommit();
            commit.apply();
        });
        assertEquals("Script successfully generated", answer(0));
        await(applied);
        assertFalse(columnsInDatabase().contains("NOTE"), "commit only writes the script");
    }

    /**
     * Synchronization > Compare, a name typed in the filter, its row picked and Commit selected
     * chosen: only that difference runs on the database.
     */
    @Test
    void theFilteredRowPickedIsTheOneCommitted() throws Exception {
        Workspace ws = connected("filter");
        item.addColumn("QTY", project.getDbType().getDataType("BIGINT"));
        item.addColumn("PRICE", project.getDbType().getIntegerType());

        action(ws, "synchronizeCompare");
        SynchronizationDialog dialog = window(SynchronizationDialog.class);
        SyncSchemaPanel panel = edt(() -> find(dialog, SyncSchemaPanel.class, p -> true));
        // The panel's first text field is its filter; typing PRICE leaves only that row showing.
        edt(() -> find(panel, JTextField.class, f -> true).setText("PRICE"));
        // The filter updates the table later, so the row count is polled.
        waitFor(() -> panel.table.getRowCount() == 1, "the filter");
        CompletableFuture<Void> applied = later(() -> {
            // Row 0 of the filtered view is PRICE, and selectedCommit acts only on the selected
            // row.
            panel.table.setRowSelectionInterval(0, 0);
            panel.getAction("selectedCommit").actionPerformed(null);
            dialog.apply();
        });
        executeAll(applied);
        assertTrue(columnsInDatabase().contains("PRICE"), "the picked column is in the database");
        // QTY is still INTEGER in the database, so "QTY BIGINT" must be absent.
        assertFalse(columnsInDatabase().contains("QTY BIGINT"), "the column filtered out keeps its type");
    }

    /**
     * Synchronization > Compare with file: the table only the other project has shows in the
     * comparison and is brought into the project; Synchronization > Teach sync shows its tips.
     */
    @Test
    void compareWithAProjectFileAndTeachSync() throws Exception {
        Project other = project("other", "H2");
        TableLayout extra = other.schemes.get(0).newTable("EXTRA");
        extra.addColumn("K", other.getDbType().getIntegerType());
        // The other project is saved to a temporary file so the file comparison has something to
        // open.
        java.io.File file = java.nio.file.Files.createTempFile("other", ".dbs").toFile();
        other.setFile(file);
        other.save();
        project = project("mine", "H2");
        schema = project.schemes.get(0);
        Workspace ws = open(project);

        action(ws, "synchronizeFile");
        // pickFile answers the file chooser that the action opens.
        pickFile(file);
        SynchronizationDialog dialog = window(SynchronizationDialog.class);
        SyncSchemaPanel panel = edt(() -> find(dialog, SyncSchemaPanel.class, p -> true));
        assertTrue(edt(() -> {
            // The model is read rather than the view, so every row counts regardless of the view's
            // filter or sort.
            for (int row = 0; row < panel.tableModel.getRowCount(); row++) {
                if ("EXTRA".equals(String.valueOf(panel.tableModel.getValueAt(row, 0)))) {
                    return true;
                }
            }
            return false;
        }), "the other project's table is listed");
        CompletableFuture<Void> applied = later(() -> {
            // allRefresh takes every difference into the project, so EXTRA is added to schema.
            panel.allRefresh();
            dialog.apply();
        });
        assertEquals("Modifications successfully applied.", answer(0));
        await(applied);
        assertNotNull(schema.tables.getByName("EXTRA"));

        // The tips dialog keeps the action's future pending until Close is pressed.
        CompletableFuture<Void> tips = action(ws, "teachSync");
        javax.swing.JDialog tipDialog = window(javax.swing.JDialog.class);
        String tip = edt(() -> find(tipDialog, javax.swing.JEditorPane.class, p -> true).getText());
        assertTrue(tip.contains("The project is a model of the schema."), tip);
        edt(() -> find(tipDialog, JButton.class, b -> "Close".equals(b.getText())).doClick());
        await(tips);
    }

    /**
     * Runs every statement in the upload dialog that the apply opens, and waits for the apply.
     */
    private static void executeAll(CompletableFuture<Void> applied) throws Exception {
        // The upload dialog is the one the apply opened.
        SqlUploadDialog upload = window(SqlUploadDialog.class);
        edt(() -> find(upload, JButton.class, b -> "Execute all".equals(b.getText())).doClick());
        // The Close button appears once the run has finished, so its presence marks the end of the
        // statements.
        waitFor(() -> find(upload, JButton.class, b -> "Close".equals(b.getText())) != null, "the statements to run");
        // Disposing the upload dialog lets the pending apply complete before it is awaited.
        edt(upload::dispose);
        await(applied);
    }

    /**
     * Returns ITEM's columns as name and type pairs each followed by a space, e.g. "ID INTEGER QTY
     * BIGINT PRICE INTEGER ", so substring checks such as "QTY BIGINT" work.
     */
    private String columnsInDatabase() {
        ConnectionSession session = db.openSession("check");
        try {
            StringBuilder names = new StringBuilder();
            ResultSetWrapper rs = session.executeQuery(new SqlQuery("SELECT COLUMN_NAME, DATA_TYPE FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = 'ITEM'"));
            while (rs.next()) {
                names.append(rs.getString(1)).append(' ').append(rs.getString(2)).append(' ');
            }
            // The result set is closed before the finally block releases the session.
            rs.close();
            return names.toString();
        } finally {
            session.release();
        }
    }
}
