/*
 * Drives the table editor, the column, index, foreign key and check constraint editors it opens,
 * and the column editor reached through EditorFactory. Each nested editor is opened from a tab as
 * a future, filled and submitted on the event thread, and its future is awaited before the next
 * one opens, so the dialogs never overlap. The table editor's own future is awaited after its OK.
 * The private addColumn helper wraps that sequence for the columns tab. The asserts check the
 * model first, then the diagram, the structure tree, the save prompt or the SQL preview.
 */
package com.alravia.dbs.layout.ui.editors;

import static com.alravia.dbs.layout.ui.editors.EditorDesk.*;
import static org.junit.jupiter.api.Assertions.*;

import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.layout.model.Constraint;
import com.alravia.dbs.layout.model.ForeignKey;
import com.alravia.dbs.layout.model.Index;
import com.alravia.dbs.layout.model.IndexType;
import com.alravia.dbs.layout.model.Layout;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.project.ui.frame.Workspace;

import java.util.concurrent.CompletableFuture;

import javax.swing.JButton;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TableEditorTest {

    @AfterEach
    void close() {
        closeWindows();
    }

    /**
     * Schema > New table, offline, in a PostgreSQL project (H2 has no check constraints): two columns (one the primary key, one with a default and a
     * comment), a unique index, a foreign key with its column pair and a check constraint; on OK
     * the table is in the schema, on the layout and in the structure tree.
     */
    @Test
    void newTableWithColumnsKeysAndConstraintsShowsInDiagramAndTree() throws Exception {
        Project project = project("tables", "PostgreSQL");
        Schema schema = project.schemes.get(0);
        TableLayout parent = schema.newTable("parent");
        parent.addColumn("pid", project.getDbType().getIntegerType());
        Layout layout = project.addLayout("Main");
        Workspace ws = open(project);
        // The layout's pane is opened before New table, so the new table has a diagram to be drawn
        // on; the later findNode check reads the workspace's layout pane.
        pane(ws, layout);

        CompletableFuture<Void> done = action(ws, "newTable");
        TableEditor editor = window(TableEditor.class);
        // The name field is the one holding the editor's proposed table name; it is looked up once
        // and kept for the next step.
        JTextField name = edt(() -> find(editor, JTextField.class, f -> f.getText().equals(editor.table.getName())));
        edt(() -> name.setText("child"));

        // The tabs are reached by index (0 columns, 1 indexes, 2 foreign keys, 3 check
        // constraints), so a change in tab order breaks these casts.
        TableDetailPane columns = (TableDetailPane) editor.tabbedPane.getComponentAt(0);
        addColumn(columns, "id", null, null, true);
        addColumn(columns, "parent_id", "0", "the parent", false);
        // The foreign key pair below selects this Column instance, taken from the table still
        // being edited.
        Column parentId = editor.table.columns.getByName("parent_id");
        TableDetailPane indexes = (TableDetailPane) editor.tabbedPane.getComponentAt(1);
        CompletableFuture<Void> added = later(indexes::addItem);
        IndexEditor indexEditor = window(IndexEditor.class);
        // addColumn opens a column chooser and adds the pick only after it closes, so it runs
        // under later; the wait on the column list makes sure parent_id arrived before submit.
        later(indexEditor::addColumn);
        choose("parent_id");
        waitFor(() -> indexEditor.columns.size() == 1, "the index column");
        edt(() -> {
            // The unique option is found by its text, ignoring case.
            find(indexEditor, JRadioButton.class, r -> r.getText().toLowerCase().contains("unique")).setSelected(true);
            indexEditor.submit();
        });
        await(added);

        TableDetailPane keys = (TableDetailPane) editor.tabbedPane.getComponentAt(2);
        added = later(keys::addItem);
        ForeignKeyEditor keyEditor = window(ForeignKeyEditor.class);
        // PARENT, the schema's other table, is picked in the box whose items are tables.
        edt(() -> find(keyEditor, javax.swing.JComboBox.class, c -> c.getItemCount() > 0 && c.getItemAt(0) instanceof TableLayout).setSelectedItem(parent));
        later(keyEditor::addColumns);
        ForeignKeyColumnsDialog pair = window(ForeignKeyColumnsDialog.class);
        edt(() -> {
            // The local column is set explicitly because the new table has two columns, id and
            // parent_id; the other side of the pair is left as the dialog proposes it.
            pair.localColumnBox.setSelectedItem(parentId);
            find(pair, JButton.class, b -> "OK".equals(b.getName())).doClick();
        });
        // addColumns is still running under later and adds the pair only after the dialog closes,
        // so the size is polled before submit.
        waitFor(() -> keyEditor.localColumns.size() == 1, "the column pair");
        edt(keyEditor::submit);
        await(added);

        TableDetailPane checks = (TableDetailPane) editor.tabbedPane.getComponentAt(3);
        added = later(checks::addItem);
        ConstraintEditor checkEditor = window(ConstraintEditor.class);
        edt(() -> {
            // The check is given only its text; its name stays as proposed, which the last asserts
            // expect to be Ck_child.
            find(checkEditor, javax.swing.JTextArea.class, a -> true).setText("id > 0");
            checkEditor.submit();
        });
        await(added);

        // OK on the table editor ends the New table action, whose future is done; everything added
        // on the tabs is checked after it.
        edt(editor::ok);
        await(done);

        TableLayout child = schema.tables.getByName("child");
        assertNotNull(child, "the new table is in the schema");
        Column id = child.columns.getByName("id");
        Column column = child.columns.getByName("parent_id");
        // Only id had the primary key box ticked, so the key must hold exactly that one column.
        assertEquals(java.util.List.of(id), child.getPrimaryKey().getColumns(), "the primary key box makes the key");
        assertEquals("0", column.getDefaultValue());
        assertEquals("the parent", column.getDescription());
        assertEquals(IndexType.UNIQUE, child.findIndex(java.util.List.of(column)).getType());
        ForeignKey key = child.foreignKeys.get(0);
        assertSame(parent, key.getTargetTable());
        assertEquals(java.util.List.of(column), key.getColumns());
        Constraint check = child.constraints.get(0);
        assertEquals("id > 0", check.getText());
        assertEquals("Ck_child", check.getDisplayName(), "the proposed name stays the name");
        // findNode runs on the event thread, as the diagram belongs to the Swing components.
        assertNotNull(edt(() -> ws.getLayoutPane().diagramPane.getModel().findNode(child)), "the new table is drawn");
        assertTrue(edt(() -> inStructure(ws, schema.tables, child)), "the new table is in the structure tree");
        assertTrue(edt(() -> inStructure(ws, child.columns, id)));
    }

    /**
     * An index added in the New Table editor, on H2, is in the table on OK, after the user went on
     * to the next tab; editing it again keeps its columns as they were.
     */
    @Test
    void anIndexAddedToANewTableIsKept() throws Exception {
        Project project = project("indexes", "H2");
        Workspace ws = open(project);
        pane(ws, project.addLayout("Main"));
        CompletableFuture<Void> done = action(ws, "newTable");
        TableEditor editor = window(TableEditor.class);
        addColumn((TableDetailPane) editor.tabbedPane.getComponentAt(0), "ID", null, null, false);
        // The indexes tab is selected before adding; later the index is edited and the editor
        // moves on to the next tab before OK, the path whose result this test checks.
        edt(() -> editor.tabbedPane.setSelectedIndex(1));
        TableDetailPane indexes = (TableDetailPane) editor.tabbedPane.getComponentAt(1);
        CompletableFuture<Void> added = later(indexes::addItem);
        IndexEditor indexEditor = window(IndexEditor.class);
        later(indexEditor::addColumn);
        choose("ID");
        waitFor(() -> indexEditor.columns.size() == 1, "the index column");
        edt(indexEditor::submit);
        await(added);
        // Row 0 is selected so editItem opens the index just added; submitting it unchanged must
        // leave its columns as they were.
        edt(() -> indexes.table.setRowSelectionInterval(0, 0));
        CompletableFuture<Void> edited = later(indexes::editItem);
        // The method reference is evaluated before edt runs, so window waits for the second
        // IndexEditor on the test thread, and only submit runs on the event thread.
        edt(window(IndexEditor.class)::submit);
        await(edited);
        edt(() -> editor.tabbedPane.setSelectedIndex(2));
        edt(editor::ok);
        await(done);
        // The project had no tables, so the new one is at index 0 of the first schema, and its one
        // index at index 0.
        TableLayout table = project.schemes.get(0).tables.get(0);
        assertEquals(java.util.List.of(table.columns.getByName("ID")), table.indexes.get(0).getColumns(), "editing the index keeps its one column");
    }

    /**
     * A column edit (the primary key box, a description) is a change of the project: closing it
     * asks to save.
     */
    @Test
    void aColumnEditAsksToBeSavedOnClose() throws Exception {
        Project project = project("columns", "H2");
        TableLayout table = project.schemes.get(0).newTable("T");
        Column id = table.addColumn("ID", project.getDbType().getIntegerType());
        Workspace ws = open(project);
        // The column editor's future is not kept; the edits are confirmed with editor.ok inside
        // the next event thread step.
        later(() -> EditorFactory.createEditor(ws, id));
        ColumnEditor editor = window(ColumnEditor.class);
        edt(() -> {
            // pkCheckBox is searched as a container, and the check box inside it is clicked once.
            find(editor.pkCheckBox, javax.swing.JCheckBox.class, c -> true).doClick();
            find(editor, CommentEditPanel.class, p -> true).textArea.setText("the key");
            editor.ok();
        });
        // Close runs as a future because it brings up the save question; answer(2) returns that
        // question's text before the close is awaited.
        CompletableFuture<Void> closing = action(ws, "close");
        assertTrue(answer(2).startsWith("Save changes"));
        await(closing);
        assertEquals(java.util.List.of(id), table.getPrimaryKey().getColumns());
        assertEquals("the key", id.getDescription());
    }

    /**
     * Offline, the SQL that Commit into Database will run for the new table shows in the Preview.
     */
    @Test
    void newTableOfflineShowsItsSqlInThePreview() throws Exception {
        Project project = project("preview", "H2");
        Workspace ws = open(project);
        pane(ws, project.addLayout("Main"));
        CompletableFuture<Void> done = action(ws, "newTable");
        TableEditor editor = window(TableEditor.class);
        // The field holding the proposed name is set to shown; the preview search later expects
        // CREATE TABLE APP.SHOWN in upper case, that is, the table in schema APP.
        edt(() -> find(editor, JTextField.class, f -> f.getText().equals(editor.table.getName())).setText("shown"));
        addColumn((TableDetailPane) editor.tabbedPane.getComponentAt(0), "id", null, null, false);
        edt(editor::ok);
        await(done);
        // The preview is polled, since it may fill after the action completes; the code editor
        // inside SqlPreviewPanel is matched on its upper-cased text.
        waitFor(() -> find(find(ws.getFrame(), com.alravia.dbs.sql.ui.SqlPreviewPanel.class, p -> true), com.alravia.dbs.sql.ui.SqlCodeEditor.class,
                e -> e.getText().toUpperCase().contains("CREATE TABLE APP.SHOWN")) != null, "the SQL of the new table in the preview");
    }

    /**
     * Adds one column through the columns tab: addItem runs under later because it opens a
     * ColumnEditor; the fields are filled on the event thread, and ok closes the editor before the
     * add's future is awaited. A null default or comment leaves that field as proposed, and
     * primaryKey clicks the key box once, so the box is expected to start clear.
     */
    private static void addColumn(TableDetailPane columns, String name, String defaultValue, String comment, boolean primaryKey) throws Exception {
        CompletableFuture<Void> added = later(columns::addItem);
        ColumnEditor editor = window(ColumnEditor.class);
        edt(() -> {
            editor.nameField.setText(name);
            if (defaultValue != null) {
                editor.defaultField.setText(defaultValue);
            }
            if (comment != null) {
                find(editor, CommentEditPanel.class, p -> true).textArea.setText(comment);
            }
            if (primaryKey) {
                find(editor.pkCheckBox, javax.swing.JCheckBox.class, c -> true).doClick();
            }
            editor.ok();
        });
        await(added);
    }
}
