/*
 * Drives the New connection action against a throwaway H2 database from start to finish. The
 * editor is filled through ConnectorForm, and each rejected submit or failed test is read from the
 * message box it raises. The final submit is then checked against the project's connection list,
 * the workspace's active connection and a later connect.
 */
package com.alravia.dbs.rdbms.connect.ui;

import static com.alravia.dbs.layout.ui.editors.EditorDesk.*;
import static org.junit.jupiter.api.Assertions.*;

import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.rdbms.connect.config.DatabaseConnection;

import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ConnectorEditorTest {

    @AfterEach
    void close() {
        // Runs after every test, whether it passed or failed, so dialogs a test left open do not
        // carry into the next one.
        closeWindows();
    }

    /**
     * Connection > New connection: an empty host and a wrong password end in their messages; with
     * the right password the connection joins the project, becomes the active one and connects.
     */
    @Test
    void newConnectionIsCheckedTestedAndConnects() throws Exception {
        Project project = project("connect", "H2");
        // The database sits under a separate setup project and already holds a table. Its URL is
        // what the new connection must end up with.
        DatabaseConnection db = h2(new Project("setup"), "connectdb", "pw");
        sql(db, "create table t(id int)");
        Workspace ws = open(project);

        CompletableFuture<Void> done = action(ws, "createConnector");
        ConnectorEditor editor = window(ConnectorEditor.class);
        ConnectorForm.fill(editor, "PostgreSQL", "main", "", "shop", "sa", "pw");
        // later is used rather than edt because the empty host raises a message box that has to be
        // answered before submit can return; answer(0) takes its first option and returns the
        // text.
        later(editor::submit);
        assertTrue(answer(0).startsWith("Please set the host name."));

        // null keeps the name main and the empty host from the first fill; only the type, database
        // and wrong password change.
        ConnectorForm.fill(editor, "H2", null, null, db.getDatabase(), null, "wrong");
        edt(editor::testConnection);
        assertTrue(answer(0).startsWith("Wrong user name or password"));
        // A failed test leaves the editor open, so the same window is reused below.
        assertTrue(editor.isVisible());

        // Only the password changes; every other field keeps what the previous fill set.
        edt(() -> editor.passwordField.setText("pw"));
        edt(editor::submit);
        await(done);
        DatabaseConnection main = project.connections.getByName("main");
        assertNotNull(main);
        assertEquals(1, project.connections.size());
        assertSame(main, ws.getConnection());
        assertEquals(db.getUrl(), main.getUrl());

        // Connecting is a separate action, run only after the editor has added the connection.
        await(action(ws, "connectivity"));
        assertTrue(ws.isConnected());
    }
}
