/*
 * Shows one browse model as a desktop of internal table windows, each built from a FilterStore,
 * and wires the toolbars, menus and actions around it. The constructor makes a root window for
 * each top-level filter and, recursively, a child window for each nested filter. It then puts the
 * desktop in a scroll pane inside one centre-docked frame and restores the saved dock layout under
 * the key from getProfileKey. Table actions forward to activeWindow, which setActiveWindow changes
 * and which drives the flagSelected and flagOneRecordView properties that enable and check those
 * actions. Database work uses the dedicated connection when one is set, otherwise the workspace's
 * connection.
 */
package com.alravia.dbs.browse.ui;

import com.jidesoft.action.CommandMenuBar;
import com.jidesoft.action.DockableBarDockableHolderPanel;
import com.jidesoft.dialog.JideOptionPane;
import com.jidesoft.docking.DockContext;
import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockingManager;
import com.jidesoft.grid.CellEditorManager;
import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JideMenu;
import com.jidesoft.swing.JidePopupMenu;
import com.jidesoft.swing.JideTabbedPane;
import com.alravia.dbs.browse.loader.BrowseItem;
import com.alravia.dbs.browse.loader.BrowseLoadScheduler;
import com.alravia.dbs.browse.loader.FilterStore;
import com.alravia.dbs.preferences.HelpTopic;
import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.dialogs.ErrorDialogs;
import com.alravia.dbs.dialogs.ForeignKeyTableDialog;
import com.alravia.dbs.diagram.model.ColumnProvider;
import com.alravia.dbs.diagram.model.DiagramItem;
import com.alravia.dbs.diagram.model.DiagramRelation;
import com.alravia.dbs.diagram.model.DiagramTable;
import com.alravia.dbs.diagram.model.EditableView;
import com.alravia.dbs.diagram.model.EditorDialog;
import com.alravia.dbs.diagram.ui.Selection;
import com.alravia.dbs.diagram.util.ActionToolBar;
import com.alravia.dbs.diagram.util.IconlessCheckBoxMenuItem;
import com.alravia.dbs.diagram.util.common.MouseUtils;
import com.alravia.dbs.diagram.util.common.TextUtils;
import com.alravia.dbs.diagram.util.print.ComponentImageSaver;
import com.alravia.dbs.diagram.util.print.PrintPreviewDialog;
import com.alravia.dbs.diagram.util.swing.SwingUtils;
import com.alravia.dbs.diagram.util.swing.scroll.DragScroller;
import com.alravia.dbs.layout.model.ForeignKey;
import com.alravia.dbs.layout.model.Layout;
import com.alravia.dbs.layout.ui.LayoutPane;
import com.alravia.dbs.project.ui.frame.DockableContent;
import com.alravia.dbs.project.ui.frame.KeyMappingManager;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.rdbms.connect.config.ConnectionHolder;
import com.alravia.dbs.rdbms.connect.config.DatabaseConnection;
import com.alravia.dbs.rdbms.connect.config.ConnectionSession;
import com.alravia.dbs.rdbms.connect.ui.DatabaseConnectionsDialog;
import com.alravia.dbs.sql.ui.IdentifierChars;
import com.alravia.dbs.sql.ui.SqlColors;
import com.alravia.dbs.tips.tips.Tip;
import com.alravia.dbs.tips.ui.Balloon;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

import org.jdesktop.application.Action;
import org.jdesktop.application.ApplicationActionMap;
import org.jdesktop.application.ResourceMap;

/**
 * A view, where the tables and joins are loaded for display.
 */
public class BrowseEditor extends DockableBarDockableHolderPanel implements EditorDialog, EditableView, DockableContent, ConnectionHolder {

    public final LayoutPane layoutPane;

    /**
     * Holds every table window of this editor; the context menu, print, and desktop component
     * accessors all act on it.
     */
    public final BrowseDesktop desktop;
    /**
     * The editor's diagram, corresponding to this Layout.
     */

    public final Layout layoutModel;
    /**
     * The model of this editor.
     */
    public final BrowseItem browseModel;
    /**
     * This editor is specific, operating on a dedicated connection. Otherwise it uses the default shared Connection.
     */
    private DatabaseConnection dedicatedConnection;


    public static String showTextLabel = "Show text";
    public static String showImageLabel = "Show Image";
    public static String showExternalLabel = "Show in application...";
    public static String separatorLabel = "----";

    /**
     * Local shortcuts.
     */
    public static final KeyMappingManager shortcuts = new KeyMappingManager("shortcutsBrowseEditor.xml");

    /**
     * Control instances of the tables added to the diagram.
     */
    public final List browseWindows = new ArrayList();

    /**
     * The window that the table actions act on; null when no window is active, which makes
     * isFlagSelected false and disables the flagSelected actions.
     */
    private BrowseWindow activeWindow;

    /**
     * Built with this editor as its argument; start() disposes it.
     */
    public final BrowseLoadScheduler refresher;

    static {
        // Runs once when the class is loaded and registers the factories in JIDE's shared
        // CellEditorManager registry, keyed by the value type of a cell.
        CellEditorManager.registerEditor(ForeignKey.class, new ForeignKeyCellEditorFactory());
        CellEditorManager.registerEditor(String.class, new MultilineStringCellEditorFactory());
        CellEditorManager.registerEditor(Timestamp.class, new DateTimeCellEditorFactory());
        CellEditorManager.registerEditor(Time.class, new DateCellEditorFactory());
        CellEditorManager.registerEditor(java.sql.Date.class, new TimeCellEditorFactory());
        CellEditorManager.registerEditor(java.sql.Blob.class, new ComboCellEditorFactory());
    }

    public BrowseEditor(final LayoutPane layoutPane, BrowseItem browseModel) {
        // browseModel must be non-null; with assertions off, a null fails on the next lines at
        // getLayout instead.
        assert browseModel != null;
        this.layoutPane = layoutPane;
        refresher = new BrowseLoadScheduler(this);
        this.browseModel = browseModel;
        this.layoutModel = browseModel.getLayout();
        desktop = new BrowseDesktop(this);
        // Outline drag mode makes the desktop draw only an outline while a frame is dragged, and
        // the frame moves when the drag ends.
        desktop.putClientProperty("JDesktopPane.dragMode", "outline");
        desktop.setOpaque(false);
        desktop.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseReleased(MouseEvent e) {
                // otherwise the move of a frame does not response to repaint.
                desktop.repaint();
                // The listener is on the desktop, so a right click on its background opens a menu
                // offering to add a table or reload all windows.
                if (MouseUtils.isRightButton(e)) {
                    final JPopupMenu popupMenu = new JidePopupMenu();
                    popupMenu.add(getAction("addTable"));
                    popupMenu.add(getAction("reload"));
                    popupMenu.show((Component) e.getSource(), e.getX(), e.getY());
                }
            }
        });
        new DragScroller(desktop);

        // Each top-level filter becomes a root window; addRootWindow then builds its nested
        // filters depth-first as child windows.
        for (Iterator iterator = browseModel.getChildren().iterator(); iterator.hasNext(); ) {
            FilterStore filter = (FilterStore)iterator.next();
            addRootWindow(filter);
        }
        JScrollPane scrollPane = new JScrollPane(desktop);
        // SIMPLE_SCROLL_MODE repaints the whole visible area on each scroll instead of copying
        // pixels, and each scrollbar step moves 14 pixels.
        scrollPane.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
        scrollPane.getHorizontalScrollBar().setUnitIncrement(14);
        scrollPane.getVerticalScrollBar().setUnitIncrement(14);
        new BrowseTransferHandler(this, this);

        // beginLoadLayoutData is called before any dockable bar or frame is added, and
        // loadLayoutData only after they all exist, so the saved arrangement can be applied to
        // them.
        getLayoutPersistence().beginLoadLayoutData();

        final ActionToolBar browseBar = new ActionToolBar("browseBar", 1, 3);
        browseBar.setInitSide(DockContext.DOCK_SIDE_NORTH);
        browseBar.setInitIndex(1);
        browseBar.setInitSubindex(3);
        browseBar.addButton(getAction("addTable"));
        // The button shows the dedicated connection's name and is hidden while that name is blank.
        // The listener below updates it when setDedicatedConnection fires dedicatedConnectionName,
        // e.g. "" hides it and "Test" shows "Test".
        final JideButton dedicatedConnectionButton = new JideButton(getAction("useDedicatedConnection"));
        dedicatedConnectionButton.setText("");
        dedicatedConnectionButton.setVisible(false);
        addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if ("dedicatedConnectionName".equals(evt.getPropertyName())) {
                    String connectionName = String.valueOf(evt.getNewValue());
                    dedicatedConnectionButton.setText(connectionName);
                    dedicatedConnectionButton.setVisible(TextUtils.isNotBlank(connectionName));
                }
            }
        });
        browseBar.add(dedicatedConnectionButton);
        browseBar.addButton(getAction("reload"));
        browseBar.addSeparator();
        browseBar.addButton(getAction("print"));
        browseBar.addButton(getAction("help"));
        getDockableBarManager().addDockableBar(browseBar);

        // This bar holds the actions that need an active window; they stay disabled until
        // flagSelected is true.
        final ActionToolBar browseTableBar = new ActionToolBar("browseTableBar", 1, 4);
        browseTableBar.addButton(getAction("join"));
        browseTableBar.addToggleButton(getAction("oneRecordView"));
        browseTableBar.addButton(getAction("insertRecord"));
        browseTableBar.addButton(getAction("deleteRecord"));
        getDockableBarManager().addDockableBar(browseTableBar);

        final CommandMenuBar browseMenu = new CommandMenuBar("browseMenu");
        browseMenu.setInitSide(DockContext.DOCK_SIDE_NORTH);
        browseMenu.setInitIndex(1);
        browseMenu.setInitSubindex(5);

        JideMenu editorMenu = new JideMenu();
        editorMenu.setName("editorMenu");
        browseMenu.add(editorMenu);
        editorMenu.add(getAction("addTable"));
        editorMenu.add(getAction("join"));
        editorMenu.addSeparator();
        editorMenu.add(getAction("print"));
        JideMenu printAsMenu = new JideMenu("Print as ...");
        printAsMenu.add(getAction("printPng"));
        printAsMenu.add(getAction("printGif"));
        printAsMenu.add(getAction("printJpg"));
        editorMenu.add(printAsMenu);
        editorMenu.addSeparator();
        editorMenu.add(getAction("close"));
        editorMenu.add(getAction("closeAndDrop"));

        final JideMenu tableMenu = new JideMenu();
        tableMenu.setName("tableMenu");
        browseMenu.add(tableMenu);
        tableMenu.add(getAction("reload"));
        tableMenu.addSeparator();
        // The check mark follows flagOneRecordView, the selectedProperty of the oneRecordView
        // action, so it changes when another window becomes active.
        tableMenu.add(new IconlessCheckBoxMenuItem(getAction("oneRecordView")));
        tableMenu.addSeparator();
        tableMenu.add(getAction("insertRecord"));
        tableMenu.add(getAction("deleteRecord"));
        tableMenu.addSeparator();
        tableMenu.add(getAction("useDedicatedConnection"));

        JideMenu helpMenu = new JideMenu();
        helpMenu.setName("helpMenu");
        browseMenu.add(helpMenu);
        helpMenu.add(getAction("help"));
        helpMenu.add(getAction("shortcuts"));

        getDockableBarManager().addDockableBar(browseMenu);

        getDockingManager().setShowTitleBar(false);
        getDockingManager().setShowDividerGripper(true);

        getDockingManager().setEasyTabDock(true);
        getDockingManager().setFloatable(false);
        getDockingManager().setDoubleClickAction(1);

        getDockingManager().setTabbedPaneCustomizer(new DockingManager.TabbedPaneCustomizer() {
            public void customize(JideTabbedPane tabbedPane) {
                // Tab placement comes from the user's tab position option, which is cast to
                // Integer; with setHideOneTab, no tab strip is shown while only one tab exists.
                tabbedPane.setTabPlacement((Integer) SqlColors.tabPosition.getSelectedOption());
                tabbedPane.setHideOneTab(true);
                tabbedPane.setShowCloseButton(true);
                tabbedPane.setShowCloseButtonOnTab(true);
                tabbedPane.setShowCloseButtonOnSelectedTab(true);
            }
        });

        // The key "BrowsePane_" names the frame in the saved layout. Returning false from both
        // veto methods lets the frame be hidden and removed.
        DockableFrame editorFrame = new DockableFrame("BrowsePane_", DatabaseConnection.icon) {

            public boolean shouldVetoHiding() {
                return false;
            } // allow hiding behaviour

            public boolean shouldVetoRemoving() {
                return false;
            } // allow close behaviour
        };

        editorFrame.getContext().setInitMode(DockContext.STATE_FRAMEDOCKED);
        editorFrame.getContext().setInitSide(DockContext.DOCK_SIDE_CENTER);
        editorFrame.add(scrollPane);
        editorFrame.setShowTitleBar(false);
        editorFrame.setVisible(true);
        getDockingManager().addFrame(editorFrame);

        // The same profile key is set in saveLayoutData, so the layout saved there is the one read
        // back here.
        getLayoutPersistence().setProfileKey(getProfileKey());
        getLayoutPersistence().loadLayoutData();
        // Applies the BrowseEditor resources to this panel's named components, such as editorMenu,
        // tableMenu and helpMenu, which is where those unnamed menus get their text.
        getResourceMap().injectComponents(this);
    }


    private ResourceMap getResourceMap() {
        return getWorkspace().getContext().getResourceMap(BrowseEditor.class);
    }

    @Override
    public String getKey() {
        // Key, title, name and toString all return the browse model's name, so two editors on
        // models with the same name share a key.
        return browseModel.getName();
    }

    @Override
    public String getTitle() {
        return browseModel.getName();
    }

    @Override
    public boolean isSelected() {
        return true;
    }


    public BrowseItem getBrowseModel() {
        return browseModel;
    }

    @Override
    public boolean isExpanded() {
        // Saves each window's table preferences and returns true. close, saveState and the save
        // branches of isActive use it as their save step.
        for (Iterator iter = browseWindows.iterator(); iter.hasNext(); ) {
            final BrowseWindow window = (BrowseWindow) iter.next();
            BrowseTablePreferences.saveTablePreferences(window);
        }
        return true;
    }


    @Override
    public Icon getIcon() {
        return SwingUtils.loadIcon("browse.png");
    }


    /**
     * The root window is registered and placed through createWindow; its descendants are created
     * through createChildWindow on their parent window.
     */
    private void addRootWindow(FilterStore model) {
        BrowseWindow window = createWindow(model);
        for (Iterator iter = model.getChildren().iterator(); iter.hasNext(); ) {
            FilterStore childModel = (FilterStore) iter.next();
            addWindowTree(childModel, window);
        }
    }

    private void addWindowTree(FilterStore model, BrowseWindow parentWindow) {
        BrowseWindow window = parentWindow.createChildWindow(model);
        for (Iterator iter = model.getChildren().iterator(); iter.hasNext(); ) {
            FilterStore childModel = (FilterStore) iter.next();
            addWindowTree(childModel, window);
        }
    }


    /**
     * The window is added to browseWindows before it is placed, so reload and preference saving
     * reach it.
     */
    public BrowseWindow createWindow(FilterStore model) {
        BrowseWindow window = new BrowseWindow(this, model);
        browseWindows.add(window);
        placeWindow(window);
        return window;
    }


    public void placeWindow(BrowseWindow window) {
        // Integer.MIN_VALUE marks a location or size that was never stored; the desktop then
        // chooses it. A stored size is raised to at least 80 on each side, e.g. 50 x 300 becomes
        // 80 x 300.
        if (window.filterStore.x == Integer.MIN_VALUE || window.filterStore.y == Integer.MIN_VALUE) {
            desktop.placeFrame(window);
        } else {
            window.setLocation(window.filterStore.x, window.filterStore.y);
        }
        if (window.filterStore.width == Integer.MIN_VALUE || window.filterStore.height == Integer.MIN_VALUE) {
            desktop.sizeFrame(window);
        } else {
            Dimension size = new Dimension(Math.max(80, window.filterStore.width), Math.max(80, window.filterStore.height));
            window.setPreferredSize(size);
            window.setSize(size);
        }
        // The frame gets its bounds before it is added to the desktop, then is brought in front of
        // the existing windows.
        desktop.addFrame(window);
        window.toFront();
    }


    /**
     * Activates the frame through the desktop manager, moves keyboard focus to the window's
     * focusTarget, and scrolls toward the window's bounds.
     */
    public void activateWindow(BrowseWindow tableFrame) {
        desktop.getDesktopManager().activateFrame(tableFrame);
        tableFrame.focusTarget.requestFocus();
        tableFrame.scrollRectToVisible(tableFrame.getBounds());

    }


    /**
     * Asks whether to save the editor before it is closed. Returns false if closing is cancelled.
     */
    @Override
    public boolean isActive() {
        // Returns whether the editor may close. A browse with no tables is removed from the layout
        // without asking. A saveable one has its preferences saved and closes.
        if (browseModel.getChildren().isEmpty()) {
            // kill
            browseModel.clear();
            layoutModel.dataBrowses.remove(browseModel);
            return true;
        }
        if (browseModel.isSaveable()) {
            return isExpanded();
        } else {
            // The model is marked saveable before the question is asked, so even after Cancel a
            // later close goes straight to the saveable branch without asking again.
            browseModel.setSaveable(true);
            String[] options = {"Save", "Don't save", "Cancel"};
            int answer = JideOptionPane.showOptionDialog(
                this
                , "Save this editor as part of DbSchema project ?\n" +
                    "Saving will allow to reopen it later."
                , "Save message"
                , JideOptionPane.YES_NO_CANCEL_OPTION, JideOptionPane.QUESTION_MESSAGE, null, options, options[0]);
            // Index 0 is Save and 1 is Don't save. Cancel, or closing the dialog, returns another
            // value and keeps the editor open.
            switch (answer) {
                case 0:
                    return isExpanded();
                case 1:
                    // Kill
                    browseModel.clear();
                    layoutModel.dataBrowses.remove(browseModel);
                    return true;
                default:
                    return false;
            }
        }
    }


    @Action
    public void close() {
        isExpanded();
        // The frame is removed by getName(), the browse model's name, from the layout pane's
        // docking manager.
        layoutPane.getDockingManager().removeFrame(getName());
    }

    @Action
    public void closeAndDrop() {
        // Unlike close, this saves no table preferences and removes the browse model from the
        // layout before the frame is removed.
        browseModel.clear();
        layoutModel.dataBrowses.remove(browseModel);
        layoutPane.getDockingManager().removeFrame(getName());
    }

    @Action
    public void reload() {
        for (Iterator it = browseWindows.iterator(); it.hasNext(); ) {
            final BrowseWindow window = (BrowseWindow) it.next();
            // Each window reloads its data with the argument true.
            window.reload(true);
        }
    }

    @Action
    public void addTable() {
        // The selected nodes are read right after the dialog is created and added as windows
        // without arranging them.
        ForeignKeyTableDialog dialog = new ForeignKeyTableDialog(getWorkspace());
        addTables(dialog.getSelectedNodes(), false);
    }


    @Action
    public void printPng() {
        // Exports this editor as an image in the named format at its current width and height;
        // printGif and printJpg differ only in format.
        new ComponentImageSaver(getWorkspace().getFrame(), this, "png", getWidth(), getHeight());
    }

    @Action
    public void printGif() {
        new ComponentImageSaver(getWorkspace().getFrame(), this, "gif", getWidth(), getHeight());
    }

    @Action
    public void printJpg() {
        new ComponentImageSaver(getWorkspace().getFrame(), this, "jpg", getWidth(), getHeight());
    }

    @Action
    public void print() {
        new PrintPreviewDialog(layoutPane.getWorkspace(), desktop.printHelper);
    }

    @Action
    public void help() {
        HelpTopic.browse.show(getWorkspace().getFrame());
    }

    /**
     * Enabled only while flagSelected is true; the null check still guards calls made while no
     * window is active.
     */
    @Action(enabledProperty = "flagSelected")
    public void join() {
        if (activeWindow != null)
            activeWindow.join();
    }


    @Action(enabledProperty = "flagSelected", selectedProperty = "flagOneRecordView")
    public void oneRecordView() {
        if (activeWindow != null)
            activeWindow.switchDisplay();
    }

    @Action(enabledProperty = "flagSelected")
    public void insertRecord() {
        if (activeWindow != null)
            activeWindow.insertRecord();
    }

    @Action(enabledProperty = "flagSelected")
    public void deleteRecord() {
        if (activeWindow != null)
            activeWindow.deleteRecord();
    }


    /**
     * Sets the active table window, fires the state changes used by the toolbar buttons
     * and selects the window's table in the diagram.
     */
    protected void setActiveWindow(BrowseWindow window) {
        // Events fire only when a value changes. flagOneRecordView is computed and has nothing to
        // compare against, so flagOneRecordViewCache keeps the last value fired. Example: moving
        // from a one-record window A to a table-view window B fires no flagSelected event, but the
        // cache goes from true to false and fires, so the toggle unchecks.
        boolean selectedCache = activeWindow != null;
        activeWindow = window;
        boolean selected = activeWindow != null;
        if (selectedCache != selected) {
            firePropertyChange("flagSelected", selectedCache, selected);
        }
        boolean oneRecordViewCache = flagOneRecordViewCache;
        flagOneRecordViewCache = isFlagOneRecordView();
        if (oneRecordViewCache != flagOneRecordViewCache) {
            firePropertyChange("flagOneRecordView", oneRecordViewCache, flagOneRecordViewCache);
        }

        if (window != null) {
            final DiagramTable table = window.filterStore.table;
            // Keeps the diagram selection in step by replacing it with the table of the newly
            // active window.
            layoutPane.diagramPane.selection.clear().add(table);
        }
    }

    public boolean isFlagSelected() {
        return activeWindow != null;
    }

    /**
     * Last flagOneRecordView value fired by setActiveWindow; only that method updates it.
     */
    boolean flagOneRecordViewCache = false;

    public boolean isFlagOneRecordView() {
        return activeWindow != null && activeWindow.filterStore.isOneRecordView();
    }


    /**
     * This Editor is the one in focus.
     */
    boolean focused = false;

    @Override
    public boolean hasFocus() {
        // Returns the focused flag, not Swing keyboard focus.
        return focused;
    }

    /**
     * Adds the given tables as windows. A table linked by a foreign key to the previously added one
     * is opened as its child window, filtered by that key.
     */
    public void addTables(List list, boolean arrange) {
        // Does nothing on an empty list. Each table is opened as a child of the previous window
        // when a foreign key in the selection matches the two tables; the last matching relation
        // wins. Otherwise it becomes a new root window. Example: A, then B with a key to A, then
        // unrelated C gives root A, child B filtered by that key, and root C.
        if (!list.isEmpty()) {
            final Selection selected = new Selection(list);
            if (arrange) selected.arrange();
            BrowseWindow lastBrowseWindow = null;
            for (Iterator it = selected.tables.iterator(); it.hasNext(); ) {
                DiagramTable table = (DiagramTable) it.next();
                ForeignKey filterKey = null;
                if (lastBrowseWindow != null) {
                    for (Iterator it2 = selected.relations.iterator(); it2.hasNext(); ) {
                        DiagramRelation relation = (DiagramRelation) it2.next();
                        if (relation instanceof ForeignKey && IdentifierChars.matches(relation, table, lastBrowseWindow.filterStore.table)) {
                            filterKey = (ForeignKey) relation;
                        }
                    }
                }
                if (filterKey != null)
                    lastBrowseWindow = lastBrowseWindow.createChildWindow(lastBrowseWindow.filterStore.toFilter(filterKey));
                else
                    lastBrowseWindow = createWindow(browseModel.createFilter(table));
            }
            // Only the last window created gets refreshData, and then every window in the editor
            // is reloaded.
            if (lastBrowseWindow != null)
                lastBrowseWindow.refreshData();
            reload();
        }
    }


    public JComponent getDesktopComponent() {
        return desktop;
    }

    @Override
    public Workspace getWorkspace() {
        return layoutPane.getWorkspace();
    }

    /**
     * isSaveable and isConfirmed both return true, with no state behind them.
     */
    public boolean isSaveable() {
        return true;
    }

    /**
     * An editor in a pane is never cancelled like a dialog.
     */
    @Override
    public boolean isConfirmed() {
        return true;
    }

    @Override
    public boolean isOpen() {
        // Open means the panel is currently showing on screen, not that its frame exists.
        return isShowing();
    }

    /**
     * Stores the table preferences of every window; the browse model itself is always current.
     */
    @Override
    public void saveState() {
        isExpanded();
    }

    public BrowseItem getBrowseModelRef() {
        return browseModel;
    }

    @Override
    public String getName() {
        // The null check covers any call made before the constructor assigns browseModel; the
        // frame lookups in close and refresh use this name.
        return browseModel != null ? browseModel.getName() : "";
    }


    public javax.swing.Action getAction(String key) {
        ApplicationActionMap am = getWorkspace().getContext().getActionMap(this);
        shortcuts.install(am);
        return am.get(key);
    }

    @Override
    public String toString() {
        return browseModel.getName();
    }

    @Override
    public void refresh() {
        // Closes the editor's frame when its browse model is temporary; otherwise it does nothing.
        if (browseModel.isTemporary())
            layoutPane.getDockingManager().removeFrame(getName());
    }


    /**
     * The three detail actions forward to the active window like the table actions, and are
     * disabled while none is active.
     */
    @Action(enabledProperty = "flagSelected")
    public void detailText() {
        if (activeWindow != null)
            activeWindow.detailText();
    }

    @Action(enabledProperty = "flagSelected")
    public void detailImage() {
        if (activeWindow != null)
            activeWindow.detailImage();
    }

    @Action(enabledProperty = "flagSelected")
    public void detailExternal() {
        if (activeWindow != null)
            activeWindow.detailExternal();
    }


    @Override
    public void saveLayoutData() {
        // Uses the same key as the constructor's loadLayoutData so the arrangement is restored
        // next time.
        getLayoutPersistence().setProfileKey(getProfileKey());
        getLayoutPersistence().saveLayoutData();
    }

    @Override
    public void stop() {
    }

    @Override
    public void start() {
        refresher.dispose();
    }

    @Override
    public void clearFocus() {
        // Shows the tip balloon at offset 20,20 in this editor, only for a new browse model and
        // only while that tip is enabled.
        if (browseModel.isNew() && Tip.isEnabled("tipBrowseAfterCreate")) {
            Balloon balloon = new Balloon(getWorkspace(), getResourceMap().getString("tipAfterCreate.text"));
            balloon.addBulbIcon();
            balloon.show(this, 20, 20);
        }
    }


    @Override
    public DatabaseConnection getConnection() {
        // Falls back to the workspace connection whenever no dedicated connection is set.
        return dedicatedConnection != null ? dedicatedConnection : layoutPane.getWorkspace().getConnection();
    }

    @Action
    public void shortcuts() {
        shortcuts.showEditor(this);
    }


    @Override
    public DiagramItem getItem() {
        return getBrowseModel();
    }

    public void setDedicatedConnection(DatabaseConnection dedicatedConnection) {
        // Choosing the workspace's own connection, compared by identity, clears the dedicated one.
        // The event carries connection names; firePropertyChange skips it when old and new names
        // are equal, e.g. "" to "".
        if (dedicatedConnection == layoutPane.getWorkspace().getConnection()) {
            dedicatedConnection = null;
        }

        String oldName = TextUtils.toStringOrEmpty(this.dedicatedConnection);
        String newName = TextUtils.toStringOrEmpty(dedicatedConnection);
        this.dedicatedConnection = dedicatedConnection;
        firePropertyChange("dedicatedConnectionName", oldName, newName);
    }

    public ConnectionSession connect(String title) {
        // A dedicated connection that fails to open is logged and shown to the user, and null is
        // returned, so callers must handle a null session.
        if (dedicatedConnection != null) {
            try {
                return dedicatedConnection.openSession(title);
            } catch (Exception e) {
                Logger.logErrorWithThrowable("Error connecting to database", e);
                ErrorDialogs.showError(this, "Error", e.toString());
                return null;
            }
        } else {
            return layoutPane.getWorkspace().connectToDatabase(title);
        }
    }

    @Action
    public void useDedicatedConnection() {
        DatabaseConnectionsDialog dialog = new DatabaseConnectionsDialog(layoutPane.getWorkspace(), this);
        // The connection changes only when the dialog result is RESULT_AFFIRMED.
        if (dialog.getDialogResult() == DatabaseConnectionsDialog.RESULT_AFFIRMED) {
            setDedicatedConnection(dialog.getSelectedConnection());
        }
    }


    public String getProfileKey() {
        // Joins the layout pane's key and the model name, e.g. a layout key "P" and name "Orders"
        // give "P/Browse:Orders"; renaming the model loses the stored layout.
        return layoutPane.buildProfileKey() + "/" + "Browse" + ":" + this.browseModel.getName();
    }
}
