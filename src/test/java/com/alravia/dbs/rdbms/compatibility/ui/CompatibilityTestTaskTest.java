package com.alravia.dbs.rdbms.compatibility.ui;

import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.rdbms.InProcessDatabase;
import com.alravia.dbs.rdbms.connect.config.DatabaseConnection;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import javax.swing.JButton;

import static com.alravia.dbs.layout.ui.editors.EditorDesk.closeWindows;
import static com.alravia.dbs.layout.ui.editors.EditorDesk.edt;
import static com.alravia.dbs.layout.ui.editors.EditorDesk.find;
import static com.alravia.dbs.layout.ui.editors.EditorDesk.open;
import static com.alravia.dbs.layout.ui.editors.EditorDesk.waitFor;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CompatibilityTestTaskTest {

    @TempDir
    Path dir;

    private Workspace ws;

    /**
     * The workspace stays for the next tests, offline.
     */
    @AfterEach
    void close() throws Exception {
        closeWindows();
        if (ws != null) {
            edt(() -> ws.setConnection(null));
        }
    }

    /**
     * The Compatibility tab of the database settings, Execute pressed while connected: each check
     * creates, changes and drops its test objects on the database and its outcome is listed under
     * its heading, whether the checks before it succeeded or not.
     */
    @Test
    void executeRunsEachCheckOnTheConnection() throws Exception {
        DatabaseConnection connection = InProcessDatabase.connect("H2", dir.resolve("db"));
        Project project = connection.project;
        project.addScheme("PUBLIC", null, "PUBLIC");
        InProcessDatabase.sql(connection, "create table kept(id int)");
        ws = open(project);
        edt(() -> ws.setConnection(connection));

        CompatibilityTestPanel panel = edt(() -> new CompatibilityTestPanel(ws));
        edt(() -> find(panel, JButton.class, b -> "Execute".equals(b.getText())).doClick());
        waitFor(() -> panel.outputArea.getText().matches("(?s).*=== CREATE / ALTER CONSTRAINT ===\n.+\n"), "the last check");

        String output = edt(() -> panel.outputArea.getText());
        for (String check : new String[]{"SCHEMA", "TABLE", "COLUMN", "CONSTRAINT"}) {
            assertTrue(output.contains("==== CREATE / ALTER " + check + " ===\nSucceeded\n"), output);
        }
        assertTrue(output.contains("==== CREATE / ALTER INDEX ===\n"), output);
    }
}
