/*
 * Exercises the Manage connections dialog against throwaway H2 databases. The first test takes one
 * connection through add, rename, reconnect, choosing with OK, delete, and closing by the window
 * frame; the dialog's add and edit buttons open the same ConnectorEditor each time. The second
 * test checks that choosing another connection closes the idle JDBC connections of the one it
 * replaces. Dialog methods run on the event thread through edt, or through later when they open a
 * nested window; their futures are awaited only after that window is handled.
 */
package com.alravia.dbs.rdbms.connect.ui;

import static com.alravia.dbs.layout.ui.editors.EditorDesk.*;
import static org.junit.jupiter.api.Assertions.*;

import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.rdbms.connect.config.DatabaseConnection;

import java.awt.event.WindowEvent;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DatabaseConnectionsDialogTest {

    @AfterEach
    void close() {
        closeWindows();
    }

    /**
     * Connection > Manage connections: add a connection, edit it, reconnect it, choose it with
     * OK; then delete it, and close the list by its window.
     */
    @Test
    void connectionListAddsEditsReconnectsAndDeletes() throws Exception {
        Project project = project("connections", "H2");
        DatabaseConnection db = h2(new Project("setup"), "listdb", "");
        sql(db, "create table t(id int)");
        Workspace ws = open(project);

        CompletableFuture<Void> done = action(ws, "connectors");
        DatabaseConnectionsDialog dialog = window(DatabaseConnectionsDialog.class);
        // addConnection opens the editor as a nested window, so it runs through later and its
        // future is awaited after submit.
        CompletableFuture<Void> added = later(dialog::addConnection);
        ConnectorEditor editor = window(ConnectorEditor.class);
        ConnectorForm.fill(editor, "H2", "first", null, db.getDatabase(), "sa", "");
        edt(editor::submit);
        await(added);
        DatabaseConnection first = project.connections.getByName("first");
        assertNotNull(first);
        // The connection just added becomes the list's selection, which editConnection below
        // relies on.
        assertSame(first, edt(() -> dialog.connectionList.getSelectedValue()));

        CompletableFuture<Void> edited = later(dialog::editConnection);
        editor = window(ConnectorEditor.class);
        ConnectorEditor renaming = editor;
        edt(() -> renaming.nameField.setText("renamed"));
        edt(editor::submit);
        await(edited);
        assertEquals("renamed", first.getName());
        // Renaming changes the lookup key, so the old name no longer finds anything.
        assertNull(project.connections.getByName("first"));

        // Opening a native connection through the workspace raises the open count above zero; the
        // drop to zero after reconnect shows that reconnect closed it.
        ws.connectToDatabase("check").getNativeConnection();
        assertTrue(first.getOpenConnectionCount() > 0);
        edt(dialog::reconnectConnection);
        assertEquals(0, first.getOpenConnectionCount());

        // Clearing the active connection first means the assertSame below can only pass if OK sets
        // it from the list selection.
        edt(() -> ws.setConnection(null));
        edt(dialog::ok);
        await(done);
        assertSame(first, ws.getConnection(), "the chosen connection is the active one");

        // When the dialog opens again, the connection chosen last time is already selected, so
        // deleteConnection acts on it.
        done = action(ws, "connectors");
        DatabaseConnectionsDialog again = window(DatabaseConnectionsDialog.class);
        assertSame(first, edt(() -> again.connectionList.getSelectedValue()));
        edt(again::deleteConnection);
        assertTrue(project.connections.isEmpty());
        assertEquals(0, edt(() -> again.connectionList.getModel().getSize()));
        edt(again::cancel);
        await(done);

        // The listener count is taken before the dialog opens and compared after it closes, so a
        // listener it registers but fails to remove shows up as a difference.
        int listeners = ws.getContext().getTaskMonitor().getPropertyChangeListeners().length;
        done = action(ws, "connectors");
        DatabaseConnectionsDialog closed = window(DatabaseConnectionsDialog.class);
        // WINDOW_CLOSING imitates the frame's close box, which is a different path from the cancel
        // button used above.
        edt(() -> closed.dispatchEvent(new WindowEvent(closed, WindowEvent.WINDOW_CLOSING)));
        await(done);
        assertEquals(listeners, ws.getContext().getTaskMonitor().getPropertyChangeListeners().length, "closing the window lets go of the task monitor");
    }

    /**
     * Choosing another connection lets the active one go: its idle JDBC connection is closed.
     */
    @Test
    void choosingAnotherConnectionClosesTheIdleOnesOfTheFirst() throws Exception {
        Project project = project("switch", "H2");
        DatabaseConnection first = h2(project, "switch1", ""), second = h2(project, "switch2", "");
        project.connections.add(first);
        project.connections.add(second);
        Workspace ws = open(project);
        // One query leaves exactly one open JDBC connection on first, the count that choosing
        // second must bring to zero.
        sql(first, "select 1");
        assertEquals(1, first.getOpenConnectionCount());

        CompletableFuture<Void> done = action(ws, "connectors");
        DatabaseConnectionsDialog dialog = window(DatabaseConnectionsDialog.class);
        // false keeps the list from scrolling; only the selection matters to ok.
        edt(() -> dialog.connectionList.setSelectedValue(second, false));
        edt(dialog::ok);
        await(done);
        assertSame(second, ws.getConnection());
        assertEquals(0, first.getOpenConnectionCount());
    }
}
