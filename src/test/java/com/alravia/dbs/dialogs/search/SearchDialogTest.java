/*
 * Builds an H2 project with SHOWN on a layout and HIDDEN off it, whose AMOUNT column has a
 * comment. The test opens the layout and runs the search dialog for a word from that comment. It
 * walks the result tree to find HIDDEN and its column, and checks that SHOWN is absent. It then
 * selects the HIDDEN node and presses Add, after which the layout must hold HIDDEN.
 */
package com.alravia.dbs.dialogs.search;

import static com.alravia.dbs.layout.ui.editors.EditorDesk.*;
import static org.junit.jupiter.api.Assertions.*;

import com.alravia.dbs.layout.model.Layout;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.project.ui.frame.Workspace;

import java.awt.Point;

import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SearchDialogTest {

    @AfterEach
    void close() {
        closeWindows();
    }

    /**
     * Edit > Search: a word found in a column comment lists the table and its column; the table,
     * not on the open layout, is added to it from the dialog.
     */
    @Test
    void searchFindsCommentsAndAddsTheTableToTheLayout() throws Exception {
        Project project = project("search", "H2");
        TableLayout shown = project.schemes.get(0).newTable("SHOWN");
        shown.addColumn("ID", project.getDbType().getIntegerType());
        TableLayout hidden = project.schemes.get(0).newTable("HIDDEN");
        hidden.addColumn("AMOUNT", project.getDbType().getIntegerType()).setDescription("gross turnover");
        Layout layout = project.addLayout("Main");
        layout.addGraphAt(shown, new Point(20, 20));
        Workspace ws = open(project);
        pane(ws, layout);

        await(action(ws, "search"));
        SearchDialog dialog = window(SearchDialog.class);
        edt(() -> {
            dialog.keywordCombo.setSelectedItem("turnover");
            dialog.searchAction.actionPerformed(null);
        });
        // The tree root is a MatchNode, and each table and column found is a node below it.
        MatchNode root = (MatchNode) edt(() -> dialog.tree.getModel().getRoot());
        MatchNode table = edt(() -> find(root, hidden));
        assertNotNull(table, "the table of the matching column is listed");
        assertNotNull(edt(() -> find(table, hidden.columns.getByName("AMOUNT"))), "the matching column is listed");
        // SHOWN has no text with the keyword, so no node refers to it.
        assertNull(edt(() -> find(root, shown)));

        edt(() -> {
            // The selection path is built from the model's path from the root down to the table's
            // node.
            dialog.tree.setSelectionPath(new TreePath(((javax.swing.tree.DefaultTreeModel) dialog.tree.getModel()).getPathToRoot(table)));
            dialog.addButton.doClick();
        });
        assertNotNull(edt(() -> layout.diagram.findNode(hidden)), "the table is added to the layout");
        edt(dialog::dispose);
    }

    /**
     * Depth-first search by identity of diagramObject; it returns the first node found, or null
     * when no node refers to item.
     */
    private static MatchNode find(MatchNode node, Object item) {
        if (node.diagramObject == item) {
            return node;
        }
        for (Object child : node.children) {
            MatchNode found = find((MatchNode) child, item);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
