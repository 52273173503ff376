/*
 * Drives the SQL editor through its result frames on a workspace opened in a temporary directory.
 * The first test runs two statements into two result panes and compares their rows. It then saves
 * the first pane through the format and file dialogs and checks the CSV text written. The second
 * test runs explain and reads the plan rows from the Gantt table. Both tests call UI actions on
 * the event thread through edt, then poll with waitFor until the panes report idle before reading
 * them.
 */
package com.alravia.dbs.data.ui;

import static com.alravia.dbs.data.ui.DataDesk.row;
import static com.alravia.dbs.data.ui.DataDesk.rows;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.choose;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.click;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.edt;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.find;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.waitFor;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.sql.ui.SqlEditor;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The result frames of the SQL editor: one a statement, side by side, saved to a file, and the
 * plan of a query in the Gantt view.
 */
class ResultPaneTest {

    /**
     * Holds the workspace and the saved CSV file; JUnit gives each test method a fresh directory.
     */
    @TempDir
    Path dir;

    @Test
    void showsResultsSideBySideAndSavesOneToAFile() throws Exception {
        Workspace ws = DataDesk.open(dir);
        SqlEditor editor = DataDesk.editor(ws, "newSqlEditor", SqlEditor.class);
        String text = "select name from customer order by id;\n\nselect id from orders where customer_id = 1 order by id;\n";
        // The pane returned here is the one for the first statement, read later as names.
        ResultPane names = DataDesk.run(editor, text, "select name");
        edt(() -> {
            // The caret is set at the start of the second statement, so addResultPane runs that
            // statement in a new pane; its rows 10 and 11 are checked below.
            editor.codeEditor.setCaretPosition(text.indexOf("select id"));
            editor.getAction("addResultPane").actionPerformed(null);
        });
        // The count alone is not enough, because the second pane can exist before its rows arrive;
        // it must also be idle.
        waitFor(() -> results(editor).size() == 2 && results(editor).get(1).isIdle(), "the second result");
        assertEquals(List.of(row("Ann"), row("Bob"), row("Cid")), edt(() -> rows(names.resultModel)));
        assertEquals(List.of(row(10), row(11)), edt(() -> rows(results(editor).get(1).resultModel)));

        DataDesk.press(names.getAction("saveToFile"));
        Window format = window("Save result as");
        // The first combo box of the format dialog selects comma-separated output; with a single
        // column no comma appears in the expected text.
        edt(() -> find(format, JComboBox.class).get(0).setSelectedItem(ExportFormat.csvComma));
        click(format, "OK");
        File file = dir.resolve("names.csv").toFile();
        choose(window("Save result to file"), file);
        // Waiting for isFile alone could read a file still being written, so the pane must also be
        // idle and no longer saving.
        waitFor(() -> names.isIdle() && !names.isSavingToFile() && file.isFile(), "the file");
        // A header line with the column name as the database reports it, then one line per row,
        // each ended by a newline.
        assertEquals("NAME\nAnn\nBob\nCid\n", Files.readString(file.toPath()));
    }

    @Test
    void showsThePlanOfAQueryInTheGanttView() throws Exception {
        Workspace ws = DataDesk.open(dir);
        SqlEditor editor = DataDesk.editor(ws, "newSqlEditor", SqlEditor.class);
        edt(() -> {
            editor.setText("select * from orders where amount > 6");
            editor.getAction("explain").actionPerformed(null);
        });
        // The Gantt panel exists only after explain has run, so the wait checks both its presence
        // and its idle state.
        waitFor(() -> !find(editor, GanttPanel.class).isEmpty() && find(editor, GanttPanel.class).get(0).isIdle(), "the plan");
        JTable entries = edt(() -> find(find(editor, GanttPanel.class).get(0), JTable.class).get(0));
        // Row 0 is the root entry; row 1 is the first plan step, whose text holds the quoted,
        // schema-qualified table and the scan kind.
        assertEquals("Explain plan", edt(() -> String.valueOf(entries.getValueAt(0, 0))));
        String step = edt(() -> String.valueOf(entries.getValueAt(1, 0)));
        assertTrue(step.contains("FROM \"PUBLIC\".\"ORDERS\"") && step.contains("tableScan"), step);
    }

    /**
     * Lists every result pane inside the editor; the first is the pane of the first run.
     */
    private static List<ResultPane> results(SqlEditor editor) {
        return find(editor, ResultPane.class);
    }
}
