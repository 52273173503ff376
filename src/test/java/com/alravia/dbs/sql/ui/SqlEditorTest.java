/*
 * Drives the SQL editor on a database DataDesk creates for each test, mostly H2 and SQLite for
 * some tests. It covers running a single statement and marking errors, and script runs under the
 * two options. It also covers commit and rollback, file open and save, formatting and name
 * completion, and creating functions, procedures and triggers. runScript starts a script and waits
 * until the result pane's text stops changing. switchScriptFlags toggles two editor options that
 * SqlEditor reads statically, so each test sets them back. complete opens completion by the key
 * binding and collects the hint lists, and press fires the action bound to a keystroke.
 */
package com.alravia.dbs.sql.ui;

import static com.alravia.dbs.data.ui.DataDesk.row;
import static com.alravia.dbs.data.ui.DataDesk.run;
import static com.alravia.dbs.data.ui.DataDesk.rows;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.choose;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.edt;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.find;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.texts;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.waitFor;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alravia.dbs.data.ui.DataDesk;
import com.alravia.dbs.data.ui.ResultPane;
import com.alravia.dbs.data.ui.ScriptResultPane;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.jidesoft.hints.AbstractIntelliHints;
import com.jidesoft.marker.Marker;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The SQL editor of Tools / New SQL Editor on a database made for each test.
 */
class SqlEditorTest {

    /**
     * JUnit gives each test its own empty directory for the database DataDesk creates.
     */
    @TempDir
    Path dir;

    /**
     * On SQLite, whose messages tell where the error is: the word there is marked.
     */
    @Test
    void runsAQueryAndGoesOnAfterTheDatabaseRejectsAStatement() throws Exception {
        // The SQLite database holds three customers with ids 1 to 3.
        Workspace ws = DataDesk.open(dir, "Sqlite",
                "create table customer(id int primary key, name varchar(50) not null)",
                "insert into customer values (1, 'Ann'), (2, 'Bob'), (3, 'Cid')");
        SqlEditor editor = DataDesk.editor(ws, "newSqlEditor", SqlEditor.class);
        // The second statement misspells select as selec, so the database rejects it.
        String text = "select name from customer where id < 3 order by id;\n\nselec * from customer;\n";

        // run picks the statement by a piece of its text. "select" finds the first statement,
        // while "selec " with its space can only match the misspelled one, since select also
        // begins with selec.
        ResultPane pane = run(editor, text, "select");
        assertEquals(List.of(row("Ann"), row("Bob")), edt(() -> rows(pane.resultModel)));

        run(editor, text, "selec ");
        edt(() -> {
            // SQLite's message names the word near the error, and the editor marks exactly that
            // word in the text.
            assertTrue(texts(editor).contains("near \"selec\": syntax error"), texts(editor));
            Marker mark = editor.codeEditor.highlightMarker;
            assertEquals("selec", text.substring(mark.getStartOffset(), mark.getEndOffset()));
        });

        // The same pane object shows the new result, so the pane taken on the first run is read
        // again here.
        run(editor, text.replace("id < 3", "id = 3"), "select");
        assertEquals(List.of(row("Cid")), edt(() -> rows(pane.resultModel)));
    }

    /**
     * Without the options a script stops at its first error and its work waits for a commit;
     * with them it goes past errors and commits each statement.
     */
    @Test
    void runsAScriptThatStopsAtAnErrorOrGoesOnCommittingEachStatement() throws Exception {
        Workspace ws = DataDesk.open(dir);
        SqlEditor editor = DataDesk.editor(ws, "newSqlEditor", SqlEditor.class);
        // Customer 1 already exists, so the second insert fails on the primary key, and the update
        // touches the row the first insert added.
        String script = "insert into customer values (4, 'Dan', 'Kyiv');\n"
                + "insert into customer values (1, 'Dup', 'X');\n"
                + "update customer set city = 'Lyon' where id = 4;\n";

        // With both options off, the first insert runs, the duplicate stops the script and the
        // update never runs: one "1 row affected".
        String output = runScript(editor, script);
        assertEquals(1, count(output, "1 row affected"), output);
        assertTrue(output.contains("PRIMARY KEY ON PUBLIC.CUSTOMER(ID)"), output);
        // The query runs outside the editor and sees nothing, because the editor's insert is not
        // committed.
        assertEquals(List.of(), rows(ws, "select city from customer where id = 4"));
        // Rolling back removes the pending insert, so the second run can insert customer 4 again.
        edt(() -> editor.getAction("rollback").actionPerformed(null));
        DataDesk.settle(ws);

        // The options are static, so the finally block switches them back off even when the run
        // fails; the last assertion checks that.
        switchScriptFlags(editor);
        try {
            output = runScript(editor, script);
        } finally {
            switchScriptFlags(editor);
        }
        // Now the duplicate is skipped, so the insert and the update both report a row, and each
        // is committed.
        assertEquals(2, count(output, "1 row affected"), output);
        assertEquals(List.of(row("Lyon")), rows(ws, "select city from customer where id = 4"));
        assertFalse(SqlEditor.isFlagScriptAutoCommit() || SqlEditor.isFlagScriptIgnoreErrors());
    }

    @Test
    void commitKeepsAndRollbackUndoesTheWorkOfTheEditor() throws Exception {
        Workspace ws = DataDesk.open(dir);
        SqlEditor editor = DataDesk.editor(ws, "newSqlEditor", SqlEditor.class);

        run(editor, "insert into customer values (7, 'Gus', 'Bern')", "insert");
        // The editor's insert is not yet committed, so the outside query sees no customer 7.
        assertEquals(List.of(), rows(ws, "select name from customer where id = 7"));
        edt(() -> editor.getAction("commit").actionPerformed(null));
        DataDesk.settle(ws);
        assertEquals(List.of(row("Gus")), rows(ws, "select name from customer where id = 7"));

        run(editor, "delete from customer where id = 7", "delete");
        // The delete is undone, so customer 7 is counted once in the next query.
        edt(() -> editor.getAction("rollback").actionPerformed(null));
        DataDesk.settle(ws);
        ResultPane pane = run(editor, "select count(*) from customer where id = 7", "select");
        assertEquals(List.of(row(1)), edt(() -> rows(pane.resultModel)));
    }

    @Test
    void opensAndSavesSqlFiles() throws Exception {
        Workspace ws = DataDesk.open(dir);
        SqlEditor editor = DataDesk.editor(ws, "newSqlEditor", SqlEditor.class);
        File file = dir.resolve("orders.sql").toFile();
        // The file is written before opening so its text can be compared with the editor's.
        Files.writeString(file.toPath(), "select count(*) from orders;\n");

        // DataDesk.press is used here rather than a direct call, since the action opens a file
        // dialog the test then answers with choose.
        DataDesk.press(editor.getAction("openFile"));
        choose(window("Open SQL file"), file);
        // The editor's node records the opened file once loading completes, which is polled.
        waitFor(() -> file.equals(editor.node.getFile()), "the file to open");
        assertEquals("select count(*) from orders;\n", edt(editor::getEditorText));

        edt(() -> {
            editor.setText("select 1;\n");
            // Save writes to the file the editor already holds, with no dialog.
            editor.getAction("saveFile").actionPerformed(null);
        });
        assertEquals("select 1;\n", Files.readString(file.toPath()));

        DataDesk.press(editor.getAction("saveFileAs"));
        // The chosen name has no extension, and the editor saves to copy.sql.
        choose(window("Save SQL file"), dir.resolve("copy").toFile());
        File copy = dir.resolve("copy.sql").toFile();
        waitFor(() -> copy.equals(editor.node.getFile()), "the file to save");
        assertEquals("select 1;\n", Files.readString(copy.toPath()));
    }

    /**
     * Indent lays a statement out on lines; Ctrl-Space lists the keywords, tables and columns that
     * start with the word typed, and Enter puts the chosen one in its place.
     */
    @Test
    void formatsAndCompletesNames() throws Exception {
        Workspace ws = DataDesk.open(dir);
        SqlEditor editor = DataDesk.editor(ws, "newSqlEditor", SqlEditor.class);

        edt(() -> {
            editor.setText("select c.name from customer c where c.id = 1");
            editor.getAction("indent").actionPerformed(null);
        });
        String formatted = edt(editor::getEditorText);
        // Formatting puts from and where each on its own line.
        assertTrue(formatted.contains("\nfrom\n") && formatted.contains("\nwhere\n"), formatted);

        // The first hint replaces the typed prefix, so cus becomes CUSTOMER.
        assertEquals(List.of("CUSTOMER"), complete(editor, "select * from cus"));
        assertEquals("select * from CUSTOMER", edt(editor::getEditorText));
        // The alias c resolves to customer, so na completes to its column NAME.
        assertEquals(List.of("NAME"), complete(editor, "select * from customer c where c.na"));
        assertEquals("select * from customer c where c.NAME", edt(editor::getEditorText));
        // Keywords are offered too: wher completes to WHERE.
        assertEquals(List.of("WHERE"), complete(editor, "select * from customer c wher"));
    }

    /**
     * Schema / New Function and New Procedure open the editor on the statement that creates one;
     * the ones written there are created in the database (on H2, Java methods).
     */
    @Test
    void newFunctionAndProcedureAreCreatedInTheDatabase() throws Exception {
        Workspace ws = DataDesk.open(dir);
        SqlEditor function = DataDesk.editor(ws, "newFunction", SqlEditor.class);
        assertTrue(edt(function::getEditorText).startsWith("CREATE FUNCTION"), edt(function::getEditorText));
        // The editor opens on a CREATE FUNCTION template, but the text run is H2's CREATE ALIAS
        // with Java source between $$.
        run(function, "CREATE ALIAS TWICE AS $$ int twice(int x) { return x * 2; } $$", "CREATE");

        SqlEditor procedure = DataDesk.editor(ws, "newProcedure", SqlEditor.class);
        assertTrue(edt(procedure::getEditorText).startsWith("CREATE PROCEDURE"), edt(procedure::getEditorText));
        run(procedure, "CREATE ALIAS TOUCH AS $$ void touch(java.sql.Connection c) { } $$", "CREATE");

        // H2 lists both aliases in upper case, ordered by name.
        assertEquals(List.of(row("TOUCH"), row("TWICE")),
                rows(ws, "select routine_name from information_schema.routines where routine_schema = 'PUBLIC' order by 1"));
    }

    @Test
    void newTriggerIsCreatedInTheDatabase() throws Exception {
        Workspace ws = DataDesk.open(dir, "Sqlite", "create table customer(id int primary key, name varchar(50) not null)");
        SqlEditor trigger = DataDesk.editor(ws, "newTrigger", SqlEditor.class);
        assertTrue(edt(trigger::getEditorText).startsWith("CREATE TRIGGER"), edt(trigger::getEditorText));
        run(trigger, "CREATE TRIGGER upper_name AFTER INSERT ON customer BEGIN UPDATE customer SET name = upper(name) WHERE id = new.id; END", "CREATE");
        // The trigger is committed, so the outside query on sqlite_master sees it.
        edt(() -> trigger.getAction("commit").actionPerformed(null));
        DataDesk.settle(ws);
        assertEquals(List.of(row("upper_name")), rows(ws, "select name from sqlite_master where type = 'trigger'"));
    }

    /**
     * Run Script keeps a ; of a $$ body (an H2 function) or of a BEGIN … END block with a CASE or
     * an END IF in it (a SQLite trigger, a procedure) inside its statement.
     */
    @Test
    void runScriptKeepsFunctionAndTriggerBodiesWhole() throws Exception {
        Workspace ws = DataDesk.open(dir);
        SqlEditor h2 = DataDesk.editor(ws, "newSqlEditor", SqlEditor.class);
        // The semicolon inside the $$ body must stay in the statement, or H2 would receive half a
        // method.
        runScript(h2, "CREATE ALIAS TWICE AS $$ int twice(int x) { int y = x * 2; return y; } $$;\n");
        // TWICE doubles its argument, so 21 gives 42.
        assertEquals(List.of(row(42)), rows(ws, "select twice(21)"));
        // H2 has no such procedures: going past errors and committing, no statement of the body
        // runs on its own
        switchScriptFlags(h2);
        try {
            runScript(h2, "CREATE PROCEDURE rename_all() BEGIN\n"
                    + "  IF 1 = 1 THEN UPDATE customer SET name = 'If'; END IF;\n"
                    + "  UPDATE customer SET name = 'Body';\nEND;\n");
        } finally {
            switchScriptFlags(h2);
        }
        // No row is named Body, so the body's last UPDATE never ran as a statement of its own.
        assertEquals(List.of(), rows(ws, "select name from customer where name = 'Body'"));

        ws = DataDesk.open(dir, "Sqlite", "create table customer(id int primary key, name varchar(50) not null)");
        SqlEditor editor = DataDesk.editor(ws, "newSqlEditor", SqlEditor.class);
        // The CASE ... END and the two semicolons stay inside the trigger's BEGIN ... END, so the
        // script has two statements, and the insert fires the trigger.
        runScript(editor, "CREATE TRIGGER mark AFTER INSERT ON customer BEGIN\n"
                + "  UPDATE customer SET name = CASE WHEN id > 1 THEN upper(name) ELSE name END WHERE id = new.id;\n"
                + "  UPDATE customer SET name = name || '!' WHERE id = new.id;\nEND;\n"
                + "insert into customer values (1, 'ann'), (2, 'bob');\n");
        edt(() -> editor.getAction("commit").actionPerformed(null));
        DataDesk.settle(ws);
        // Customer 1 keeps its lower case because CASE leaves id 1 alone, while customer 2 is
        // upper-cased; both get the "!" from the second update.
        assertEquals(List.of(row("ann!"), row("BOB!")), rows(ws, "select name from customer order by id"));
    }

    private static String runScript(SqlEditor editor, String script) throws Exception {
        // a pane left by an earlier run is idle before this one starts: its text must change too
        String before = edt(() -> find(editor, ScriptResultPane.class).isEmpty() ? "" : scriptOutput(editor));
        edt(() -> {
            editor.setText(script);
            editor.getAction("runScript").actionPerformed(null);
        });
        // the worker may hand its last lines to the pane after it went idle: wait for the text to settle
        String[] seen = {null, null};
        waitFor(() -> {
            if (find(editor, ScriptResultPane.class).isEmpty() || !find(editor, ScriptResultPane.class).get(0).isIdle()) {
                return false;
            }
            String now = scriptOutput(editor);
            boolean settled = !now.isEmpty() && !now.equals(before) && now.equals(seen[0]) && now.equals(seen[1]);
            seen[1] = seen[0];
            seen[0] = now;
            return settled;
        }, "the script");
        // The settled text is read once more on the event thread and returned.
        return edt(() -> scriptOutput(editor));
    }

    /**
     * Switches Run Script's auto-commit and ignore-errors options, on or back off.
     */
    private static void switchScriptFlags(SqlEditor editor) throws Exception {
        edt(() -> {
            // Each action toggles its option, so a second call switches both back.
            editor.getAction("scriptAutoCommit").actionPerformed(null);
            editor.getAction("scriptIgnoreErrors").actionPerformed(null);
        });
    }

    private static String scriptOutput(SqlEditor editor) {
        // The output is the text of the first text pane in the first script result pane.
        return find(find(editor, ScriptResultPane.class).get(0), JTextPane.class).get(0).getText();
    }

    private static int count(String text, String part) {
        // Pattern.quote matches the part literally, and the limit -1 keeps trailing empty pieces;
        // "a x a" split on "a" gives three pieces, so the count is 2, where dropping the empty
        // trailing piece would give 1.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    /**
     * Types the text, presses Ctrl-Space, and takes the first hint with Enter; returns the hints.
     */
    private static List<String> complete(SqlEditor editor, String text) throws Exception {
        // The painter is the editor's text component, and the completion keys are bound on it.
        JTextComponent painter = editor.codeEditor.getPainter();
        waitFor(() -> {
            // The painter must hold the focus before the keys are pressed, so its window is raised
            // and the focus requested until it does.
            if (!painter.isFocusOwner()) {
                SwingUtilities.getWindowAncestor(painter).toFront();
                painter.requestFocus();
            }
            return painter.isFocusOwner();
        }, "the editor to take the focus");
        edt(() -> {
            editor.setText(text);
            // The caret goes to the end so the word before it is the one completed.
            painter.setCaretPosition(text.length());
            press(painter, "ctrl SPACE");
        });
        List<String> hints = new ArrayList<String>();
        // The hint popup is found as any showing list with entries in any showing window. Its
        // first entry is selected so that Enter takes it, and all entries are collected.
        waitFor(() -> {
            hints.clear();
            for (Window w : Window.getWindows()) {
                for (JList list : w.isShowing() ? find(w, JList.class) : new ArrayList<JList>()) {
                    if (list.isShowing() && list.getModel().getSize() > 0) {
                        list.setSelectedIndex(0);
                        for (int i = 0; i < list.getModel().getSize(); i++) {
                            hints.add(String.valueOf(list.getModel().getElementAt(i)));
                        }
                    }
                }
            }
            return !hints.isEmpty();
        }, "the hints");
        edt(() -> press(painter, "ENTER"));
        // The popup closing confirms that Enter took the hint before the text is read.
        waitFor(() -> !((AbstractIntelliHints) AbstractIntelliHints.getIntelliHints(painter)).isHintsPopupVisible(), "the hints to close");
        return hints;
    }

    private static void press(JComponent component, String key) {
        // The keystroke is looked up in the map used while the component has focus, and its bound
        // action is invoked directly rather than through a key event.
        Object name = component.getInputMap(JComponent.WHEN_FOCUSED).get(KeyStroke.getKeyStroke(key));
        component.getActionMap().get(name).actionPerformed(new ActionEvent(component, ActionEvent.ACTION_PERFORMED, null));
    }
}
