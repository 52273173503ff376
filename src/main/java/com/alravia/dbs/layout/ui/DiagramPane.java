package com.alravia.dbs.layout.ui;

import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.diagram.model.Column;
import com.alravia.dbs.diagram.model.ColumnProvider;
import com.alravia.dbs.diagram.model.DiagramRelation;
import com.alravia.dbs.diagram.model.DiagramTable;
import com.alravia.dbs.diagram.model.Table;
import com.alravia.dbs.diagram.ui.DiagramCanvas;
import com.alravia.dbs.diagram.ui.ItemKind;
import com.alravia.dbs.diagram.ui.ToolMode;
import com.alravia.dbs.layout.model.Layout;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.layout.ui.editors.EditorFactory;
import com.alravia.dbs.layout.ui.editors.ForeignKeyEditor;
import com.alravia.dbs.project.ui.frame.PopupMenus;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.project.xml.UsageLimiter;
import com.alravia.dbs.sql.ui.StatementType;
import com.alravia.dbs.tips.ui.Balloon;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * The diagram of one layout: its tables, relations, groups and callouts, edited with the mouse.
 * Double clicks open the editors, right clicks the context menus, and dropping a column on
 * another table creates a foreign key.
 */
public class DiagramPane extends DiagramCanvas {

    public final LayoutPane layoutPane;
    public final Layout layout;

    /**
     * Page borders and tips are left out while the overview prints a miniature of this pane.
     */
    private boolean overlaysVisible = true;

    public DiagramPane(LayoutPane layoutPane, Layout layout) {
        super(layout.diagram, false);
        this.layoutPane = layoutPane;
        this.layout = layout;
        // Drops from the structure tree and the clipboard keys of the diagram.
        new LayoutTransferHandler(layoutPane, this);
        setZoom(UsageLimiter.longPrefs.getDouble(zoomKey(), 1.0));
        rebuild();
    }

    @Override
    public Workspace getWorkspace() {
        return layoutPane.getWorkspace();
    }

    /**
     * Re-reads the layout model and draws it again.
     */
    public void refresh() {
        getModel().updateBounds();
        rebuild();
    }

    /**
     * Keeps the zoom of this layout for the next time it opens. The tables keep their places in
     * the model itself.
     */
    public void save() {
        UsageLimiter.longPrefs.putDouble(zoomKey(), getZoom());
    }

    /**
     * Preference keys are limited to 80 characters, so the layout's profile key is hashed.
     */
    private String zoomKey() {
        return "LayoutZoom:" + Integer.toHexString(layoutPane.buildProfileKey().hashCode());
    }

    /**
     * Adds the table at the visible anchor; the next table added goes to its right.
     */
    public void addTable(DiagramTable table) {
        if (getModel().findNode(table) == null) {
            layout.addGraphAt(table, new Point(getVisibleAnchor()));
            shiftAnchor();
            layout.project.modified = true;
        }
        refresh();
    }

    public void setOverlaysVisible(boolean overlaysVisible) {
        this.overlaysVisible = overlaysVisible;
    }

    public Point toViewPoint(Point modelPoint) {
        return new Point(toViewX(modelPoint.x), toViewY(modelPoint.y));
    }

    /**
     * Scrolls so that the model point is near the top left of the visible area.
     */
    public void scrollToPosition(Point modelPoint) {
        Rectangle visible = getVisibleRect();
        scrollRectToVisible(new Rectangle(toViewX(modelPoint.x) - 20, toViewY(modelPoint.y) - 20, visible.width, visible.height));
    }

    /**
     * A balloon with the text at the given view point of this pane.
     */
    public void showTip(String text, Point viewPoint) {
        if (text != null && isShowing()) {
            Balloon balloon = new Balloon(getWorkspace(), text);
            balloon.addBulbIcon();
            balloon.show(this, viewPoint.x, viewPoint.y);
        }
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (overlaysVisible && getWorkspace().isFlagShowPageBorders()) {
            printer.paintGrid(g);
        }
    }

    @Override
    public String toString() {
        return layout.getName();
    }

    @Override
    public void updateSelectionUi() {
        repaint();
    }

    /**
     * The foreign key marker of a column brings the tables related through that column into the
     * layout; the index marker opens the column's context menu.
     */
    @Override
    public void onColumnPartClick(Column column, MouseEvent e, ItemKind part) {
        if (part == ItemKind.fk) {
            List<Table> related = new ArrayList<Table>();
            for (Object o : column.getTable().getOutgoingRelations()) {
                DiagramRelation relation = (DiagramRelation) o;
                if (relation.getSourceColumns().contains(column)) {
                    related.add(relation.getTargetTable());
                }
            }
            for (Object o : column.getTable().getIncomingRelations()) {
                DiagramRelation relation = (DiagramRelation) o;
                if (relation.getTargetColumns().contains(column)) {
                    related.add(relation.getTable());
                }
            }
            for (Table table : related) {
                if (table instanceof DiagramTable && getModel().findNode(table) == null) {
                    addTable((DiagramTable) table);
                }
            }
        } else if (part == ItemKind.index) {
            showContextMenu(column);
        }
    }

    @Override
    public void onItemClick(ColumnProvider item, MouseEvent e) {
        if (item != null && !isReadOnly()) {
            EditorFactory.createEditor(getWorkspace(), item);
            refresh();
        }
    }

    /**
     * A relation gets its join popup, a table or column its actions, anything else the menu of
     * the selection.
     */
    @Override
    public void onRightClick(MouseEvent e) {
        ColumnProvider item = getPressedItem();
        if (item instanceof DiagramRelation) {
            new JoinPopupMenu(getWorkspace(), this, (DiagramRelation) item).showAtMouse(e);
        } else if (item instanceof Table || item instanceof Column) {
            showContextMenu(item);
        } else {
            PopupMenus.createPopup(getWorkspace(), layoutPane, selection.items).show(this, e.getX(), e.getY());
        }
    }

    @Override
    public void onItemSelect(MouseEvent e) {
        updateSelectionUi();
    }

    @Override
    public void refreshModel() {
        layout.project.modified = true;
        repaint();
    }

    /**
     * Tooltips would cover the item under the pointer while it is dragged.
     */
    @Override
    public boolean isToolTipBlocked() {
        return mode != ToolMode.view;
    }

    @Override
    public List getMenuActions(final Table table, final Column column) {
        List<Action> actions = new ArrayList<Action>();
        if (column != null) {
            actions.add(new AbstractAction("Edit Column '" + column.getDisplayName() + "'") {
                public void actionPerformed(ActionEvent e) {
                    onItemClick(column, null);
                }
            });
        }
        actions.add(new AbstractAction("Edit Table '" + table.getDisplayName() + "'") {
            public void actionPerformed(ActionEvent e) {
                onItemClick(table, null);
            }
        });
        final List tables = selection.tables.contains(table) ? new ArrayList(selection.tables) : Collections.singletonList(table);
        actions.add(new AbstractAction("Relational Data Browse") {
            public void actionPerformed(ActionEvent e) {
                layoutPane.showInBrowse(tables, false);
            }
        });
        actions.add(new AbstractAction("Query Builder") {
            public void actionPerformed(ActionEvent e) {
                layoutPane.showInQuery(tables, false);
            }
        });
        for (final StatementType type : StatementType.values()) {
            actions.add(new AbstractAction("SQL Editor: " + type.name()) {
                public void actionPerformed(ActionEvent e) {
                    layoutPane.runInSqlEditor(tables, type);
                }
            });
        }
        actions.add(layoutPane.getAction("newCalloutOn"));
        actions.add(layoutPane.getAction("addTableToGroup"));
        actions.add(layoutPane.getAction("ungroup"));
        actions.add(layoutPane.getAction("excludeFromLayout"));
        return actions;
    }

    /**
     * The dragged column takes the place of the column it was dropped on.
     */
    @Override
    public void moveColumn(Table table, Column fromColumn, Column toColumn) {
        List columns = table.getColumns();
        int to = columns.indexOf(toColumn);
        if (to > -1 && columns.remove(fromColumn)) {
            columns.add(to, fromColumn);
            table.refresh();
            layout.project.modified = true;
            Logger.logInfo("Moved column " + fromColumn.getDisplayName() + " in " + table.getDisplayName());
        }
    }

    /**
     * A column dropped on a table header: the table gets a column referring to it, with a foreign
     * key.
     */
    @Override
    public void createFkFromTable(Table table, Column toColumn) {
        if (table instanceof TableLayout && toColumn instanceof com.alravia.dbs.layout.model.Column) {
            layoutPane.createForeignKeyColumn((TableLayout) table, (com.alravia.dbs.layout.model.Column) toColumn);
        }
    }

    /**
     * A column dropped on a column of another table: a foreign key from the first to the second.
     */
    @Override
    public void createForeignKey(Column column, Column targetColumn) {
        if (column instanceof com.alravia.dbs.layout.model.Column && targetColumn instanceof com.alravia.dbs.layout.model.Column) {
            new ForeignKeyEditor(getWorkspace(), (com.alravia.dbs.layout.model.Column) column, (com.alravia.dbs.layout.model.Column) targetColumn, true);
            refresh();
        }
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public boolean canSelect(Column column) {
        return true;
    }

    /**
     * Moved tables are a change of the project.
     */
    @Override
    public void onDragFinished() {
        layout.project.modified = true;
    }
}
