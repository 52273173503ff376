package com.alravia.dbs.layout.ui.editors;

import static com.alravia.dbs.layout.ui.editors.EditorDesk.*;
import static org.junit.jupiter.api.Assertions.*;

import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.project.ui.frame.Workspace;

import java.util.concurrent.CompletableFuture;

import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class EditorFactoryTest {

    @AfterEach
    void close() {
        closeWindows();
    }

    /**
     * New on the schemas and the layouts of the structure tree: the schema editor adds a schema
     * that the tree shows; an unregistered copy (the trial) makes at most four layouts: with four
     * the registration warning comes instead of the layout editor.
     */
    @Test
    void newSchemaAndTheLayoutLimitOfTheTrial() throws Exception {
        Project project = project("factory", "H2");
        Workspace ws = open(project);

        CompletableFuture<Void> done = later(() -> EditorFactory.createEditor(ws, project.schemes));
        SchemaEditor schemaEditor = window(SchemaEditor.class);
        edt(() -> {
            find(schemaEditor, JTextField.class, f -> true).setText("SALES");
            schemaEditor.submit();
        });
        await(done);
        Schema sales = project.schemes.getByName("SALES");
        assertNotNull(sales);
        assertTrue(edt(() -> inStructure(ws, project.schemes, sales)));

        for (int i = project.layouts.size(); i < 3; i++) {
            project.addLayout("Layout" + i);
        }
        done = later(() -> EditorFactory.createEditor(ws, project.layouts));
        LayoutEditor layoutEditor = window(LayoutEditor.class);
        edt(() -> {
            find(layoutEditor, JTextField.class, f -> true).setText("Fourth");
            layoutEditor.submit();
        });
        await(done);
        assertEquals(4, project.layouts.size());

        done = later(() -> EditorFactory.createEditor(ws, project.layouts));
        assertTrue(answer(1).contains("Register now"), "the fifth layout needs a registered copy");
        await(done);
        assertEquals(4, project.layouts.size());
    }

    /**
     * Edit on a schema of the structure tree, a new name, OK: the schema has the new name.
     */
    @Test
    void aSchemaIsRenamed() throws Exception {
        Project project = project("rename", "H2");
        Schema schema = project.schemes.get(0);
        Workspace ws = open(project);
        CompletableFuture<Void> done = later(() -> EditorFactory.createEditor(ws, schema));
        SchemaEditor editor = window(SchemaEditor.class);
        edt(() -> {
            find(editor, JTextField.class, f -> true).setText("SALES");
            editor.submit();
        });
        await(done);
        assertSame(schema, project.schemes.getByName("SALES"));
    }
}
