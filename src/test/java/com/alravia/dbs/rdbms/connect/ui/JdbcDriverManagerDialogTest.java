/*
 * Drives the JDBC driver manager dialog, using the jar of the first registered H2 driver as a real
 * jar to browse to. The first test creates a database named LocalH2 from that jar, edits its URL
 * pattern in the driver table and removes the driver by deleting the copied jar. The second test
 * adds the same jar to H2 again. Both write to the drivers folder and the drivers XML file under
 * Logger's paths; the second deletes its copy and the XML file in finally and reloads the H2
 * drivers.
 */
package com.alravia.dbs.rdbms.connect.ui;

import static com.alravia.dbs.layout.ui.editors.EditorDesk.*;
import static org.junit.jupiter.api.Assertions.*;

import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.rdbms.connect.config.DatabaseNames;
import com.alravia.dbs.rdbms.connect.config.DriverRegistry;
import com.alravia.dbs.rdbms.connect.config.JdbcDriver;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class JdbcDriverManagerDialogTest {

    @AfterEach
    void close() {
        closeWindows();
    }

    /**
     * Tools > JDBC drivers: the drivers of the project's database are listed; a new database
     * gets a driver from a jar (class read from the jar, pattern typed), its pattern is edited in
     * the list and saved; removing a driver tells how, and once its jar is deleted it is gone.
     */
    @Test
    void driversAreListedAddedEditedAndRemoved() throws Exception {
        Workspace ws = open(project("drivers", "H2"));
        // The jar file of the first H2 driver is what Browse picks in both tests.
        File h2Jar = ((JdbcDriver) DriverRegistry.getDrivers("H2").get(0)).driverFile;

        CompletableFuture<Void> done = action(ws, "driverManager");
        JdbcDriverManagerDialog dialog = window(JdbcDriverManagerDialog.class);
        // Column 0 of the driver table shows the jar's file name.
        assertEquals(h2Jar.getName(), edt(() -> dialog.tableModel.getValueAt(0, 0)));

        CompletableFuture<Void> added = later(dialog::addRdbms);
        // choose enters the new database name. answer(0) takes the first option of the message
        // that follows, before the Add Driver dialog appears.
        choose("LocalH2");
        answer(0);
        AddDriverDialog add = window(AddDriverDialog.class);
        // Browse opens a file chooser that blocks, so it is clicked through later and pickFile
        // answers the chooser.
        later(() -> find(add, AbstractButton.class, b -> "Browse...".equals(b.getText())).doClick());
        pickFile(h2Jar);
        // The class list fills only once the jar has been read, so waitFor polls until it has an
        // item.
        waitFor(() -> find(add, JComboBox.class, c -> true).getItemCount() > 0, "the driver class read from the jar");
        assertEquals("org.h2.Driver", edt(() -> find(add, JComboBox.class, c -> true).getSelectedItem()));
        edt(() -> {
            find(add, JTextField.class, f -> f.getText().startsWith("jdbc:")).setText("jdbc:h2:<file>");
            find(add, AbstractButton.class, b -> "OK".equals(b.getName())).doClick();
        });
        await(added);
        assertTrue(DatabaseNames.getNames().contains("LocalH2"));
        // The combo box count has to equal the number of database names, so adding LocalH2 must
        // not list any database twice.
        assertEquals(DatabaseNames.getNames().size(), edt(() -> find(dialog, JComboBox.class, c -> true).getItemCount()), "each database is listed once");
        assertTrue(new File(new File(new File(Logger.driversDir), "LocalH2"), h2Jar.getName()).exists(), "the jar is copied to the drivers folder");
        assertEquals(1, edt(() -> dialog.tableModel.getRowCount()), "the new driver is listed");

        edt(() -> {
            // A row is selected first because editDriver works on the selected row of the table.
            dialog.driverTable.setRowSelectionInterval(0, 0);
            dialog.editDriver();
            TableCellEditor editor = dialog.driverTable.getCellEditor();
            find(dialog.driverTable.getEditorComponent(), javax.swing.text.JTextComponent.class, t -> true).setText("jdbc:h2:file:<file>");
            // stopCellEditing commits the typed pattern. The next two assertions then read it back
            // from the registry and from the saved XML file.
            editor.stopCellEditing();
        });
        assertEquals("jdbc:h2:file:<file>", ((JdbcDriver) DriverRegistry.getDrivers("LocalH2").get(0)).jdbcUrl.getUrlPattern());
        assertTrue(Files.readString(Logger.driversXmlFile.toPath()).contains("jdbc:h2:file:"), "the edited pattern is saved");

        // removeDriver only shows a message, taken below by answer(0); the driver stays until its
        // jar is deleted.
        later(dialog::removeDriver);
        assertTrue(answer(0).contains("delete its .jar file"), "removing tells how");
        Files.delete(new File(new File(new File(Logger.driversDir), "LocalH2"), h2Jar.getName()).toPath());
        // Selecting LocalH2 again rebuilds the table, which no longer finds the deleted jar.
        edt(() -> find(dialog, JComboBox.class, c -> true).setSelectedItem("LocalH2"));
        assertEquals(0, edt(() -> dialog.tableModel.getRowCount()), "the deleted driver is gone");
        edt(() -> find(dialog, AbstractButton.class, b -> "Close".equals(b.getText())).doClick());
        await(done);
    }

    /**
     * Add Driver for a database whose class has two URL patterns: with the proposed pattern both
     * stay, each listed once.
     */
    @Test
    void addingADriverKeepsTheOtherPatternOfItsClass() throws Exception {
        Workspace ws = open(project("h2drivers", "H2"));
        File h2Jar = ((JdbcDriver) DriverRegistry.getDrivers("H2").get(0)).driverFile;
        // The copy that Add Driver makes in H2's drivers folder, deleted in finally.
        File copy = new File(new File(new File(Logger.driversDir), "H2"), h2Jar.getName());
        CompletableFuture<Void> done = action(ws, "driverManager");
        JdbcDriverManagerDialog dialog = window(JdbcDriverManagerDialog.class);
        // addDriver works on the database already selected (H2), so no name prompt comes before
        // the Add Driver dialog.
        CompletableFuture<Void> added = later(dialog::addDriver);
        AddDriverDialog add = window(AddDriverDialog.class);
        later(() -> find(add, AbstractButton.class, b -> "Browse...".equals(b.getText())).doClick());
        pickFile(h2Jar);
        waitFor(() -> find(add, JComboBox.class, c -> true).getItemCount() > 0, "the driver class read from the jar");
        // OK is clicked with the proposed class and pattern left as they are.
        edt(() -> find(add, AbstractButton.class, b -> "OK".equals(b.getName())).doClick());
        try {
            await(added);
            // Two rows: the existing driver and the added one. Row 1, column 2 holds the tcp
            // pattern, each listed once.
            assertEquals(2, edt(() -> dialog.tableModel.getRowCount()));
            assertTrue(edt(() -> dialog.tableModel.getValueAt(1, 2)).toString().startsWith("jdbc:h2:tcp:"));
        } finally {
            // the next run starts from the shipped driver list and jar
            Files.deleteIfExists(copy.toPath());
            Files.deleteIfExists(Logger.driversXmlFile.toPath());
            DriverRegistry.loadDrivers("H2");
        }
        // The dialog is closed only after the restore, so the action's future completes last.
        edt(() -> find(dialog, AbstractButton.class, b -> "Close".equals(b.getText())).doClick());
        await(done);
    }
}
