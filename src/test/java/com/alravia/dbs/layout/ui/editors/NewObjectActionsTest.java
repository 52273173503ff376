/*
 * Drives the workspace's New actions end to end on an H2 project with two tables, PARENT and
 * CHILD, placed on one layout. Each step starts an action or editor as a future, waits for its
 * window, fills its fields on the event thread, submits, and only then awaits the future. All
 * steps share one project, schema, layout and diagram model, and they run in order: the group step
 * expects CHILD, the table selected at the start, to be its node.
 */
package com.alravia.dbs.layout.ui.editors;

import static com.alravia.dbs.layout.ui.editors.EditorDesk.*;
import static org.junit.jupiter.api.Assertions.*;

import com.alravia.dbs.diagram.model.Callout;
import com.alravia.dbs.diagram.model.DiagramModel;
import com.alravia.dbs.diagram.model.TableGroup;
import com.alravia.dbs.layout.model.ForeignKey;
import com.alravia.dbs.layout.model.Layout;
import com.alravia.dbs.layout.model.Routine;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.project.ui.frame.Workspace;

import java.awt.Point;
import java.util.concurrent.CompletableFuture;

import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class NewObjectActionsTest {

    @AfterEach
    void close() {
        closeWindows();
    }

    /**
     * Schema > New foreign key on the table selected in the diagram, New sequence and its edit
     * (the routine editor), Layout > New group of the selected table and New callout: each ends
     * in the project, the diagram and the structure tree.
     */
    @Test
    void foreignKeySequenceGroupAndCalloutFromTheWorkspace() throws Exception {
        Project project = project("objects", "H2");
        Schema schema = project.schemes.get(0);
        TableLayout parent = schema.newTable("PARENT");
        // Each table gets one integer column of the project's dialect, so the column pair dialog
        // can be confirmed as it opens, without the test choosing a column.
        parent.addColumn("ID", project.getDbType().getIntegerType());
        TableLayout child = schema.newTable("CHILD");
        child.addColumn("PARENT_ID", project.getDbType().getIntegerType());
        Layout layout = project.addLayout("Main");
        layout.addGraphAt(parent, new Point(20, 20));
        layout.addGraphAt(child, new Point(300, 20));
        Workspace ws = open(project);
        DiagramModel diagram = pane(ws, layout).diagramPane.getModel();
        // The diagram selection decides which table New foreign key and New group work on; CHILD
        // is chosen, so the key is made on CHILD with PARENT as its target.
        edt(() -> ws.getLayoutPane().diagramPane.selection.clear().add(child));

        CompletableFuture<Void> done = action(ws, "newForeignKey");
        ForeignKeyEditor keyEditor = window(ForeignKeyEditor.class);
        // The target table box is told apart from the other combo boxes by holding TableLayout
        // items.
        edt(() -> find(keyEditor, JComboBox.class, c -> c.getItemCount() > 0 && c.getItemAt(0) instanceof TableLayout).setSelectedItem(parent));
        // addColumns opens the column pair dialog, so it runs without waiting, and the dialog is
        // then looked up as a window of its own.
        later(keyEditor::addColumns);
        ForeignKeyColumnsDialog pair = window(ForeignKeyColumnsDialog.class);
        // The OK button is found by its component name, not by its text.
        edt(() -> find(pair, javax.swing.JButton.class, b -> "OK".equals(b.getName())).doClick());
        edt(keyEditor::submit);
        await(done);
        // CHILD had no foreign keys before, so the new key is at index 0.
        ForeignKey key = child.foreignKeys.get(0);
        assertSame(parent, key.getTargetTable());
        assertTrue(edt(() -> inStructure(ws, child.foreignKeys, key)));

        done = action(ws, "newSequence");
        SequenceDialog sequenceDialog = window(SequenceDialog.class);
        edt(() -> {
            // The fields are found by the values the dialog proposes: a name starting with SEQ,
            // and a value of 1.
            find(sequenceDialog, JTextField.class, f -> f.getText().toUpperCase().startsWith("SEQ")).setText("ORDER_SEQ");
            find(sequenceDialog, JTextField.class, f -> f.getText().equals("1")).setText("100");
            sequenceDialog.submit();
        });
        await(done);
        Routine sequence = schema.sequences.getByName("ORDER_SEQ");
        assertEquals(100, sequence.getValue());
        assertTrue(edt(() -> inStructure(ws, schema.sequences, sequence)));
        // Editing the saved sequence opens the same dialog class; its value field now shows 100,
        // which is how the field is found.
        done = later(() -> EditorFactory.createEditor(ws, sequence));
        SequenceDialog routineEditor = window(SequenceDialog.class);
        edt(() -> {
            find(routineEditor, JTextField.class, f -> f.getText().equals("100")).setText("500");
            routineEditor.submit();
        });
        await(done);
        assertEquals(500, schema.sequences.getByName("ORDER_SEQ").getValue());

        done = action(ws, "newGroup");
        GroupEditor groupEditor = window(GroupEditor.class);
        edt(() -> {
            find(groupEditor, JTextField.class, f -> f.getText().startsWith("Group")).setText("Orders");
            groupEditor.submit();
        });
        await(done);
        // The diagram had no group before, so the new one is at index 0, and its one node must be
        // CHILD, still the selected table.
        TableGroup group = diagram.groups.get(0);
        assertEquals("Orders", group.getName());
        assertSame(child, group.getNodes().get(0).getTable());

        done = action(ws, "newCallout");
        CalloutEditDialog calloutDialog = window(CalloutEditDialog.class);
        edt(() -> {
            find(calloutDialog, JTextArea.class, a -> true).setText("Orders point to their parent");
            calloutDialog.submit();
        });
        await(done);
        // The callout is matched by its comment, so the check does not depend on where in the list
        // the new callout lands.
        assertTrue(diagram.callouts.stream().map(Callout::getComment).anyMatch("Orders point to their parent"::equals), "the callout is on the diagram");
    }
}
