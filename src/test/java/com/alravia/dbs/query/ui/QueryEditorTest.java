/*
 * Builds a query through the Query Builder as a user would. Two tables are added, a column is
 * checked by a synthetic mouse click, and order, group-by and filter are set from the column menu
 * actions on the canvas. The filter text is typed into its dialog, which is found by title. The
 * generated SQL must contain the join and the grouping, and running it must give the expected
 * rows. `column` and `menu` look up model nodes and actions by name, and throw `AssertionError` so
 * that a missing name fails the test.
 */
package com.alravia.dbs.query.ui;

import static com.alravia.dbs.data.ui.DataDesk.row;
import static com.alravia.dbs.data.ui.DataDesk.rows;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.click;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.edt;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.find;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.waitFor;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alravia.dbs.data.ui.DataDesk;
import com.alravia.dbs.data.ui.ResultPane;
import com.alravia.dbs.diagram.model.DiagramModel;
import com.alravia.dbs.diagram.ui.DiagramCanvas;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.query.join.ColumnNode;
import com.alravia.dbs.query.join.Query;
import com.alravia.dbs.sql.ui.SqlCodeEditor;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.util.List;

import javax.swing.Action;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tools / New Query Builder: tables joined by their foreign key, a column checked, a filter, an
 * order and an aggregate from the column menus; the built statement runs.
 */
class QueryEditorTest {

    @TempDir
    Path dir;

    @Test
    void buildsAJoinedFilteredOrderedGroupedSelectAndRunsIt() throws Exception {
        Workspace ws = DataDesk.open(dir);
        QueryEditor editor = DataDesk.editor(ws, "newQueryEditor", QueryEditor.class);
        edt(() -> editor.builder.addTables(List.of(DataDesk.table(ws, "CUSTOMER"), DataDesk.table(ws, "ORDERS")), false));
        // Query 0 is taken as CUSTOMER and query 1 as ORDERS, in the order they were passed to
        // `addTables`.
        Query customer = edt(() -> (Query) editor.model.getQueries().get(0));
        Query orders = edt(() -> (Query) editor.model.getQueries().get(1));

        edt(() -> {
            // The column is checked through the canvas hit test on the first node's bounds, not
            // through the model.
            clickSecondColumn(editor.builder.getCanvas(), editor.model.getNodes().get(0).getBounds());
            menu(editor, customer, "NAME", "Order ascending").actionPerformed(null);
            menu(editor, orders, "AMOUNT", "Group by others, sum( AMOUNT )").actionPerformed(null);
        });
        // The Filter action is looked up on the event thread, pressed through `DataDesk.press`,
        // and its dialog is then found by title.
        DataDesk.press(edt(() -> menu(editor, orders, "AMOUNT", "Filter...")));
        Window filter = window("Filter clause");
        edt(() -> find(filter, JTextArea.class).get(0).setText("AMOUNT > 6"));
        click(filter, "OK");
        waitFor(() -> !filter.isShowing(), "the filter dialog to close");

        String sql = edt(() -> editor.getEditorText());
        // Waits until the SQL pane is over 50 pixels high, meaning its lines are shown.
        waitFor(() -> find(editor, SqlCodeEditor.class).get(0).getHeight() > 50, "the SQL pane to show its lines");
        // The expected text is matched exactly, including the two spaces before the closing
        // parenthesis.
        assertTrue(sql.contains("INNER JOIN PUBLIC.ORDERS o ON ( c.ID = o.CUSTOMER_ID  )") && sql.contains("GROUP BY c.NAME"), sql);
        edt(() -> editor.getAction("run").actionPerformed(null));
        ResultPane result = DataDesk.result(editor);
        // Expected rows: one per customer name in ascending order, with AMOUNT summed over orders
        // above 6.
        assertEquals(List.of(row("Ann", 7.0), row("Bob", 12.0)), edt(() -> rows(result.resultModel)));
    }

    /**
     * Presses and releases the mouse on the name of the node's second column, through the hit test.
     */
    private static void clickSecondColumn(DiagramCanvas canvas, Rectangle node) {
        // The model point lies 3 cells right of the node's left edge and 3.5 cells below its top,
        // for example (x + 3·cellSize, y + 3.5·cellSize); it is then converted to view
        // coordinates.
        int x = canvas.toViewX(node.x + 3 * DiagramModel.cellSize), y = canvas.toViewY(node.y + 3.5 * DiagramModel.cellSize);
        for (int id : new int[]{MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
            // A press and then a release with button 1 and a click count of 1, dispatched directly
            // to the canvas.
            canvas.dispatchEvent(new MouseEvent(canvas, id, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
        }
    }

    /**
     * Returns the first `ColumnNode` with exactly that name, skipping entries of other types.
     */
    private static ColumnNode column(Query query, String name) {
        for (Object o : query.getColumns()) {
            if (o instanceof ColumnNode && ((ColumnNode) o).getName().equals(name)) {
                return (ColumnNode) o;
            }
        }
        throw new AssertionError("No column " + name);
    }

    /**
     * The item of the column's menu in the diagram.
     */
    private static Action menu(QueryEditor editor, Query query, String column, String item) {
        for (Object o : editor.builder.getCanvas().getMenuActions(query, column(query, column))) {
            // Items are matched on their exact `Action.NAME` text, such as "Group by others, sum(
            // AMOUNT )".
            if (item.equals(((Action) o).getValue(Action.NAME))) {
                return (Action) o;
            }
        }
        throw new AssertionError("No menu item " + item);
    }
}
