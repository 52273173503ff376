/*
 * Checks Project properties on a MySQL project that holds one table ITEM with an INT column. The
 * editor is filled on the event thread, and its submit runs without waiting because it opens the
 * data type conversion dialog. The action's future is awaited only after that dialog's OK. The
 * asserts then cover the model (name, description, dialect, column type, modified flag), the frame
 * title, and the widths of the structure tree's rows.
 */
package com.alravia.dbs.layout.ui.editors;

import static com.alravia.dbs.layout.ui.editors.EditorDesk.*;
import static org.junit.jupiter.api.Assertions.*;

import com.alravia.dbs.dialogs.ChangeRdbmsDialog;
import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.project.ui.structure.StructurePanel;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.connect.config.DatabaseNames;

import java.awt.Component;
import java.util.concurrent.CompletableFuture;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ProjectEditorTest {

    @AfterEach
    void close() {
        closeWindows();
    }

    /**
     * Project > Project properties: a new name and description, and another target database,
     * which opens the conversion of the data types; after it the project targets the new
     * database and the window title shows the new name.
     */
    @Test
    void propertiesRenameAndChangeTheTargetDatabase() throws Exception {
        Project project = project("before", "MySql");
        TableLayout table = project.schemes.get(0).newTable("ITEM");
        Column id = table.addColumn("ID", project.getDbType().getDataType("INT"));
        Workspace ws = open(project);

        CompletableFuture<Void> done = action(ws, "projectProperties");
        ProjectEditor editor = window(ProjectEditor.class);
        edt(() -> {
            find(editor, JTextField.class, f -> f.getText().equals("before")).setText("after");
            find(editor, JTextArea.class, a -> true).setText("converted");
            // The dialect is chosen by its name in the combo box; picking one other than the
            // project's MySQL is what brings up the conversion.
            find(editor, JComboBox.class, c -> true).setSelectedItem("PostgreSQL");
        });
        later(editor::submit);
        ChangeRdbmsDialog convert = window(ChangeRdbmsDialog.class);
        edt(() -> find(convert, AbstractButton.class, b -> "OK".equals(b.getName())).doClick());
        await(done);

        // assertSame expects the project to hold this very template instance, not an equal copy of
        // it.
        DatabaseDialect postgres = DatabaseNames.getTemplate("PostgreSQL");
        assertEquals("after", project.getName());
        assertEquals("converted", project.getDescription());
        assertSame(postgres, project.getDbType());
        // The conversion must have given the INT column a type from the PostgreSQL dialect's own
        // list.
        assertTrue(postgres.getDataTypes().contains(id.getType()), "the column has a PostgreSQL type: " + id.getType());
        assertTrue(project.modified);
        // The title is polled, not read once, since it may change after the action's future has
        // completed.
        waitFor(() -> ws.getFrame().getTitle().contains("after"), "the title to show the new name");
        JTree tree = find(find(ws.getFrame(), StructurePanel.class, p -> true), JTree.class, t -> true);
        edt(() -> {
            // Each row's label is rendered as unselected and compared with the row's bounds; a row
            // narrower than its label's preferred width would show a cut label once the rename and
            // type change have altered the label texts.
            for (int row = 0; row < tree.getRowCount(); row++) {
                Component label = tree.getCellRenderer().getTreeCellRendererComponent(tree, tree.getPathForRow(row).getLastPathComponent(), false, false, false, row, false);
                assertTrue(tree.getRowBounds(row).width >= label.getPreferredSize().width, "the structure tree's labels are whole");
            }
        });
    }
}
