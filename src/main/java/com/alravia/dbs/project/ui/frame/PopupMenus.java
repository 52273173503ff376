/*
 * Builds a context menu from a list of chosen items. The first item decides the open, new or edit
 * entry, and every table in the list feeds the layout, browse and query entries. A delete entry, a
 * separator and fixed project actions come last; all three are looked up by name in the
 * workspace's action map.
 */
package com.alravia.dbs.project.ui.frame;

import com.alravia.dbs.diagram.model.Cell;
import com.alravia.dbs.diagram.model.ColumnProvider;
import com.alravia.dbs.diagram.model.DiagramTable;
import com.alravia.dbs.layout.model.Layout;
import com.alravia.dbs.layout.ui.LayoutPane;
import com.alravia.dbs.layout.ui.editors.EditorFactory;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;

/**
 * Context menus for items chosen in the structure tree or in a diagram.
 */
public class PopupMenus {

    /**
     * Entries for the chosen items: open or edit one item, create an item in a folder, show
     * tables in the layout pane, and delete. With no items only the project entries are offered.
     *
     * @param pane the layout pane the menu is shown on, or null for the structure tree
     */
    public static JPopupMenu createPopup(final Workspace workspace, final LayoutPane pane, final List items) {
        JPopupMenu menu = new JPopupMenu();
        // Only the first item is cast, so it must be a ColumnProvider or the cast throws; the
        // later items are only tested with instanceof.
        final ColumnProvider first = items.isEmpty() ? null : (ColumnProvider) items.get(0);
        if (first instanceof Layout) {
            menu.add(new AbstractAction("Open Layout") {
                public void actionPerformed(ActionEvent e) {
                    workspace.getFrame().openLayout((Layout) first);
                }
            });
        }
        // A Cell first item offers only the create entry. The edit entry needs exactly one
        // non-Cell item, so two chosen items get none.
        if (first instanceof Cell) {
            menu.add(new AbstractAction("New " + ((Cell) first).typeName) {
                public void actionPerformed(ActionEvent e) {
                    EditorFactory.createEditor(workspace, (Cell) first);
                }
            });
        } else if (first != null && items.size() == 1) {
            menu.add(new AbstractAction("Edit '" + first.getDisplayName() + "'") {
                public void actionPerformed(ActionEvent e) {
                    EditorFactory.createEditor(workspace, first);
                }
            });
        }
        // Tables are gathered from the whole list, not only the first item, and anything else is
        // skipped.
        final List<DiagramTable> tables = new ArrayList<DiagramTable>();
        for (Object item : items) {
            if (item instanceof DiagramTable) {
                tables.add((DiagramTable) item);
            }
        }
        // With no pane passed, the workspace's active pane is used. That pane is null when no
        // layout is open, and then no table entries are added.
        final LayoutPane target = pane != null ? pane : workspace.getLayoutPane();
        if (!tables.isEmpty() && target != null) {
            // Adding to a layout is offered only from the structure tree. The tables go into the
            // active pane's diagram.
            if (pane == null) {
                menu.add(new AbstractAction("Add to Layout '" + target.layoutModel.getName() + "'") {
                    public void actionPerformed(ActionEvent e) {
                        for (DiagramTable table : tables) {
                            target.diagramPane.addTable(table);
                        }
                    }
                });
            }
            menu.add(new AbstractAction("Relational Data Browse") {
                public void actionPerformed(ActionEvent e) {
                    target.showInBrowse(tables, false);
                }
            });
            menu.add(new AbstractAction("Query Builder") {
                public void actionPerformed(ActionEvent e) {
                    target.showInQuery(tables, false);
                }
            });
        }
        // The delete entry is left out whenever the first item is a Cell, even if tables follow
        // it.
        if (!items.isEmpty() && !(first instanceof Cell)) {
            menu.addSeparator();
            menu.add(workspace.getAction("deleteUnit"));
        }
        // The separator is added only after earlier entries, so the menu never starts with one.
        if (menu.getComponentCount() > 0) {
            menu.addSeparator();
        }
        // These three actions are always added, so the menu is never empty. Each stays enabled or
        // disabled according to the workspace flags.
        menu.add(workspace.getAction("newTable"));
        menu.add(workspace.getAction("newLayout"));
        menu.add(workspace.getAction("search"));
        return menu;
    }
}
