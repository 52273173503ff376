/*
 * Walks through the project life cycle of the workspace. A new offline project is saved, saved
 * under another name, closed, reopened from the welcome panel and opened from a file. A project is
 * built from a SQL file of CREATE TABLE statements, after a broken file first shows a parse error.
 * Finally, exit saves a changed project. Tests clear the modified flag of any project already
 * open, then trigger actions by name and answer the file choosers and message windows those
 * actions open.
 */
package com.alravia.dbs.project.ui.frame;

import static com.alravia.dbs.project.ui.frame.DesktopDriver.action;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.choose;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.click;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.closeWindows;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.edt;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.find;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.texts;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.waitFor;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alravia.dbs.layout.model.ForeignKey;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.project.ui.welcome.WelcomePanel;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EventObject;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;

import org.jdesktop.application.Application;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WorkspaceProjectTest {

    @Test
    void aNewOfflineProjectIsSavedSavedAsClosedReopenedAndOpened(@TempDir Path dir) throws Exception {
        Workspace ws = DesktopDriver.workspace();
        edt(() -> {
            if (ws.hasProject()) {
                ws.getProject().modified = false;
            }
        });
        action(ws, "newProjectOffline");
        click(window("New Project"), "OK");
        waitFor(() -> ws.hasProject() && "New Project".equals(ws.getProject().getName()) && ws.getLayoutPane() != null, "the new project");

        File first = dir.resolve("first.dbs").toFile();
        action(ws, "saveProject");
        // The chosen name has no extension, and the save must append .dbs to give first.dbs.
        choose(window("Save project as"), dir.resolve("first").toFile());
        // The save counts as done once the project points at first.dbs and is no longer modified.
        waitFor(() -> first.equals(ws.getProject().getFile()) && !ws.getProject().modified, "the first save");
        assertTrue(Files.readString(first.toPath()).contains("<schema name=\"Schema_1\""));

        File second = dir.resolve("second.dbs").toFile();
        action(ws, "saveProjectAs");
        choose(window("Save project as"), second);
        waitFor(() -> second.equals(ws.getProject().getFile()) && second.isFile(), "the save as");

        action(ws, "close").get(20, TimeUnit.SECONDS);
        edt(() -> assertFalse(ws.hasProject()));
        WelcomePanel welcome = edt(() -> find(ws.getFrame(), WelcomePanel.class).get(0));
        edt(welcome::reopenProject);
        // reopenProject shows a popup that is the first element of the menu selection path. Its
        // item reads Reopen followed by the file's full path.
        click(edt(() -> (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0]), "Reopen " + second.getPath());
        waitFor(() -> ws.hasProject() && second.equals(ws.getProject().getFile()) && ws.getLayoutPane() != null, "the reopened project");

        action(ws, "openProjectFile");
        choose(window("Open project"), first);
        waitFor(() -> ws.hasProject() && first.equals(ws.getProject().getFile()), "the opened project");
    }

    @Test
    void aSqlFileOfCreateTablesBecomesANewProjectWithItsKeysAndForeignKeyDrawn(@TempDir Path dir) throws Exception {
        Path sql = dir.resolve("shop.sql");
        // Both tables have a one-column primary key, one of them named by a constraint, and a
        // named foreign key leads from orders.customer_id to customers.id.
        Files.writeString(sql, "CREATE TABLE customers (\n id INTEGER NOT NULL,\n name VARCHAR(100) NOT NULL,\n PRIMARY KEY (id)\n);\n"
                + "CREATE TABLE orders (\n id INTEGER NOT NULL,\n customer_id INTEGER NOT NULL,\n ordered DATE,\n CONSTRAINT pk_orders PRIMARY KEY (id),\n"
                + " CONSTRAINT fk_orders_customers FOREIGN KEY (customer_id) REFERENCES customers (id)\n);\n");
        Workspace ws = DesktopDriver.workspace();
        edt(() -> {
            if (ws.hasProject()) {
                ws.getProject().modified = false;
            }
        });
        Path bad = dir.resolve("bad.sql");
        // The doubled comma makes the parser fail. The Error reading SQL file window must then
        // carry the parser's message.
        Files.writeString(bad, "CREATE TABLE t (id INTEGER,, name);\n");
        action(ws, "newProjectFromSqlFile");
        choose(window("Open SQL file"), bad.toFile());
        java.awt.Window error = window("Error reading SQL file");
        assertTrue(edt(() -> texts(error)).contains("Encountered unexpected token"), "the parser's message");
        closeWindows();

        action(ws, "newProjectFromSqlFile");
        choose(window("Open SQL file"), sql.toFile());
        // The project takes its name from the file name without its extension, so shop.sql gives
        // shop.
        waitFor(() -> ws.hasProject() && "shop".equals(ws.getProject().getName()) && ws.getLayoutPane() != null, "the project of the SQL file");
        edt(() -> {
            Schema schema = ws.getProject().schemes.get(0);
            TableLayout customers = schema.tables.getByName("customers");
            TableLayout orders = schema.tables.getByName("orders");
            assertEquals(List.of(customers.columns.getByName("id")), customers.getPrimaryKey().getColumns());
            assertEquals("pk_orders", orders.getPrimaryKey().getName());
            // NOT NULL in the SQL must make the column mandatory.
            assertTrue(orders.columns.getByName("customer_id").isMandatory());
            ForeignKey fk = orders.foreignKeys.getByName("fk_orders_customers");
            assertEquals(customers, fk.getTargetTable());
            assertEquals(List.of(orders.columns.getByName("customer_id")), fk.getColumns());
            assertEquals(List.of(customers.columns.getByName("id")), fk.getTargetColumns());
            // Both tables are placed on the diagram.
            assertEquals(2, ws.getDiagramModel().nodes.size());
        });
        // The edge is drawn after the project opens, so the test polls for it.
        waitFor(() -> ws.getLayoutPane().diagramPane.renderer.containsEdge(ws.getProject().schemes.get(0).tables.getByName("orders").foreignKeys.get(0)), "the foreign key to be drawn");
        closeWindows();
    }

    @Test
    void exitSavesTheChangedProjectWhenAskedBeforeItEnds(@TempDir Path dir) throws Exception {
        Workspace ws = DesktopDriver.sample(dir);
        AtomicBoolean exiting = new AtomicBoolean();
        // The veto records that exit reached the listeners and returns false, so the test run
        // keeps going.
        Application.ExitListener veto = new Application.ExitListener() {
            public boolean canExit(EventObject event) {
                exiting.set(true);
                return false;
            }

            public void willExit(EventObject event) {
            }
        };
        edt(() -> {
            ws.addExitListener(veto);
            // Changing a description and raising modified make the exit ask about saving.
            ws.getProject().schemes.get(0).tables.getByName("customers").setDescription("Buyers of the shop");
            ws.getProject().modified = true;
        });
        try {
            action(ws, "exitDbSchema");
            // Answering Yes saves the project. Once exit reaches the veto, the file must hold the
            // new description and modified must be false.
            click(window("Close project"), "Yes");
            waitFor(exiting::get, "the exit");
            assertTrue(Files.readString(ws.getProject().getFile().toPath()).contains("Buyers of the shop"));
            edt(() -> assertFalse(ws.getProject().modified));
        } finally {
            // Removing the veto in finally keeps it from affecting later exits.
            edt(() -> ws.removeExitListener(veto));
        }
    }
}
