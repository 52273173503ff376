/*
 * Checks that a project schema can be read from a database schema with another name. The project
 * has SHOP with a table ITEM that holds only ID, while an H2 database has STORE.ITEM with ID and
 * QTY. After connecting, the mapping dialog links STORE to SHOP. A refresh must then add QTY to
 * SHOP's ITEM without bringing a STORE schema into the project.
 */
package com.alravia.dbs.layout.ui.editors;

import static com.alravia.dbs.layout.ui.editors.EditorDesk.*;
import static org.junit.jupiter.api.Assertions.*;

import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.rdbms.connect.config.DatabaseConnection;

import java.util.concurrent.CompletableFuture;

import javax.swing.JButton;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SchemaMappingDialogTest {

    @AfterEach
    void close() {
        closeWindows();
    }

    /**
     * Connection > Schema mapping: the database's schemas are listed; the project schema SHOP
     * is mapped to the database schema STORE, and a refresh then reads SHOP's tables from STORE.
     */
    @Test
    void mappedSchemaIsReadFromItsDatabaseSchema() throws Exception {
        Project project = project("mapping", "H2");
        Schema shop = project.addScheme("SHOP", null, "SHOP");
        TableLayout item = shop.newTable("ITEM");
        item.addColumn("ID", project.getDbType().getIntegerType());
        DatabaseConnection db = h2(project, "mappingdb", "");
        project.connections.add(db);
        sql(db, "create schema STORE", "create table STORE.ITEM(ID int, QTY int)");
        Workspace ws = open(project);
        // The connect action is awaited in full, so the database's schema names are read before
        // the mapping dialog opens.
        await(action(ws, "connectivity"));

        CompletableFuture<Void> done = action(ws, "editSchemaMapping");
        SchemaMappingDialog dialog = window(SchemaMappingDialog.class);
        // STORE's row in the mapping table is its index in the connection's list of schema names;
        // -1 means it was not listed.
        int row = db.selection.getSchemaNames().indexOf("STORE");
        assertTrue(row > -1, "the database schemas are listed: " + db.selection.getSchemaNames());
        assertEquals("not mapped", edt(() -> dialog.mappingModel.getValueAt(row, 1)));
        edt(() -> {
            dialog.mappingModel.setValueAt(shop, row, 1);
            // The OK button is found by the look and feel's text for it, taken from UIManager, not
            // by a fixed label.
            find(dialog, JButton.class, b -> b.getText().equals(javax.swing.UIManager.getString("OptionPane.okButtonText"))).doClick();
        });
        await(done);
        assertSame(shop, db.selection.findSchema("STORE"));

        action(ws, "synchronizeRefresh");
        // The refresh future is not awaited; after answer(1) handles the message it shows, the new
        // column is polled for instead.
        answer(1);
        waitFor(() -> item.columns.getByName("QTY") != null, "ITEM of SHOP to get the column of STORE.ITEM");
        assertNull(project.schemes.getByName("STORE"), "no schema STORE comes into the project");
    }
}
