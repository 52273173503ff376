/*
 * Checks New view while connected to an H2 database that holds APP.ITEM. The editor's name and
 * script are filled, the script is tested and must report success, and submit commits it. The
 * asserts then read the project, query the database's INFORMATION_SCHEMA through a session of
 * their own, and check the diagram and the structure tree.
 */
package com.alravia.dbs.layout.ui.editors;

import static com.alravia.dbs.layout.ui.editors.EditorDesk.*;
import static org.junit.jupiter.api.Assertions.*;

import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.layout.model.ViewLayout;
import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.rdbms.connect.config.DatabaseConnection;
import com.alravia.dbs.rdbms.connect.config.ConnectionSession;
import com.alravia.dbs.rdbms.connect.config.ResultSetWrapper;
import com.alravia.dbs.rdbms.connect.config.SqlQuery;

import java.awt.Font;
import java.util.concurrent.CompletableFuture;

import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ViewEditorTest {

    @AfterEach
    void close() {
        closeWindows();
    }

    /**
     * Schema > New view while connected: the script is tested against the database, which reads
     * its columns; OK creates the view in the database and in the project, where the diagram and
     * the structure tree show it.
     */
    @Test
    void newViewIsTestedAndCreatedInTheDatabase() throws Exception {
        Project project = project("views", "H2");
        DatabaseConnection db = h2(project, "viewdb", "");
        project.connections.add(db);
        sql(db, "create schema APP", "create table APP.ITEM(ID int primary key, PRICE int)");
        Schema schema = project.schemes.get(0);
        Workspace ws = open(project);
        // Connecting is awaited in full, so the view editor opens while the workspace is connected
        // and testView can reach the database.
        await(action(ws, "connectivity"));

        CompletableFuture<Void> done = action(ws, "newView");
        ViewEditor editor = window(ViewEditor.class);
        edt(() -> {
            // The name field is the one whose proposal starts with VIEW_, and the script area is
            // the one in a monospaced font.
            find(editor, JTextField.class, f -> f.getText().toUpperCase().startsWith("VIEW_")).setText("EXPENSIVE");
            find(editor, JTextArea.class, a -> Font.MONOSPACED.equals(a.getFont().getFamily())).setText("SELECT ID, PRICE FROM APP.ITEM WHERE PRICE > 10");
        });
        // testView reports its result as a message; answer(0) returns that message's text for the
        // check.
        edt(editor::testView);
        assertEquals("Test succeeded !", answer(0));
        edt(editor::submit);
        await(done);
        assertTrue(ws.isConnected(), "the workspace stays connected after the commit");

        ViewLayout view = schema.views.getByName("EXPENSIVE");
        assertNotNull(view, "the view is in the schema");
        assertNotNull(view.getColumns().getByName("PRICE"), "the tested columns are kept");
        // A separate session is opened for the check and released in finally, so a failing assert
        // does not leave it open.
        ConnectionSession session = db.openSession("check");
        try {
            ResultSetWrapper rs = session.executeQuery(new SqlQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.VIEWS WHERE TABLE_NAME = 'EXPENSIVE'"));
            assertTrue(rs.next());
            assertEquals(1, rs.getInt(1), "the view is created in the database");
            rs.close();
        } finally {
            session.release();
        }
        assertNotNull(edt(() -> ws.getLayoutPane().diagramPane.getModel().findNode(view)), "the view is drawn");
        assertTrue(edt(() -> inStructure(ws, schema.views, view)));
    }
}
