/*
 * Tests the database templates dialog on the shared DatabaseNames templates, so it changes global
 * state and has to restore it. The H2 template loses BIGINT before the run, so Learn RDBMS has a
 * type it must add back. The finally block restores H2's full type list, removes what the run
 * added to Derby and saves both templates. editAndLearn drives the dialog and its sub-dialogs;
 * each is opened through later and awaited after its OK button is clicked.
 */
package com.alravia.dbs.rdbms.connect.ui;

import static com.alravia.dbs.layout.ui.editors.EditorDesk.*;
import static org.junit.jupiter.api.Assertions.*;

import com.alravia.dbs.layout.model.DataType;
import com.alravia.dbs.layout.ui.editors.DataTypeDialog;
import com.alravia.dbs.layout.ui.editors.EscapeCharDialog;
import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.connect.config.DatabaseConnection;
import com.alravia.dbs.rdbms.connect.config.DatabaseNames;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DatabaseSettingsDialogTest {

    @AfterEach
    void close() {
        closeWindows();
    }

    /**
     * Tools > Database templates, on a Derby project: a data type and an escape sequence are
     * added and kept on OK; Learn RDBMS connects to an H2 database and adds the types it reports
     * that the H2 template lacks.
     */
    @Test
    void templatesEditDataTypesAndEscapesAndLearnFromADatabase() throws Exception {
        DatabaseConnection db = h2(new Project("setup"), "learndb", "");
        sql(db, "create table T(ID int)");
        DatabaseDialect derby = DatabaseNames.getTemplate("Derby");
        DatabaseDialect h2 = DatabaseNames.getTemplate("H2");
        // A copy is kept because the live list changes below, and restoring needs the types as
        // they were.
        List<DataType> h2Types = new ArrayList<>(h2.getDataTypes());
        DataType removed = h2.getDataType("BIGINT");
        // With BIGINT gone, the assertion after Learn RDBMS can only pass if the type was learned
        // from the database.
        h2.removeDataType(removed);
        try {
            Workspace ws = open(project("templates", "Derby"));
            editAndLearn(ws, db, derby, h2);
        } finally {
            // the templates are shared by the tests that follow: H2 gets back the types it had
            for (DataType type : new ArrayList<>(h2.getDataTypes())) {
                h2.removeDataType(type);
            }
            // Adding the saved types back in their old order restores the list exactly as it was.
            for (DataType type : h2Types) {
                h2.getDataTypes().add(type);
            }
            // Derby loses only what editAndLearn added; saving both templates makes the stored
            // ones match the restored objects.
            derby.removeDataType(derby.getDataType("GEOMETRY_T"));
            derby.getEscapeChars().remove('~');
            DatabaseNames.saveTemplate(h2);
            DatabaseNames.saveTemplate(derby);
        }
    }

    private static void editAndLearn(Workspace ws, DatabaseConnection db, DatabaseDialect derby, DatabaseDialect h2) throws Exception {

        CompletableFuture<Void> done = action(ws, "databaseTemplates");
        DatabaseSettingsDialog dialog = window(DatabaseSettingsDialog.class);

        CompletableFuture<Void> step = later(dialog::addDataType);
        DataTypeDialog typeDialog = window(DataTypeDialog.class);
        edt(() -> {
            // The first text field found in the type dialog gets the name, and the one editable
            // combo box gets the SQL type.
            find(typeDialog, JTextField.class, f -> true).setText("GEOMETRY_T");
            find(typeDialog, JComboBox.class, JComboBox::isEditable).setSelectedItem("OTHER");
            find(typeDialog, AbstractButton.class, b -> "OK".equals(b.getName())).doClick();
        });
        await(step);
        assertNotNull(derby.getDataType("GEOMETRY_T"), "the new data type is in the template");

        step = later(dialog::addEscapeSequence);
        EscapeCharDialog escapeDialog = window(EscapeCharDialog.class);
        edt(() -> {
            find(escapeDialog, JTextField.class, f -> true).setText("~");
            // The character is set first, so the only field still empty is the replacement;
            // swapping these two lines would fill the same field twice.
            find(escapeDialog, JTextField.class, f -> f.getText().isEmpty()).setText("\\~");
            find(escapeDialog, AbstractButton.class, b -> "OK".equals(b.getName())).doClick();
        });
        await(step);
        assertEquals("\\~", derby.getEscapeChars().get('~'));

        step = later(dialog::learnRdbms);
        ConnectorEditor editor = window(ConnectorEditor.class);
        // Learn RDBMS reuses the connector editor to reach the database whose types it reads.
        ConnectorForm.fill(editor, "H2", "learn", null, db.getDatabase(), "sa", "");
        edt(editor::submit);
        await(step);
        assertNotNull(h2.getDataType("BIGINT"), "the type the database reports is learned");

        edt(() -> find(dialog, AbstractButton.class, b -> "OK".equals(b.getName())).doClick());
        await(done);
        // The template is fetched again by name to check that the type is still there after the
        // dialog's OK.
        assertNotNull(DatabaseNames.getTemplate("Derby").getDataType("GEOMETRY_T"));
    }
}
