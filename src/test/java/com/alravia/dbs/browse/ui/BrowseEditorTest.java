/*
 * Both tests build the database with DataDesk, open a browse editor through the workspace action,
 * and then drive its windows inside edt. The test reads a window's rows through loaded, which
 * gives null until the window's model reports LoadState.loaded, so every waitFor that compares a
 * list stays false until a reload has ended. ids waits for the first load and then reads the id
 * column.
 */
package com.alravia.dbs.browse.ui;

import static com.alravia.dbs.data.ui.DataDesk.row;
import static com.alravia.dbs.data.ui.DataDesk.rows;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.click;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.edt;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.find;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.texts;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.waitFor;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alravia.dbs.browse.loader.LoadState;
import com.alravia.dbs.browse.ui.filter.BrowseFilterPopup;
import com.alravia.dbs.data.ui.DataDesk;
import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.layout.model.ForeignKey;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.project.ui.frame.Workspace;

import java.awt.Cursor;
import java.awt.Window;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tools / New Relational Data Browse on the shop: the tables open in windows joined by their
 * foreign key, and their records are filtered, ordered and changed there.
 */
class BrowseEditorTest {

    /**
     * JUnit gives each test a fresh folder; DataDesk.open makes the database file there.
     */
    @TempDir
    Path dir;

    @Test
    void followsForeignKeysBothWaysAndFiltersAndOrdersRows() throws Exception {
        // The appended update renames customer 3 to O'Neil (the quote is doubled inside the SQL
        // literal), which the last filter looks for.
        Workspace ws = DataDesk.open(dir, "H2", Stream.concat(Stream.of(DataDesk.SHOP),
                Stream.of("update customer set name = 'O''Neil' where id = 3")).toArray(String[]::new));
        BrowseEditor editor = DataDesk.editor(ws, "newBrowseEditor", BrowseEditor.class);
        TableLayout orders = DataDesk.table(ws, "ORDERS");
        ForeignKey key = orders.getForeignKeys().get(0);
        // With the key between them, ORDERS opens as a child window of CUSTOMER and follows the
        // row chosen there.
        edt(() -> editor.addTables(List.of(DataDesk.table(ws, "CUSTOMER"), key, orders), false));
        BrowseWindow customers = edt(() -> (BrowseWindow) editor.browseWindows.get(0));
        BrowseWindow ordersOfCustomer = edt(() -> (BrowseWindow) customers.getChildFrames().get(0));
        assertEquals(List.of(1, 2, 3), ids(customers));
        // The child starts on the first customer, Ann (id 1), whose orders are 10 and 11.
        assertEquals(List.of(10, 11), ids(ordersOfCustomer));
        assertTrue(edt(() -> find(customers.bottomBar, JLabel.class).stream()
                .anyMatch(l -> l.getCursor().getType() == Cursor.NW_RESIZE_CURSOR && l.getIcon() != null)), "the resize handle");

        // Row index 1 is Bob, id 2, whose only order is 12.
        edt(() -> customers.dataTable.setRowSelectionInterval(1, 1));
        waitFor(() -> List.of(12).equals(loaded(ordersOfCustomer)), "the orders of Bob");

        edt(() -> {
            editor.activateWindow(ordersOfCustomer);
            editor.getAction("join").actionPerformed(null);
        });
        // The join action opens a popup menu, which is the first element of the current menu
        // selection path.
        JPopupMenu joins = edt(() -> (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0]);
        // Following the key back from the orders window opens the customer who owns order 12, Bob,
        // id 2.
        click(joins, "Referred CUSTOMER by " + key.getDisplayName());
        BrowseWindow customerOfOrder = edt(() -> (BrowseWindow) ordersOfCustomer.getChildFrames().get(0));
        assertEquals(List.of(2), ids(customerOfOrder));

        BrowseFilterPopup filter = edt(() -> new BrowseFilterPopup(customers, column(customers, "CITY"), customers.dataTable.getTableHeader()));
        edt(() -> {
            // The pattern matches Rome and Oslo, which both contain a lowercase o, and leaves out
            // Paris, so ids 2 and 3 remain.
            find(filter, JTextField.class).get(0).setText("%o%");
            filter.ok();
        });
        waitFor(() -> List.of(2, 3).equals(loaded(customers)), "the customers of a city with an o");
        BrowseFilterPopup order = edt(() -> new BrowseFilterPopup(customers, column(customers, "NAME"), customers.dataTable.getTableHeader()));
        // Among Bob and O'Neil, descending names put O'Neil (3) before Bob (2).
        edt(order::orderDesc);
        waitFor(() -> List.of(3, 2).equals(loaded(customers)), "the customers by name descending");
        BrowseFilterPopup named = edt(() -> new BrowseFilterPopup(customers, column(customers, "NAME"), customers.dataTable.getTableHeader()));
        edt(() -> {
            // A name with a quote must reach the database as one value; only customer 3 matches.
            find(named, JTextField.class).get(0).setText("O'Neil");
            named.ok();
        });
        waitFor(() -> List.of(3).equals(loaded(customers)), "the customer named with a quote");
    }

    /**
     * An amount below zero breaks the table's check: the database's message shows and the record
     * keeps its value.
     */
    @Test
    void insertsEditsAndDeletesRecordsAndKeepsThemWhenTheDatabaseRefuses() throws Exception {
        Workspace ws = DataDesk.open(dir);
        BrowseEditor editor = DataDesk.editor(ws, "newBrowseEditor", BrowseEditor.class);
        edt(() -> editor.addTables(List.of(DataDesk.table(ws, "ORDERS")), false));
        BrowseWindow window = edt(() -> (BrowseWindow) editor.browseWindows.get(0));
        assertEquals(List.of(10, 11, 12), ids(window));
        // The position in the table's columns is used as the column index of both the view and the
        // model below.
        int amountColumn = edt(() -> window.filterStore.table.getColumns().indexOf(column(window, "AMOUNT")));

        edt(() -> {
            editor.activateWindow(window);
            // The new record is row 0; columns 0 and 1 are the id and the customer, so it becomes
            // order 13 of customer 3.
            editor.getAction("insertRecord").actionPerformed(null);
            window.dataTable.setValueAt(13, 0, 0);
            window.dataTable.setValueAt(3, 0, 1);
            window.dataTable.setValueAt(new BigDecimal("1.5"), 0, amountColumn);
        });
        click(window, "Save");
        waitFor(() -> List.of(10, 11, 12, 13).equals(loaded(window)), "the new record");
        // rows turns DECIMAL into double and integers into int, so the stored record reads as 3
        // and 1.5.
        assertEquals(List.of(row(3, 1.5)), rows(ws, "select customer_id, amount from orders where id = 13"));

        // After the save the reload puts order 13 fourth, at index 3; this edit is written without
        // Save, so the database is polled for it.
        edt(() -> window.dataTable.setValueAt(new BigDecimal("9"), 3, amountColumn));
        waitFor(() -> rows(ws, "select amount from orders where id = 13").equals(List.of(row(9.0))), "the edited amount");

        // Waiting for the reload to show 9.00 (two decimals, as the column's scale gives it) means
        // that the refused edit below starts from a settled model.
        waitFor(() -> window.filterStore.model.getState() == LoadState.loaded
                && "9.00".equals(String.valueOf(window.filterStore.model.getValueAt(3, amountColumn))), "the reload");
        // A negative amount breaks the check on amount, so the database refuses the update.
        edt(() -> window.dataTable.setValueAt(new BigDecimal("-5"), 3, amountColumn));
        Window error = window("Error");
        assertTrue(texts(error).contains("CONSTRAINT"), texts(error));
        click(error, "OK");
        assertEquals(List.of(row(9.0)), rows(ws, "select amount from orders where id = 13"));
        assertEquals("9.00", edt(() -> String.valueOf(window.filterStore.model.getValueAt(3, amountColumn))));

        edt(() -> {
            window.dataTable.setRowSelectionInterval(3, 3);
            editor.getAction("oneRecordView").actionPerformed(null);
        });
        // In this view the model is turned: the record's values stand in column 1, one row per
        // column, so (0,1) is the id and (amountColumn,1) the amount. The second call turns it
        // back.
        assertEquals("13 9.00", edt(() -> window.filterStore.model.getValueAt(0, 1) + " " + window.filterStore.model.getValueAt(amountColumn, 1)));
        edt(() -> editor.getAction("oneRecordView").actionPerformed(null));

        // press does not wait, because the delete opens a modal confirmation that edt would block
        // on.
        DataDesk.press(editor.getAction("deleteRecord"));
        click(window("Delete record"), "Yes");
        waitFor(() -> List.of(10, 11, 12).equals(loaded(window)), "the record to go");
        assertEquals(List.of(), rows(ws, "select id from orders where id = 13"));
    }

    /**
     * The first column of the window's loaded rows, once it has loaded.
     */
    private static List<Object> ids(BrowseWindow window) throws Exception {
        // The rows are read once more after the wait, because the wait only proves that they were
        // loaded.
        waitFor(() -> loaded(window) != null, "the rows of " + window);
        return edt(() -> loaded(window));
    }

    /**
     * On the event thread: the first column of the loaded rows, or null while they load.
     */
    private static List<Object> loaded(BrowseWindow window) {
        if (window.filterStore.model.getState() != LoadState.loaded) {
            return null;
        }
        List<Object> ids = new ArrayList<Object>();
        for (int i = 0; i < window.filterStore.model.getTotalRows(); i++) {
            // The raw id is taken as a Number and turned into an int, so the lists compare equal
            // to List.of of plain ints whatever number type the model holds.
            ids.add(((Number) window.filterStore.model.getRawValueAt(i, 0)).intValue());
        }
        return ids;
    }

    /**
     * Names are compared exactly, in the upper case that the tests pass; no match fails the test.
     */
    private static Column column(BrowseWindow window, String name) {
        for (Column column : window.filterStore.table.getColumns()) {
            if (column.getName().equals(name)) {
                return column;
            }
        }
        throw new AssertionError("No column " + name);
    }
}
