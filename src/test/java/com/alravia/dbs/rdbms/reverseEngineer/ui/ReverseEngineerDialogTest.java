/*
 * Drives New project from database through its windows, against a throwaway H2 database with two
 * schemas. The connector editor connects, and the reverse engineer dialog offers the database's
 * schemas in a project of its own. SHOP's tables are loaded and two of them picked, then the
 * opened workspace is checked for a pruned model and a laid-out diagram. loading reports whether a
 * please-wait dialog is still showing, so waiting for the tables also waits for their load to end.
 */
package com.alravia.dbs.rdbms.reverseEngineer.ui;

import static com.alravia.dbs.layout.ui.editors.EditorDesk.*;
import static org.junit.jupiter.api.Assertions.*;

import com.alravia.dbs.diagram.model.Diagram;
import com.alravia.dbs.layout.model.Layout;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.layout.ui.LayoutPane;
import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.rdbms.connect.config.DatabaseConnection;
import com.alravia.dbs.rdbms.connect.ui.ConnectorEditor;
import com.alravia.dbs.rdbms.connect.ui.ConnectorForm;

import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ReverseEngineerDialogTest {

    /**
     * True while any PleaseWaitDialog is showing; false once none is, including when none was ever
     * opened.
     */
    private static boolean loading() {
        for (java.awt.Window w : java.awt.Window.getWindows()) {
            if (w instanceof com.alravia.dbs.dialogs.PleaseWaitDialog && w.isShowing()) {
                return true;
            }
        }
        return false;
    }

    @AfterEach
    void close() {
        closeWindows();
    }

    /**
     * Project > New project from database: the connection dialog, then the schema dialog where
     * the user checks two tables of one schema; the new project opens with them on a layout.
     */
    @Test
    void newProjectFromDatabaseDrawsThePickedTables() throws Exception {
        DatabaseConnection db = h2(new Project("setup"), "reverse", "pw");
        // NOTE in SHOP and MISC in PUBLIC are never picked, so pruning has one table and one
        // schema to remove.
        sql(db, "create schema shop",
                "create table shop.customer(id int primary key, name varchar(50))",
                "create table shop.orders(id int primary key, customer_id int references shop.customer(id))",
                "create table shop.note(id int primary key)",
                "create table public.misc(id int primary key)");
        Workspace ws = open(project("start", "H2"));

        CompletableFuture<Void> done = action(ws, "newProjectFromDb");
        ConnectorEditor editor = window(ConnectorEditor.class);
        ConnectorForm.fill(editor, "H2", "shopdb", null, db.getDatabase(), "sa", "pw");
        edt(editor::submit);

        ReverseEngineerDialog dialog = window(ReverseEngineerDialog.class);
        // The dialog's project is the one that is opened later, so it is compared by identity
        // below.
        Project project = dialog.project;
        Schema shop = edt(() -> project.schemes.getByName("SHOP"));
        assertNotNull(shop, "the database's schemas are offered: " + project.schemes);
        assertNotNull(edt(() -> project.schemes.getByName("PUBLIC")));
        // Expanding SHOP's tree path is what loads its tables; until then the schema has only its
        // name.
        edt(() -> dialog.loadChildren(Diagram.getTreePath(shop)));
        // Both conditions are needed: three tables, and no please-wait dialog still showing,
        // before picking.
        waitFor(() -> shop.tables.size() == 3 && !loading(), "the tables of SHOP");
        edt(() -> {
            dialog.selectNode(shop.tables.getByName("CUSTOMER"));
            dialog.selectNode(shop.tables.getByName("ORDERS"));
            dialog.ok();
        });
        await(done);
        // The action completes before the workspace has switched, so waitFor polls for the new
        // project and its layout pane.
        waitFor(() -> ws.getProject() == project && ws.getLayoutPane() != null, "the new project to open");

        assertEquals(1, project.connections.size());
        // The new project shares the database connection's dialect object.
        assertSame(db.getDialect(), project.getDbType());
        Layout layout = project.layouts.getByName("SHOP");
        assertNotNull(layout, "a layout for the picked schema: " + project.layouts);
        assertEquals(1, project.schemes.size(), "only the picked schema stays");
        assertNull(shop.tables.getByName("NOTE"), "only the picked tables stay");
        TableLayout orders = shop.tables.getByName("ORDERS");
        // The foreign key from ORDERS to CUSTOMER stays because both ends were picked.
        assertEquals(1, orders.getForeignKeys().size());
        LayoutPane pane = pane(ws, layout);
        assertEquals(2, edt(() -> pane.diagramPane.getModel().nodes.size()));
        // Non-intersecting bounds show the two tables were laid out without overlapping.
        assertFalse(edt(() -> pane.diagramPane.getModel().findNode(orders).getBounds().intersects(pane.diagramPane.getModel().findNode(shop.tables.getByName("CUSTOMER")).getBounds())),
                "the tables are drawn side by side");
    }
}
