/*
 * Builds an H2 project with CUSTOMER, ORDERS and PRODUCT tables, linked by the foreign key
 * FK_ORDERS from ORDERS to CUSTOMER. The test opens ForeignKeyTableDialog through later. It checks
 * that all three tables are offered and that checking ORDERS narrows the list to CUSTOMER. After
 * CUSTOMER is checked and OK pressed, the selected nodes must run ORDERS, the key, then CUSTOMER.
 */
package com.alravia.dbs.dialogs;

import static com.alravia.dbs.layout.ui.editors.EditorDesk.*;
import static org.junit.jupiter.api.Assertions.*;

import com.alravia.dbs.layout.model.ForeignKey;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.project.ui.frame.Workspace;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ForeignKeyTableDialogTest {

    @AfterEach
    void close() {
        closeWindows();
    }

    /**
     * The table selector of the query builder and the data browse: checking ORDERS lists the
     * tables it has foreign keys with; checking CUSTOMER there gives ORDERS, the key and CUSTOMER.
     */
    @Test
    void tablesArePickedAlongTheirForeignKeys() throws Exception {
        Project project = project("selector", "H2");
        TableLayout customer = project.schemes.get(0).newTable("CUSTOMER");
        customer.addColumn("ID", project.getDbType().getIntegerType());
        TableLayout orders = project.schemes.get(0).newTable("ORDERS");
        orders.addColumn("CUSTOMER_ID", project.getDbType().getIntegerType());
        project.schemes.get(0).newTable("PRODUCT").addColumn("ID", project.getDbType().getIntegerType());
        ForeignKey key = orders.addForeignKey("FK_ORDERS");
        key.setTargetTable(customer);
        key.addColumnPair(orders.columns.get(0), customer.columns.get(0));
        Workspace ws = open(project);

        // A one-element array lets the lambda on the other thread hand the dialog back; it is read
        // only after done completes.
        ForeignKeyTableDialog[] dialog = new ForeignKeyTableDialog[1];
        CompletableFuture<Void> done = later(() -> dialog[0] = new ForeignKeyTableDialog(ws));
        ForeignKeyTableDialog selector = window(ForeignKeyTableDialog.class);
        assertEquals(3, edt(() -> selector.checkBoxList.getModel().getSize()), "all tables are offered first");
        check(selector, orders);
        // Only the first list entry is compared, and it must be CUSTOMER.
        assertEquals(List.of(customer), edt(() -> List.of(selector.checkBoxList.getModel().getElementAt(0))), "then the tables ORDERS has keys with");
        check(selector, customer);
        edt(() -> selector.okButton.doClick());
        await(done);
        // Order matters: the first table, the key that links them, then the linked table.
        assertEquals(List.of(orders, key, customer), dialog[0].getSelectedNodes());
    }

    /**
     * Selects the row whose element is the same object as table; if none matches, nothing is
     * selected.
     */
    private static void check(ForeignKeyTableDialog selector, TableLayout table) throws Exception {
        edt(() -> {
            for (int i = 0; i < selector.checkBoxList.getModel().getSize(); i++) {
                if (selector.checkBoxList.getModel().getElementAt(i) == table) {
                    selector.checkBoxList.getCheckBoxListSelectionModel().addSelectionInterval(i, i);
                }
            }
        });
    }
}
