/*
 * Converts a PostgreSQL shop project to a MySql dialect through ChangeRdbmsDialog. Setup adds a
 * serial id and a numeric bonus column with length and precision, and loads a separate
 * MySqlDialect from its template settings. The dialog is opened with later, so the test thread can
 * read its mapping table and press Convert with one type unmapped. The test then reads the
 * message, sets the mapping and presses again; closed is awaited after that second press. The
 * checks cover the target dialect, each column's type and the kept sizes; closeWindows runs after
 * each test.
 */
package com.alravia.dbs.dialogs;

import static com.alravia.dbs.layout.ui.editors.EditorDesk.answer;
import static com.alravia.dbs.layout.ui.editors.EditorDesk.await;
import static com.alravia.dbs.layout.ui.editors.EditorDesk.closeWindows;
import static com.alravia.dbs.layout.ui.editors.EditorDesk.edt;
import static com.alravia.dbs.layout.ui.editors.EditorDesk.find;
import static com.alravia.dbs.layout.ui.editors.EditorDesk.later;
import static com.alravia.dbs.layout.ui.editors.EditorDesk.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alravia.dbs.diagram.model.DiagramTable;
import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.project.xml.ShopProject;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.project.xml.SettingsReader;
import com.alravia.dbs.rdbms.dialect.MySqlDialect;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.jdesktop.application.Application;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ChangeRdbmsDialogTest {

    @AfterEach
    void close() {
        closeWindows();
    }

    /**
     * Converting a PostgreSQL project to MySql maps each type by name, by prefix or by type code;
     * a type left without a mapping stops the conversion with a message, and once the user picks
     * one every column gets its MySql type, keeping its sizes, and the project targets MySql.
     */
    @Test
    void convertsEveryColumnToTheTargetTypes() throws Exception {
        Project project = ShopProject.build("PostgreSQL");
        DatabaseDialect postgres = project.getDbType();
        TableLayout employees = project.findTable("sales", "employees");
        // The serial and numeric types add two mapping rows: serial gets INT, while numeric gets
        // no proposal and so blocks the first conversion.
        employees.findColumn("id").setType(postgres.getDataType("serial"));
        Column bonus = employees.addColumn("bonus", postgres.getDataType("numeric"));
        bonus.setLength(8);
        bonus.setPrecision(2);
        // a MySql of its own, as DatabaseNames reads it: the shared one learns the types other tests read
        DatabaseDialect mysql = new MySqlDialect();
        try (FileInputStream settings = new FileInputStream(mysql.getTemplateFile())) {
            // The reader fills the new dialect from its template stream, which try-with-resources
            // then closes.
            new SettingsReader(mysql, settings);
        }
        Workspace workspace = Application.getInstance(Workspace.class);

        CompletableFuture<Void> closed = later(() -> new ChangeRdbmsDialog(workspace, project, mysql));
        ChangeRdbmsDialog dialog = window(ChangeRdbmsDialog.class);
        // The predicate accepts any table, so this is the first JTable in the dialog: column 0
        // holds the source type, column 1 the proposed target.
        TableModel model = edt(() -> find(dialog, JTable.class, t -> true).getModel());
        List<String> proposed = edt(() -> {
            List<String> rows = new ArrayList<>();
            for (int r = 0; r < model.getRowCount(); r++) {
                rows.add(model.getValueAt(r, 0) + " " + model.getValueAt(r, 1));
            }
            return rows;
        });
        assertEquals(List.of("integer INT", "varchar VARCHAR", "serial INT", "decimal DECIMAL", "date DATE", "numeric null"), proposed);

        AbstractButton convert = edt(() -> find(dialog, AbstractButton.class, b -> "Convert to MySql".equals(b.getText())));
        // Clicked through later because the message dialog raised by the click would block a
        // direct call on this thread.
        later(convert::doClick);
        assertEquals("Please set a mapping for all data types.", answer(0));
        // A refused conversion leaves the project's dialect and the numeric column untouched.
        assertSame(postgres, project.getDbType());
        assertEquals("numeric", bonus.getType().toString());

        edt(() -> {
            // The row index comes from proposed, whose order matches the table rows; with every
            // type mapped, the click closes the dialog.
            model.setValueAt(mysql.getDataType("DECIMAL"), proposed.indexOf("numeric null"), 1);
            convert.doClick();
        });
        await(closed);

        assertSame(mysql, project.getDbType());
        for (DiagramTable table : project.getTables()) {
            for (Column column : table.getColumns()) {
                assertTrue(mysql.getDataTypes().contains(column.getType()), column + " " + column.getType());
            }
        }
        assertEquals("INT", employees.findColumn("id").getType().toString());
        // Length 8 and precision 2 set before the conversion survive it.
        assertEquals("DECIMAL(8,2)", bonus.getType() + "(" + bonus.getLength() + "," + bonus.getPrecision() + ")");
        assertEquals("VARCHAR(100)", employees.findColumn("email").getType() + "(" + employees.findColumn("email").getLength() + ")");
    }
}
