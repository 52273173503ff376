/*
 * Hosts one layout's diagram and its data browse, query builder and SQL editors as frames in a
 * docking panel, and holds the actions that change the diagram. The constructor sets up the
 * docking manager: a frame factory that rebuilds editors from saved keys, a customizer that adds
 * buttons to editor tab groups, the tab popup menu and a listener that tracks the active editor.
 * It then adds the fixed centre diagram frame and loads the saved layout data under this layout's
 * profile key. Editor frames use the editor's name as their key, so findEditor, addEditor,
 * maximizeEditor and getActiveEditor all find frames by that name. The remaining methods create
 * editors from table selections, rename them, group tables and save or refresh the frames.
 */
package com.alravia.dbs.layout.ui;

import com.jidesoft.docking.DockContext;
import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockableFrameFactory;
import com.jidesoft.docking.DockableHolderPanel;
import com.jidesoft.docking.DockingManager;
import com.jidesoft.docking.PopupMenuCustomizer;
import com.jidesoft.docking.event.DockableFrameAdapter;
import com.jidesoft.docking.event.DockableFrameEvent;
import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JideTabbedPane;
import com.jidesoft.swing.JidePopupMenu;
import com.alravia.dbs.browse.loader.BrowseItem;
import com.alravia.dbs.browse.ui.BrowseEditor;
import com.alravia.dbs.data.ui.DataEditor;
import com.alravia.dbs.dialogs.ErrorDialogs;
import com.alravia.dbs.diagram.model.ColumnProvider;
import com.alravia.dbs.diagram.model.Diagram;
import com.alravia.dbs.diagram.model.DiagramNode;
import com.alravia.dbs.diagram.model.DiagramTable;
import com.alravia.dbs.diagram.model.EditableView;
import com.alravia.dbs.diagram.model.TableGroup;
import com.alravia.dbs.diagram.model.TableNode;
import com.alravia.dbs.diagram.ui.DiagramScrollPanel;
import com.alravia.dbs.diagram.util.common.UIResourceButton;
import com.alravia.dbs.diagram.util.swing.SwingUtils;
import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.layout.model.Layout;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.layout.ui.editors.CalloutEditDialog;
import com.alravia.dbs.layout.ui.editors.EditorFactory;
import com.alravia.dbs.layout.ui.editors.ForeignKeyEditor;
import com.alravia.dbs.layout.ui.editors.GroupEditor;
import com.alravia.dbs.layout.ui.editors.TextInputDialog;
import com.alravia.dbs.project.ui.frame.DockableContent;
import com.alravia.dbs.project.ui.frame.ProjectFrame;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.query.join.QueryEditorModel;
import com.alravia.dbs.query.ui.QueryEditor;
import com.alravia.dbs.rdbms.connect.config.DatabaseSession;
import com.alravia.dbs.rdbms.sync.compare.tree.DirectedSync;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncRow;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncSide;
import com.alravia.dbs.sql.statement.SqlScriptNode;
import com.alravia.dbs.sql.ui.IdentifierChars;
import com.alravia.dbs.sql.ui.SqlColors;
import com.alravia.dbs.sql.ui.SqlEditor;
import com.alravia.dbs.sql.ui.StatementType;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import org.jdesktop.application.Action;

public class LayoutPane extends DockableHolderPanel implements DockableContent {

    /**
     * Key of the last activated editor frame. Only editor frames set it, so activating the diagram
     * keeps the previous editor's key, and the frame it names may have been removed since.
     */
    String activeFrameKey;

    /**
     * The maximize button on an editor tab group shows one of these two icons, swapping between
     * them on each click.
     */
    public static final ImageIcon maximizeIcon = SwingUtils.loadIcon("frame_maximize.png");
    public static final ImageIcon restoreIcon = SwingUtils.loadIcon("frame_restore.png");

    public final Layout layoutModel;
    public final DiagramPane diagramPane;
    public final ProjectFrame projectFrame;

    /**
     * Everything on the docking manager must be configured before the diagram frame is added and
     * the saved layout data is loaded at the end of this constructor.
     */
    public LayoutPane(final ProjectFrame projectFrame, final Layout layout) {
        this.projectFrame = projectFrame;
        this.layoutModel = layout;
        diagramPane = new DiagramPane(this, layoutModel);

        setName(layout.getName());
        // Called when saved layout data names a frame that does not exist yet. The key is looked
        // up first among data browses, then among SQL scripts. A key that matches neither, such as
        // a query builder's name, returns null and no frame is rebuilt.
        getDockingManager().setDockableFrameFactory(new DockableFrameFactory() {
            @Override
            public DockableFrame create(String key) {
                BrowseItem item = layoutModel.dataBrowses.getByName(key);
                if (item != null) {
                    return createEditorFrame(new BrowseEditor(LayoutPane.this, item));
                }
                SqlScriptNode script = layoutModel.sqlEditors.getByName(key);
                if (script != null) {
                    return createEditorFrame(new SqlEditor(LayoutPane.this, script));
                }
                return null;
            }
        });

        getDockingManager().setTabbedPaneCustomizer(new DockingManager.TabbedPaneCustomizer() {
            @Override
            public void customize(JideTabbedPane tabbedPane) {
                // Buttons cannot be added when the tabbed pane is created because it has no tabs
                // yet, so this listener waits for the first property change that finds at least
                // one tab.
                tabbedPane.addPropertyChangeListener(new PropertyChangeListener() {
                    @Override
                    public void propertyChange(PropertyChangeEvent evt) {
                        // Only the first tab is checked. A tab group whose first frame holds an
                        // editor gets the buttons, while the group holding the diagram frame does
                        // not.
                        if (tabbedPane.getTabCount() > 0) {
                            Component c = tabbedPane.getComponentAt(0);
                            if (c instanceof DockableFrame) {
                                DockableFrame dockableFrame = (DockableFrame) c;
                                if (dockableFrame.getContentPane() instanceof EditableView) {
                                    // A leading component that is already set means the buttons
                                    // were installed before, which keeps them from being added
                                    // twice.
                                    if (tabbedPane.getTabLeadingComponent() == null) {
                                        final JideButton maximizeButton = new UIResourceButton();
                                        maximizeButton.setAction(new AbstractAction(null, maximizeIcon) {
                                            public void actionPerformed(final ActionEvent e) {
                                                // The manager's maximized key decides the direction
                                                // of the toggle. With nothing maximized, the active
                                                // editor's frame is maximized by name; otherwise the
                                                // maximized frame is restored. If no editor has been
                                                // active yet, nothing happens and the icon stays the
                                                // same.
                                                if (getDockingManager().getMaximizedFrameKey() == null) {
                                                    if (getActiveEditor() != null) {
                                                        getDockingManager().maximizeFrame(getActiveEditor().getName());
                                                        maximizeButton.setIcon(restoreIcon);
                                                    }
                                                } else {
                                                    getDockingManager().restoreFrame();
                                                    maximizeButton.setIcon(maximizeIcon);
                                                }
                                            }
                                        });
                                        maximizeButton.setToolTipText("Maximize / Restore");

                                        final JideButton addEditorButton = new UIResourceButton();
                                        addEditorButton.setAction(new AbstractAction(null, SwingUtils.loadIcon("add_small.png")) {
                                            public void actionPerformed(final ActionEvent e) {
                                                final JidePopupMenu popupMenu = new JidePopupMenu();
                                                popupMenu.add(new JMenuItem(new AbstractAction("Add Relational Data Browse", BrowseItem.ICON) {
                                                    public void actionPerformed(final ActionEvent e) {
                                                        BrowseItem t = layoutModel.newDataBrowse(null);
                                                        // openEditor returns the new editor, which is
                                                        // focused and activated through findEditor or
                                                        // addEditor; clearFocus is then called on it. The
                                                        // SQL editor item below skips this call.
                                                        openEditor(t).clearFocus();
                                                    }
                                                }));
                                                popupMenu.add(new JMenuItem(new AbstractAction("Add Query Builder", QueryEditorModel.ICON) {
                                                    public void actionPerformed(final ActionEvent e) {
                                                        QueryEditorModel t = layoutModel.newQueryBuilder(null);
                                                        openEditor(t).clearFocus();
                                                    }
                                                }));
                                                popupMenu.add(new JMenuItem(new AbstractAction("Add SQL Editor", SqlScriptNode.ICON) {
                                                    public void actionPerformed(final ActionEvent e) {
                                                        SqlScriptNode t = layoutModel.newSqlEditor(null);
                                                        openEditor(t);
                                                    }
                                                }));
                                                popupMenu.show(addEditorButton, 0, 0);
                                            }
                                        });
                                        addEditorButton.setToolTipText("Add editor...");

                                        tabbedPane.setTabLeadingComponent(addEditorButton);
                                        tabbedPane.setTabTrailingComponent(maximizeButton);
                                        tabbedPane.setHideOneTab(false);
                                        // The configured option is cast to Integer, so it must
                                        // hold one of the tab placement constants.
                                        tabbedPane.setTabPlacement((Integer) SqlColors.tabPosition.getSelectedOption());
                                        tabbedPane.setShowCloseButton(true);
                                        tabbedPane.setShowCloseButtonOnTab(true);
                                        tabbedPane.setShowCloseButtonOnSelectedTab(true);
                                    }
                                }
                            }
                            // Runs once the pane has any tab, whether or not the buttons were
                            // added, so each tabbed pane is inspected only once.
                            tabbedPane.removePropertyChangeListener(this);
                        }
                    }
                });
            }
        });

        getDockingManager().setProfileKey(layout.project.getName() + "@" + layout.getName());
        getDockingManager().setShowTitleBar(false);
        getDockingManager().setShowDividerGripper(true);
        getDockingManager().setEasyTabDock(true);
        getDockingManager().setFloatable(false);
        getDockingManager().setDoubleClickAction(DockingManager.DOUBLE_CLICK_TO_MAXIMIZE);
        getDockingManager().setPopupMenuCustomizer(new PopupMenuCustomizer() {
            @Override
            public void customizePopupMenu(JPopupMenu popup, final DockingManager dockingManager, final DockableFrame dockableFrame, boolean onTab) {
                // Clears the library's default entries so that the menu holds only the items added
                // below.
                popup.removeAll();
                Container cont = dockableFrame.getContentPane();

                popup.add(new JMenuItem(new AbstractAction("Close others") {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // Only frames that hold an editor are closed, so the diagram frame and the
                        // clicked frame stay open.
                        for (String fKey : dockingManager.getAllVisibleFrameKeys()) {
                            if (dockingManager.getFrame(fKey).getContentPane() instanceof EditableView && !dockableFrame.getKey().equals(fKey)) {
                                dockingManager.removeFrame(fKey);
                            }
                        }
                    }
                }));

                popup.add(new JMenuItem(dockableFrame.getCloseAction()));
                popup.addSeparator();

                if (cont instanceof EditableView) {
                    final EditableView editor = ((EditableView) cont);
                    // Rename is offered only for editors whose item is a TableNode, since
                    // renameEditor works on that type.
                    if (editor.getItem() instanceof TableNode) {
                        javax.swing.Action renameAction = new AbstractAction("Rename") {
                            public void actionPerformed(final java.awt.event.ActionEvent e) {
                                renameEditor((TableNode) editor.getItem());
                            }
                        };
                        popup.add(new JMenuItem(renameAction));
                    }
                }

                popup.addSeparator();
                popup.add(new JMenuItem(dockableFrame.getMaximizeAction()));
            }
        });

        getDockingManager().addDockableFrameListener(new DockableFrameAdapter() {
            @Override
            public void dockableFrameActivated(DockableFrameEvent event) {
                if (event.getDockableFrame().getContentPane() instanceof EditableView) {
                    // Frames that are not editors are ignored, so getActiveEditor can only return
                    // an editor.
                    activeFrameKey = event.getDockableFrame().getKey();
                }
            }

            @Override
            public void dockableFrameRemoved(DockableFrameEvent event) {
                Container component = event.getDockableFrame().getContentPane();
                if (component instanceof EditableView) {
                    ((EditableView) component).start();
                }
            }
        });

        new LayoutListener(this, diagramPane);

        // The diagram frame never vetoes removal or hiding. It uses a fixed key, so its saved
        // position is found again on every load.
        DockableFrame diagramFrame = new DockableFrame("Diagram_", Layout.ICON) {
            @Override
            public boolean shouldVetoRemoving() {
                return false;
            }

            @Override
            public boolean shouldVetoHiding() {
                return false;
            }
        };
        // The profile key is built from the project frame's key and the layout name, and it must
        // be set before loading so the saved arrangement for this layout is read.
        getDockingManager().setProfileKey(buildProfileKey());
        // The diagram frame is added between beginLoadLayoutData and loadLayoutData, so the loaded
        // data can place it and can also ask the factory above for saved editor frames.
        getDockingManager().beginLoadLayoutData();
        diagramFrame.getContext().setInitMode(DockContext.STATE_FRAMEDOCKED);
        diagramFrame.getContext().setInitSide(DockContext.DOCK_SIDE_CENTER);
        diagramFrame.add(new DiagramScrollPanel(diagramPane));
        diagramFrame.setShowTitleBar(false);
        getDockingManager().addFrame(diagramFrame);
        getDockingManager().loadLayoutData();
    }

    /**
     * Returns null when no editor has been activated, when the stored key's frame no longer
     * exists, or when that frame no longer holds an editor.
     */
    public EditableView getActiveEditor() {
        if (activeFrameKey != null) {
            DockableFrame activeFrame = getDockingManager().getFrame(activeFrameKey);
            if (activeFrame != null && activeFrame.getContentPane() instanceof EditableView) {
                return ((EditableView) activeFrame.getContentPane());
            }
        }
        return null;
    }


    /**
     * Each frame is checked, and only frames whose content is an editor are refreshed. The diagram
     * frame is skipped.
     */
    public void refreshEditors() {
        for (String key : getDockingManager().getAllFrames()) {
            Component component = getDockingManager().getFrame(key).getContentPane();
            if (component instanceof EditableView) {
                ((EditableView) component).refresh();
            }
        }
    }

    public void stopEditors() {
        for (String key : getDockingManager().getAllFrames()) {
            Component component = getDockingManager().getFrame(key).getContentPane();
            if (component instanceof EditableView) {
                ((EditableView) component).stop();
            }
        }
    }

    /**
     * Works only because createEditorFrame uses the editor's name as the frame key. An editor
     * whose name changed after its frame was created would not be found.
     */
    public void maximizeEditor(EditableView editor) {
        getDockingManager().maximizeFrame(editor.getName());
    }

    public void restoreEditor() {
        getDockingManager().restoreFrame();
    }

    /**
     * A null or empty list does nothing. With existing groups the user picks one from a list that
     * starts with a create-new entry. Cancelling returns, picking a group adds the tables to it,
     * and picking the create-new entry falls through to the group editor. With no groups at all,
     * the group editor opens directly.
     */
    public void addToGroup(final List tables) {
        if (tables == null || tables.isEmpty()) {
            return;
        }
        if (!layoutModel.diagram.groups.isEmpty()) {
            ArrayList<Object> options = new ArrayList<Object>(layoutModel.diagram.groups);
            // This entry is a String rather than a TableGroup, so the instanceof test below is
            // what separates it from a real group.
            options.add(0, "-- Create New Group --");
            Object[] opts = options.toArray();
            Object choose = JOptionPane.showInputDialog(projectFrame, "Choose group", "To group", JOptionPane.PLAIN_MESSAGE, null, opts, null);
            if (choose == null) {
                return;
            }
            if (choose instanceof TableGroup) {
                final TableGroup group = (TableGroup) choose;
                group.addTables(tables);
                diagramPane.refresh();
                return;
            }
        }

        new GroupEditor(getWorkspace(), layoutModel.diagram, tables);
    }

    public Workspace getWorkspace(){
        return projectFrame.workspace;
    }

    /**
     * Each table's node is taken out of every group, not just one. Tables with no node in the
     * diagram are skipped, and the layout is refreshed even when the list is null or empty.
     */
    public void removeFromGroups(final Collection tables) {
        if (tables != null && !tables.isEmpty()) {
            for (ColumnProvider table : (Collection<ColumnProvider>) tables) {
                final DiagramNode node = layoutModel.diagram.findNode(table.getTable());
                if (node != null) {
                    for (TableGroup group : layoutModel.diagram.groups) {
                        group.removeNode(node);
                    }
                }
            }
        }
        layoutModel.refresh();
    }

    /**
     * Matches the editor's item by identity, not by equals. As a side effect the matching frame is
     * activated, so callers such as openEditor bring an existing editor to the front.
     */
    public EditableView findEditor(ColumnProvider item) {
        for (String key : getDockingManager().getAllFrames()) {
            Component component = getDockingManager().getFrame(key).getContentPane();
            if (component instanceof EditableView) {
                if (((EditableView) component).getItem() == item) {
                    getDockingManager().activateFrame(key);
                    return (EditableView) component;
                }
            }
        }
        return null;
    }

    /**
     * Reuses an open editor for the item when there is one. Otherwise an editor is built for a
     * browse, query builder or SQL script. Any other TableNode type gets null back.
     */
    public EditableView openEditor(TableNode item) {
        EditableView editor = findEditor(item);
        if (editor == null) {
            if (item instanceof BrowseItem) {
                editor = new BrowseEditor(this, (BrowseItem) item);
                addEditor(editor);
            } else if (item instanceof QueryEditorModel) {
                editor = new QueryEditor(this, (QueryEditorModel) item);
                addEditor(editor);
            } else if (item instanceof SqlScriptNode) {
                editor = new SqlEditor(this, (SqlScriptNode) item);
                addEditor(editor);
            }
        }
        return editor;
    }

    /**
     * The frame is keyed by the editor's name and docks south of the diagram. Removal is vetoed
     * while the editor reports it is not active. Closing removes the frame instead of hiding it,
     * so a closed editor must be rebuilt on the next open.
     */
    public DockableFrame createEditorFrame(final EditableView editor) {
        DockableFrame dockableFrame = new DockableFrame(editor.getName(), editor.getIcon()) {
            @Override
            public boolean shouldVetoRemoving() {
                return !editor.isActive();
            }
        };
        dockableFrame.getContext().setInitMode(DockContext.STATE_FRAMEDOCKED);
        dockableFrame.getContext().setInitSide(DockContext.DOCK_SIDE_SOUTH);
        dockableFrame.setContentPane((JComponent) editor);
        dockableFrame.setPreferredSize(DataEditor.defaultSize);
        dockableFrame.setDefaultCloseAction(DockableFrame.CLOSE_ACTION_TO_REMOVE);
        return dockableFrame;
    }

    /**
     * Activation uses the editor's name, which matches the key that createEditorFrame gave the
     * frame.
     */
    public void addEditor(final EditableView editor) {
        DockableFrame dockableFrame = createEditorFrame(editor);
        getDockingManager().addFrame(dockableFrame);
        getDockingManager().activateFrame(editor.getName());
    }

    /**
     * The profile key is rebuilt because it includes the layout's current name; saving under the
     * old key after a rename would lose the arrangement. Each editor then saves its own state.
     */
    public void saveLayout() {
        getDockingManager().setProfileKey(buildProfileKey());
        getDockingManager().saveLayoutData();
        for (String key : getDockingManager().getAllFrames()) {
            Component component = getDockingManager().getFrame(key).getContentPane();
            if (component instanceof EditableView) {
                ((EditableView) component).saveState();
            }

        }
    }

    @Override
    public String toString() {
        return diagramPane.toString();
    }

    /**
     * A null answer means the dialog was cancelled. The new name is checked only against the
     * collection for the item's own type; a name taken by a different kind of editor is left to
     * that collection's rules. An item that is none of the three types is renamed without any
     * check.
     */
    public void renameEditor(TableNode item) {
        String newName = JOptionPane.showInputDialog(projectFrame, "Rename '" + item.getName() + "' to: ", item.getName());
        if (newName != null) {
            if ((item instanceof QueryEditorModel && !layoutModel.queryBuilders.isNameAvailable(newName, (QueryEditorModel) item))
                    || (item instanceof SqlScriptNode && !layoutModel.sqlEditors.isNameAvailable(newName, (SqlScriptNode) item))
                    || (item instanceof BrowseItem && !layoutModel.dataBrowses.isNameAvailable(newName, (BrowseItem) item))
            ) {
                JOptionPane.showMessageDialog(projectFrame, "Cannot rename: new name is invalid or duplicate.");
            } else {
                item.rename(newName);
                projectFrame.markUiDirty();
            }
        }
    }

    public void showInBrowse(List tables, boolean add) {
        // The new browse is named after the first table, made unique across all three editor
        // collections; an empty list passes null. Its editor comes from EditorFactory and is cast,
        // so the factory must return a BrowseEditor for a BrowseItem.
        BrowseItem item = layoutModel.newDataBrowse(tables.isEmpty() ? null : resolveName(((ColumnProvider) tables.get(0)).getName()));
        BrowseEditor browseEditor = (BrowseEditor) EditorFactory.createEditor(getWorkspace(), item);
        browseEditor.addTables(tables, add);
    }

    /**
     * Same naming rule as showInBrowse, but the tables are passed to the query editor's builder.
     */
    public void showInQuery(List tables, boolean add) {
        QueryEditorModel item = layoutModel.newQueryBuilder(tables.isEmpty() ? null : resolveName(((ColumnProvider) tables.get(0)).getName()));
        QueryEditor queryEditor = (QueryEditor) EditorFactory.createEditor(getWorkspace(), item);
        queryEditor.builder.addTables(tables, add);
    }

    /**
     * The SQL text is generated from the tables and the statement type in the syntax of the
     * project's database type, and it replaces the new editor's text.
     */
    public void runInSqlEditor(List tables, StatementType type) {
        SqlScriptNode script = layoutModel.newSqlEditor(tables.isEmpty() ? null : resolveName(((ColumnProvider) tables.get(0)).getName()));
        SqlEditor sqlEditor = (SqlEditor) EditorFactory.createEditor(getWorkspace(), script);
        sqlEditor.setText(IdentifierChars.buildStatement(tables, type, layoutModel.project.getDbType()));
    }

    /**
     * A null diagram does nothing. Otherwise a SQL editor named after the diagram receives a
     * script built from a sync row that holds only the diagram, for the project's database type
     * and the right side.
     */
    public void openSyncScript(Diagram diagram) {
        if (diagram != null) {
            SqlScriptNode node = layoutModel.newSqlEditor(diagram.getName());
            SqlEditor editor = (SqlEditor) EditorFactory.createEditor(getWorkspace(), node);
            editor.setText(new SyncRow(null, diagram).buildScript(layoutModel.project.getDbType(), null, SyncSide.right).toString());
        }
    }

    /**
     * Passes the name through the uniqueName of all three collections until none of them changes
     * it. If the SQL editors change n to a new name, the comparison fails and the loop runs again
     * with that name, because the new name might collide in an earlier collection. The comparison
     * ignores case, so a change in case alone ends the loop.
     */
    private String resolveName(String name) {
        while (true) {
            final String n = name;
            name = layoutModel.sqlEditors.uniqueName(n);
            name = layoutModel.dataBrowses.uniqueName(name);
            name = layoutModel.queryBuilders.uniqueName(name);
            if (name.equalsIgnoreCase(n)) {
                return name;
            }
        }
    }

    @Override
    public String getKey() {
        return layoutModel.getName();
    }

    @Override
    public String getTitle() {
        return layoutModel.getName();
    }

    public String buildProfileKey() {
        return projectFrame.getProfileKey() + "/Layout:" + layoutModel.getName();
    }

    /**
     * Actions start here...
     */

    @Action
    public void renameToolEditor() {
        // Only a selection that is a TableNode can be renamed; any other selection is ignored.
        ColumnProvider t = diagramPane.selection.getSelected();
        if (t instanceof TableNode) {
            renameEditor((TableNode) t);
        }
    }

    @Action
    public void newGroup() {
        // Uses the diagram pane's own selected tables, while addTableToGroup and ungroup use the
        // workspace selection.
        new GroupEditor(getWorkspace(), layoutModel.diagram, diagramPane.selection.tables);
    }

    @Action
    public void addTableToGroup() {
        addToGroup(getWorkspace().getSelectedTables());
    }

    @Action
    public void ungroup() {
        removeFromGroups(getWorkspace().getSelectedTables());
    }

    @Action
    public void includeInLayout() {
        // Only diagram tables that are not in the layout yet are added, so running this twice does
        // not add a table twice.
        java.util.List<ColumnProvider> selected = getWorkspace().getSelectedUnits();
        for (ColumnProvider table : selected) {
            if (table instanceof DiagramTable && !layoutModel.getTables().contains(table)) {
                diagramPane.addTable((DiagramTable) table);
            }
        }
        diagramPane.refresh();
    }

    @Action
    public void excludeFromLayout() {
        // Tables with no node in this diagram are skipped. The diagram is repainted once after all
        // removals.
        for (DiagramTable table : getWorkspace().getSelectedTables()) {
            final DiagramNode node = layoutModel.diagram.findNode(table);
            if (node != null) {
                layoutModel.diagram.removeNode(node);
            }
        }
        diagramPane.refresh();
    }

    @Action
    public void newCalloutOn() {
        ColumnProvider selected = diagramPane.selection.getSelected();
        new CalloutEditDialog(getWorkspace(), selected);
    }


    public javax.swing.Action getAction(final String name) {
        return getWorkspace().getContext().getActionMap(this).get(name);
    }

    /**
     * Asks for a column name, reuses the table's column if one with that name exists, and
     * otherwise creates one. Either way it then opens the foreign key editor with that column and
     * the source column.
     */
    public void createForeignKeyColumn(final TableLayout table, final Column column) {
        TextInputDialog dialog = new TextInputDialog(getWorkspace(), "Confirmation Dialog", String.format("<html>Create column %s in table %s and set a Foreign Key ?<br>Choose the new column name.", column.getName(), table.getName()), getWorkspace().getProject().getDbType(), column.getName());
        String newColumnName = dialog.getText();
        // Needs both OK and a non-null name. Any other result leaves the table unchanged and opens
        // no editor.
        if (dialog.getDialogResult() == JOptionPane.OK_OPTION && newColumnName != null) {
            Column fkColumn = table.columns.getByName(newColumnName);
            if (fkColumn == null) {
                // The new column copies the source column's definition, but auto increment is
                // turned off.
                fkColumn = new Column(table, newColumnName);
                fkColumn.copyFrom(column);
                fkColumn.setAutoIncrement(false);
                DirectedSync unit = new DirectedSync(table, null, fkColumn, false);
                // With a dedicated connection, the change runs against the database first and is
                // then applied to the model. Errors are shown in a dialog, and the session is
                // always released in the finally block. Without a connection, applyLeftWithPane
                // applies the change through this pane.
                if (getWorkspace().hasDedicatedConnection()) {
                    DatabaseSession con = null;
                    try {
                        con = getWorkspace().getConnection().openSession("Create fk by drag and drop");
                        unit.syncRight(con);
                        unit.applyLeft();
                    } catch (Exception e) {
                        ErrorDialogs.showError(this, e.toString());
                    } finally {
                        if (con != null) {
                            con.release();
                        }
                    }
                } else {
                    unit.applyLeftWithPane(this);
                }
                // The column is looked up again by name after the change is applied, instead of
                // reusing the local object, so the editor gets whatever column the table holds
                // under that name.
                fkColumn = table.columns.getByName(newColumnName);
            }
            new ForeignKeyEditor(getWorkspace(), fkColumn, column, true);
            diagramPane.refresh();
        }
    }

    @Override
    public void refresh() {
        // A deleted layout (marked modified) removes its own frame from the project's docking
        // manager, by this pane's name.
        if (layoutModel.isModified()) {
            projectFrame.getDockingManager().removeFrame(getName());
        }
    }

    public void disposeEditors() {
        for (String key : getDockingManager().getAllFrames()) {
            Component component = getDockingManager().getFrame(key).getContentPane();
            if (component instanceof EditableView) {
                ((EditableView) component).start();
            }
        }
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // The superclass constructor can call updateUI before diagramPane is assigned, so the
        // field may still be null here.
        if (diagramPane != null) {
            diagramPane.refresh();
        }
    }
}
