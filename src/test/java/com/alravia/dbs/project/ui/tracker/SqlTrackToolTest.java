/*
 * Drives the Tracking panel through a real workspace opened in a temporary folder: statements are
 * run from a new SQL editor, and their entries are awaited in the panel's `rows` list, which the
 * test reads directly. A finished query must show its statement and elapsed time. A deliberately
 * long query is selected so that `detailPanel` takes it as its entry, and is then stopped from
 * there. `entry` must wait for a row to appear before the row is used, because the panel adds it
 * some time after the run action fires.
 */
package com.alravia.dbs.project.ui.tracker;

import static com.alravia.dbs.project.ui.frame.DesktopDriver.click;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.edt;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.find;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.texts;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alravia.dbs.data.ui.DataDesk;
import com.alravia.dbs.data.ui.ResultPane;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.rdbms.connect.config.DbConnection;
import com.alravia.dbs.sql.ui.SqlEditor;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Tracking panel lists the statements the editors run, with their time, and stops a
 * running one.
 */
class SqlTrackToolTest {

    @TempDir
    Path dir;

    @Test
    void listsTheStatementsRunWithTheirTimeAndStopsARunningOne() throws Exception {
        // Each test gets its own workspace over the fresh `@TempDir` folder.
        Workspace ws = DataDesk.open(dir);
        SqlTrackTool tool = edt(() -> find(ws.getFrame(), SqlTrackTool.class).get(0));
        SqlEditor editor = DataDesk.editor(ws, "newSqlEditor", SqlEditor.class);

        run(editor, "select name from customer");
        DbConnection done = entry(tool, "select name from customer");
        // The row's text is read only after the entry succeeds, since the regex below needs the
        // "Done in" line.
        waitFor(done::isSucceeded, "the query to end");
        // `String.valueOf` turns a null cell into "null", so the match fails and the message shows
        // it.
        String shown = edt(() -> String.valueOf(tool.table.getModel().getValueAt(tool.rows.indexOf(done), 0)));
        // The whole text must match, for example "Sql_: select name from customer\nDone in 12 ms".
        assertTrue(shown.matches("(?s)Sql_: select name from customer\nDone in \\d+ ms"), shown);

        // Cross-joining two 100000-row ranges gives 100000 × 100000 = 10,000,000,000 row pairs, so
        // the count is still running when Stop is pressed.
        String slow = "select count(*) from system_range(1, 100000) a, system_range(1, 100000) b";
        run(editor, slow);
        DbConnection running = entry(tool, slow);
        edt(() -> tool.table.setRowSelectionInterval(tool.rows.indexOf(running), tool.rows.indexOf(running)));
        // Both conditions are needed: without the entry check, Stop could hit an older entry's
        // detail.
        waitFor(() -> tool.detailPanel.entry == running && tool.detailPanel.isShowing(), "the detail of the running query");
        click(tool.detailPanel, "Stop");
        // A stopped query ends as failed, and the result pane going idle shows that the editor has
        // finished with it.
        waitFor(() -> running.isFailed() && find(editor, ResultPane.class).get(0).isIdle(), "the query to stop");
        assertTrue(texts(editor).contains("canceled"), texts(editor));
    }

    /**
     * Everything runs on the event thread: the text is set, the caret moved to the start, and the
     * "run" action fired with a null event.
     */
    private static void run(SqlEditor editor, String sql) throws Exception {
        edt(() -> {
            editor.setText(sql);
            editor.codeEditor.setCaretPosition(0);
            editor.getAction("run").actionPerformed(null);
        });
    }

    /**
     * The entry of the panel for the statement, once it shows.
     */
    private static DbConnection entry(SqlTrackTool tool, String sql) throws Exception {
        // Polls until the row appears, then looks it up again on the event thread to return it.
        waitFor(() -> entryOf(tool, sql) != null, "the entry of " + sql);
        return edt(() -> entryOf(tool, sql));
    }

    /**
     * Returns the first row whose message ends in ": " plus the statement, such as "Sql_: select
     * name from customer", or null if no row matches.
     */
    private static DbConnection entryOf(SqlTrackTool tool, String sql) {
        for (Object o : tool.rows) {
            if (((DbConnection) o).message.endsWith(": " + sql)) {
                return (DbConnection) o;
            }
        }
        return null;
    }
}
