/*
 * Shows a query builder's diagram and turns clicks, menus and added tables into changes of the
 * query builder model, rebuilding the editor's SQL after each. The canvas is subclassed in place:
 * a column click toggles its check, an item click opens its editor, a right click shows a menu
 * built by createMenuActions, and moving columns or creating keys does nothing. beginUpdate and
 * endUpdate keep a counter that holds back the SQL rebuild done by refresh, so a batch such as
 * addTables rebuilds it once at its end.
 */
package com.alravia.dbs.query.ui;

import com.alravia.dbs.diagram.model.Column;
import com.alravia.dbs.diagram.model.ColumnProvider;
import com.alravia.dbs.diagram.model.DiagramModel;
import com.alravia.dbs.diagram.model.DiagramNode;
import com.alravia.dbs.diagram.model.DiagramRelation;
import com.alravia.dbs.diagram.model.DiagramTable;
import com.alravia.dbs.diagram.model.Table;
import com.alravia.dbs.diagram.ui.DiagramCanvas;
import com.alravia.dbs.diagram.ui.DiagramScrollPanel;
import com.alravia.dbs.diagram.ui.ItemKind;
import com.alravia.dbs.layout.model.ForeignKey;
import com.alravia.dbs.layout.ui.editors.EditorFactory;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.query.join.ColumnNode;
import com.alravia.dbs.query.join.Query;
import com.alravia.dbs.query.join.QueryEditorModel;
import com.alravia.dbs.rdbms.DatabaseDialect;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JPanel;

/**
 * The diagram of a query builder: its tables drawn with a check box for each column, joined by
 * their foreign keys. Checking a column, adding a filter, an order or an aggregate rebuilds the
 * editor's SQL.
 */
public class QueryPane extends JPanel {

    final QueryEditor editor;
    private final QueryEditorModel model;
    private final DiagramCanvas canvas;
    /**
     * While above zero, changes do not rebuild the SQL; endUpdate rebuilds it once.
     */
    private int updateLevel = 0;

    public QueryPane(final QueryEditor editor) {
        super(new BorderLayout());
        this.editor = editor;
        this.model = editor.model;
        canvas = new DiagramCanvas(model.diagram, true) {
            @Override
            public Workspace getWorkspace() {
                return editor.getWorkspace();
            }

            @Override
            public void updateSelectionUi() {
            }

            @Override
            public void onColumnPartClick(Column column, MouseEvent e, ItemKind part) {
                // Flips whether the column is checked, then refresh rebuilds the SQL so the
                // statement follows the new state.
                column.setSelected(!column.isSelected());
                refresh();
            }

            @Override
            public void onItemClick(ColumnProvider item, MouseEvent e) {
                // Opens the item's editor, then redraws and rebuilds the SQL for any change made
                // there.
                EditorFactory.createEditor(editor.getWorkspace(), item);
                refresh();
            }

            @Override
            public void onRightClick(MouseEvent e) {
                // A menu opens only when a pressed item exists; otherwise the right click does
                // nothing.
                ColumnProvider item = getPressedItem();
                if (item != null) {
                    showContextMenu(item);
                }
            }

            @Override
            public void onItemSelect(MouseEvent e) {
            }

            @Override
            public void refreshModel() {
                refresh();
            }

            @Override
            public boolean isToolTipBlocked() {
                return false;
            }

            @Override
            public List getMenuActions(Table table, Column column) {
                // Every table on this diagram is a Query, as addTables places them; a column that
                // is not a ColumnNode gets only the table's actions.
                return createMenuActions((Query) table, column instanceof ColumnNode ? (ColumnNode) column : null);
            }

            @Override
            public void moveColumn(Table table, Column fromColumn, Column toColumn) {
            }

            @Override
            public void createFkFromTable(Table table, Column column) {
            }

            @Override
            public void createForeignKey(Column column, Column column2) {
            }

            @Override
            public boolean isReadOnly() {
                return false;
            }

            @Override
            public boolean isEditable() {
                return false;
            }

            @Override
            public boolean canSelect(Column column) {
                return true;
            }
        };
        new QueryTransferHandler(this, canvas);
        add(new DiagramScrollPanel(canvas), BorderLayout.CENTER);
    }

    public QueryEditorModel getModel() {
        return model;
    }

    public DiagramCanvas getCanvas() {
        return canvas;
    }

    public DatabaseDialect getDialect() {
        return editor.getDialect();
    }

    /**
     * Drop points are snapped to the diagram grid.
     */
    public int snapX(int x) {
        // Rounds to the nearest grid line and clamps at 0. With a cell size of 20, x = 37 gives
        // 1.85, rounded to 2, so 40; x = -15 gives -0.75, rounded to -1, so -20, clamped to 0.
        return Math.max(0, Math.round(x / (float) DiagramModel.cellSize) * DiagramModel.cellSize);
    }

    public int snapY(int y) {
        return Math.max(0, Math.round(y / (float) DiagramModel.cellSize) * DiagramModel.cellSize);
    }

    public void beginUpdate() {
        updateLevel++;
    }

    /**
     * Clamped at zero, so an unmatched call cannot make the counter negative; any call that leaves
     * it at zero rebuilds the SQL.
     */
    public void endUpdate() {
        updateLevel = Math.max(0, updateLevel - 1);
        if (updateLevel == 0) {
            editor.refreshSql();
        }
    }

    /**
     * Scrolls the diagram to the query of the table last added.
     */
    public void addTable(DiagramTable table) {
        // Every node's subject is cast to Query; a match is by identity, and each matching query
        // is scrolled to in turn.
        for (DiagramNode node : model.getNodes()) {
            Query query = (Query) node.subject;
            if (query.table == table) {
                canvas.scrollToItem(query);
            }
        }
    }

    /**
     * Adds the tables as queries, each joined to an earlier one by a foreign key between them when
     * there is one, and arranges the diagram when asked.
     */
    public void addTables(List tables, boolean arrange) {
        // Held in an update so the refresh below does not rebuild the SQL, and endUpdate rebuilds
        // it once; inside an outer update the rebuild waits for the outer end.
        beginUpdate();
        Point location = canvas.getVisibleAnchor();
        List<Query> added = new ArrayList<>();
        for (Object o : tables) {
            if (!(o instanceof DiagramTable)) {
                continue;
            }
            DiagramTable table = (DiagramTable) o;
            Query query = model.createQuery(table);
            DiagramNode node = new DiagramNode(model.diagram, query);
            // Each node goes at the current anchor, snapped to the grid; the anchor is then
            // shifted and read again for the next table.
            node.setLocation(snapX(location.x), snapY(location.y));
            model.diagram.addNode(node);
            canvas.shiftAnchor();
            location = canvas.getVisibleAnchor();
            // Only tables added in this call are searched, in order, and the first with a key is
            // linked, so a new table gets at most one join. Example: adding A, B, C where C has
            // keys to both A and B links C to A only.
            for (Query previous : added) {
                ForeignKey key = findKey(previous.table, table);
                if (key != null) {
                    previous.linkQuery(query, key);
                    break;
                }
            }
            added.add(query);
        }
        // Arranged before the refresh so the redraw shows the final positions.
        if (arrange) {
            model.diagram.arrangeNodes();
        }
        refresh();
        endUpdate();
    }

    /**
     * A foreign key between the two tables, held by either of them.
     */
    private static ForeignKey findKey(DiagramTable table, DiagramTable other) {
        // Only the first table's relations are searched, outgoing then incoming, and a key is
        // accepted in either direction; relations that are not ForeignKey are skipped, and null
        // means no key joins the two.
        List keys = new ArrayList();
        keys.addAll(table.getOutgoingRelations());
        keys.addAll(table.getIncomingRelations());
        for (Object o : keys) {
            if (o instanceof ForeignKey) {
                ForeignKey key = (ForeignKey) o;
                if ((key.getSourceTable() == table && key.getTargetTable() == other) || (key.getSourceTable() == other && key.getTargetTable() == table)) {
                    return key;
                }
            }
        }
        return null;
    }

    /**
     * Tables of the selected queries, for copying them elsewhere.
     */
    public List getSelectedTables() {
        List tables = new ArrayList();
        for (DiagramNode node : model.getNodes()) {
            // Results follow node order; each selected subject is cast to Query.
            if (canvas.isSelected(node.subject)) {
                tables.add(((Query) node.subject).table);
            }
        }
        return tables;
    }

    public void refresh() {
        // The canvas is rebuilt and laid out every time; only the SQL rebuild waits for the update
        // counter.
        canvas.rebuild();
        canvas.refreshLayout();
        if (updateLevel == 0) {
            editor.refreshSql();
        }
    }

    /**
     * Menu of a table, or of one of its columns: filter, order and aggregates for a column; alias
     * and removal for the table.
     */
    private List createMenuActions(final Query query, final ColumnNode column) {
        List actions = new ArrayList();
        // Column actions come first and only for a column: filter, two orders and five aggregates.
        // Alias and removal follow in every menu, so a column menu has ten actions and a table
        // menu two.
        if (column != null) {
            actions.add(new AbstractAction("Filter...") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    new FilterClauseDialog(editor.getWorkspace(), column);
                    // Every action ends with refresh so the diagram and the SQL show the change.
                    refresh();
                }
            });
            actions.add(new AbstractAction("Order ascending") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    query.createSortItem(column, true);
                    refresh();
                }
            });
            actions.add(new AbstractAction("Order descending") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    query.createSortItem(column, false);
                    refresh();
                }
            });
            // Example: for a column shown as price, the sum entry reads "Group by others, sum(
            // price )" and adds an expression on its layout column with the template "sum(?)".
            for (final String aggregate : new String[]{"count", "sum", "min", "max", "avg"}) {
                actions.add(new AbstractAction("Group by others, " + aggregate + "( " + column.getDisplayName() + " )") {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        query.createExpression(column.layoutColumn, aggregate + "(?)");
                        refresh();
                    }
                });
            }
        }
        actions.add(new AbstractAction("Alias...") {
            @Override
            public void actionPerformed(ActionEvent e) {
                new AliasDialog(editor.getWorkspace(), query);
                refresh();
            }
        });
        actions.add(new AbstractAction("Remove table") {
            @Override
            public void actionPerformed(ActionEvent e) {
                query.delete();
                refresh();
            }
        });
        return actions;
    }
}
