/*
 * Hosts the main docking window: it sets up menu and tool bars, a status panel and a JIDE docking
 * manager, then fills the docking area with four fixed tool frames (Structure, Tracking,
 * Perspective, Preview) and one center-docked frame per opened diagram layout. The nested helper
 * classes are wired into the docking manager by the constructor and shape popup menus, tab panes,
 * frame creation during layout restore, and the workspace's notion of the current layout pane. The
 * docking arrangement is saved and reloaded under a per-project profile key. reloadLayout must
 * create the structure panel and tracking tool before any of the tool-frame builders or
 * showBalloon read them.
 */
package com.alravia.dbs.project.ui.frame;

import com.jidesoft.action.DefaultDockableBarDockableHolder;
import com.jidesoft.docking.DockContext;
import com.jidesoft.docking.DockableFrame;
import com.jidesoft.tooltip.shadows.RightBottomDrop;
import com.jidesoft.tooltip.shapes.RoundedRectangularShape;
import com.jidesoft.docking.DockableFrameFactory;
import com.jidesoft.docking.DockingManager;
import com.jidesoft.docking.PopupMenuCustomizer;
import com.jidesoft.docking.event.DockableFrameAdapter;
import com.jidesoft.docking.event.DockableFrameEvent;
import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JideTabbedPane;
import com.alravia.dbs.browse.loader.BrowseItem;
import com.alravia.dbs.preferences.AppConfig;
import com.alravia.dbs.diagram.settings.DiagramSettingsDialog;
import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.diagram.util.swing.SwingUtils;
import com.alravia.dbs.layout.model.Layout;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.layout.ui.LayoutPane;
import com.alravia.dbs.layout.ui.editors.EditorFactory;
import com.alravia.dbs.project.ui.status.SearchToolbar;
import com.alravia.dbs.project.ui.status.StatusPanel;
import com.alravia.dbs.project.ui.structure.StructurePanel;
import com.alravia.dbs.project.ui.tracker.SqlTrackTool;
import com.alravia.dbs.project.ui.welcome.WelcomePanel;
import com.alravia.dbs.sql.statement.SqlScriptNode;
import com.alravia.dbs.sql.ui.SqlPreviewPanel;
import com.alravia.dbs.tips.tips.Tip;
import com.alravia.dbs.tips.ui.Balloon;
import com.alravia.dbs.diagram.util.common.UIResourceButton;
import com.alravia.dbs.layout.ui.editors.LayoutEditor;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.jdesktop.application.ResourceMap;

public class ProjectFrame extends DefaultDockableBarDockableHolder {

    public final static int DEFAULT_MODE = 42;
    /**
     * Shared with every nested helper, which reaches the project, the current layout pane and the
     * app context through it.
     */
    public final Workspace workspace;

    /**
     * Both panels are null until reloadLayout builds them; createStructureFrame,
     * createTrackingFrame and showBalloon read them without a null check.
     */
    protected StructurePanel structurePanel;
    protected SqlTrackTool trackTool;


    /**
     * Layout loading is bracketed: beginLoadLayoutData runs before the bars and managers are
     * configured, and loadLayoutData runs only at the end, so the restore sees the complete setup.
     */
    public ProjectFrame(final Workspace workspace) {
        super("DbSchema");
        this.workspace = workspace;

        // Keeps the window title in step with the workspace, which reports title changes as a
        // "title" property.
        workspace.addPropertyChangeListener(new TitleListener(this));

        // The property is read as a number such as "52.0"; a missing property defaults to "45.0",
        // which fails the test, and the dialog only warns without stopping construction.
        if (Float.parseFloat(System.getProperty("java.class.version", "45.0")) < 49.0) { // if below Java 49.0 {1.5} Java Class Version
            Logger.logError("Wrong Java Version: " + System.getProperty("java.class.version", "45.0"));
            JOptionPane.showMessageDialog(null, "To run DbSchema you need Java version 1.5 or higher.", "Error", JOptionPane.ERROR_MESSAGE);
        }

        Logger.logInfo("Create Project Frame");
        this.getLayoutPersistence().beginLoadLayoutData();

        // Lets dockable frames dock into the central workspace area, where layout frames and the
        // wizard go with DOCK_SIDE_CENTER.
        getDockingManager().getWorkspace().setAcceptDockableFrame(true);

        getDockableBarManager().addDockableBar(new ApplicationMenu(this));
        getDockableBarManager().addDockableBar(new ApplicationBar(workspace));
        getDockableBarManager().addDockableBar(new DesignBar(workspace));
        getDockableBarManager().addDockableBar(new SearchToolbar(workspace));

        getDockingManager().setShowDividerGripper(true);
        // No frame can be torn off into its own window; getLayoutDescription lists false as the
        // expected value.
        getDockingManager().setFloatable(false);
        getDockingManager().setEasyTabDock(true);
        // getLayoutDescription reports the init split priority so it can be checked against the
        // expected value 1.
        getDockingManager().setDoubleClickAction(DockingManager.DOUBLE_CLICK_TO_MAXIMIZE);
        getDockingManager().setInitSplitPriority(DockingManager.SPLIT_EAST_WEST_SOUTH_NORTH);
        // The popup customizer, frame factory and tab customizer each get this frame and the
        // workspace, since they call back into both.
        getDockingManager().setPopupMenuCustomizer(new TabPopupCustomizer(this, workspace));
        getDockingManager().setDockableFrameFactory(new FrameFactory(this, workspace));
        getDockingManager().setTabbedPaneCustomizer(new TabsCustomizer(this, workspace));


        // Keeps the workspace's current layout pane in step with frames being added, activated,
        // hidden or removed.
        getDockingManager().addDockableFrameListener(new LayoutFrameListener(this, workspace));

        setIconImage(SwingUtils.appIcon);

        getContentPane().add(new StatusPanel(workspace), BorderLayout.PAGE_END);

        setExtendedState(Frame.MAXIMIZED_BOTH);

        // intercept all window events
        addWindowListener(new WindowCloseListener(this, workspace));
        // The window never closes by itself; closing is left to WindowCloseListener, which hands
        // it to the workspace.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        getLayoutPersistence().loadLayoutData();
    }


    /**
     * Saves the docking arrangement under the current project's profile key, then lets each open
     * layout pane save its own state.
     */
    public void saveLayout() {
        // The key must be set before saving; otherwise the arrangement would be stored under
        // whatever profile was active last.
        getLayoutPersistence().setProfileKey(getProfileKey());
        getLayoutPersistence().saveLayoutData();
        for (String key : getDockingManager().getAllFrames()) {
            DockableFrame dockableFrame = getDockingManager().getFrame(key);
            Container container = dockableFrame.getContentPane();
            if (container instanceof LayoutPane) {
                ((LayoutPane) container).saveLayout();
            }
        }
    }

    /**
     * Builds a diagnostic text: a line for each docking manager setting in the form
     * name/expected/=actual, a legend of dock side codes, and one line per frame with its initial
     * side, index and mode.
     */
    public String getLayoutDescription() {
        StringBuilder sb = new StringBuilder();
        sb.append("DockingManager.isFloatable/false/=").append(this.getDockingManager().isFloatable()).append("\n");
        sb.append("DockingManager.getInitSplitPriority/1/=").append(this.getDockingManager().getInitSplitPriority()).append("\n");
        sb.append("SIDE;NORTH=1;SOUTH=2;EAST=4;WEST=8;CENTER=16;UNKONWN=32;HORIZONTAL=3;VERTICAL=12;SIDE_ALL=15;ALL_AND_CENTER=31;\n");
        for (String key : getDockingManager().getAllFrames()) {
            DockableFrame df = getDockingManager().getFrame(key);
            sb.append("DockingFrame.key=").append(key);
            sb.append(";getInitSide=").append(df.getInitSide());
            sb.append(";getInitIndex=").append(df.getInitIndex());
            sb.append(";getInitMode/4/=").append(df.getInitMode()).append("\n");
        }
        return sb.toString();
    }

    /**
     * Gives each project its own saved docking arrangement: a project named "Sales" yields
     * "DbsDockingSales", and with no project the key is "DbsDockingDefault".
     */
    public String getProfileKey() {
        return "DbsDocking" + (workspace.hasProject() ? workspace.project.getName() : "Default");
    }

    /**
     * Rebuilds the whole docking area for the current project: clear all frames, restore the saved
     * arrangement for the project's key, add any tool frame the restore did not bring back, then
     * open layouts if needed.
     */
    public void reloadLayout() {
        getDockingManager().removeAllFrames();
        getLayoutPersistence().beginLoadLayoutData();
        // These must exist before loadLayoutData, because the restore can call FrameFactory, which
        // builds tool frames that read these fields.
        this.structurePanel = new StructurePanel(workspace, workspace.getProject());
        this.trackTool = new SqlTrackTool(workspace);

        getLayoutPersistence().setProfileKey(getProfileKey());
        getLayoutPersistence().loadLayoutData();

        // A profile saved without a tool frame, or no saved profile at all, leaves the frame
        // absent, so each one is added back here.
        if (getDockingManager().getFrame("Structure") == null) {
            getDockingManager().addFrame(createStructureFrame());
        }
        if (getDockingManager().getFrame("Tracking") == null) {
            getDockingManager().addFrame(createTrackingFrame());
        }
        if (getDockingManager().getFrame("Perspective") == null) {
            getDockingManager().addFrame(createPerspectiveFrame());
        }
        if (getDockingManager().getFrame("Preview") == null) {
            getDockingManager().addFrame(createPreviewFrame());
        }
        if (workspace.getProject() != null) {
            boolean sampleProject = workspace.getProject().getName().startsWith("DbSchema Sample");
            // open all layouts when only few frames were restored, or for the sample project
            if (getDockingManager().getAllFrames().size() < 5 || sampleProject) {
                for (Layout layout : workspace.getProject().layouts) {
                    openLayout(layout);
                    // Only in the sample project are the layout's saved data browse and SQL
                    // editors opened as well.
                    if (sampleProject) {
                        for (BrowseItem browseItem : layout.dataBrowses) {
                            EditorFactory.createEditor(workspace, browseItem);
                        }
                        for (SqlScriptNode sqlScriptNode : layout.sqlEditors) {
                            EditorFactory.createEditor(workspace, sqlScriptNode);
                        }
                    }
                }
            }
        }
    }

    /**
     * Needs structurePanel set first; used by reloadLayout and by FrameFactory when the saved
     * arrangement names "Structure".
     */
    final DockableFrame createStructureFrame() {
        DockableFrame dockableFrame = new DockableFrame("Structure", Schema.ICON);
        dockableFrame.setTitle(structurePanel.getTitle());
        dockableFrame.setContentPane(structurePanel);
        dockableFrame.getContext().setInitMode(DockContext.STATE_FRAMEDOCKED);
        dockableFrame.getContext().setInitSide(DockContext.DOCK_SIDE_WEST);
        // All four tool frames dock on the west side; the init index only orders them there (1 for
        // Structure, 2 for Preview and Tracking, 3 for Perspective).
        dockableFrame.setInitIndex(1);
        dockableFrame.setPreferredSize(new Dimension(250, 400));
        dockableFrame.setAvailableButtons(6);
        return dockableFrame;
    }

    /**
     * Unlike structure and tracking, a new SqlPreviewPanel is created each time this runs.
     */
    final DockableFrame createPreviewFrame() {
        DockableFrame dockableFrame = new DockableFrame("Preview", SwingUtils.loadIcon("sql_bullet.png"));
        dockableFrame.setContentPane(new SqlPreviewPanel(workspace));
        dockableFrame.getContext().setInitMode(DockContext.STATE_FRAMEDOCKED);
        dockableFrame.getContext().setInitSide(DockContext.DOCK_SIDE_WEST);
        dockableFrame.setInitIndex(2);
        dockableFrame.setAvailableButtons(6);
        dockableFrame.setPreferredSize(new Dimension(250, 70));
        return dockableFrame;
    }

    /**
     * Reuses the single trackTool built by reloadLayout, so it must have run first.
     */
    final DockableFrame createTrackingFrame() {
        DockableFrame dockableFrame = new DockableFrame("Tracking", SwingUtils.loadIcon("sql_bullet.png"));
        dockableFrame.setContentPane(trackTool);
        dockableFrame.getContext().setInitMode(DockContext.STATE_FRAMEDOCKED);
        dockableFrame.getContext().setInitSide(DockContext.DOCK_SIDE_WEST);
        dockableFrame.setInitIndex(2);
        dockableFrame.setAvailableButtons(6);
        dockableFrame.setPreferredSize(new Dimension(250, 70));
        return dockableFrame;
    }

    /**
     * Builds a new PerspectivePanel on every call, like the preview frame.
     */
    final DockableFrame createPerspectiveFrame() {
        DockableFrame dockableFrame = new DockableFrame("Perspective", SwingUtils.loadIcon("diagram.png"));
        dockableFrame.setContentPane(new PerspectivePanel(workspace));
        dockableFrame.getContext().setInitMode(DockContext.STATE_FRAMEDOCKED);
        dockableFrame.getContext().setInitSide(DockContext.DOCK_SIDE_WEST);
        dockableFrame.setInitIndex(3);
        dockableFrame.setAvailableButtons(6);
        dockableFrame.setPreferredSize(new Dimension(250, 70));
        return dockableFrame;
    }

    /**
     * Adds a center-docked frame with no title bar showing the welcome panel; it has no fixed key
     * check, so repeated calls each try to add a "Wizard" frame.
     */
    public void showWizard() {
        DockableFrame dockableFrame = new DockableFrame("Wizard");
        dockableFrame.setContentPane(new WelcomePanel(workspace));
        dockableFrame.setShowTitleBar(false);
        dockableFrame.getContext().setInitMode(DockContext.STATE_FRAMEDOCKED);
        dockableFrame.getContext().setInitSide(DockContext.DOCK_SIDE_CENTER);
        dockableFrame.setInitIndex(0);
        getDockingManager().addFrame(dockableFrame);
    }

    /**
     * Finds an existing frame whose pane holds this exact Layout object (compared by identity, not
     * equals); if several match, the last one scanned wins.
     */
    public LayoutPane openLayout(Layout layout) {
        LayoutPane layoutPane = null;
        for (String key : getDockingManager().getAllFrames()) {
            DockableFrame df = getDockingManager().getFrame(key);
            Container container = df.getContentPane();
            if (container instanceof LayoutPane && ((LayoutPane) container).layoutModel==layout) {
                layoutPane = (LayoutPane) container;
            }
        }
        // An existing frame is made available again and shown; otherwise a new pane and frame are
        // built, added and shown, and either way the pane is returned.
        if (layoutPane != null) {
            getDockingManager().setFrameAvailable(layoutPane.getKey());
            getDockingManager().showFrame(layoutPane.getKey());
        } else {
            layoutPane = new LayoutPane(this, layout);
            DockableFrame dockableFrame = createLayoutFrame(layoutPane);
            getDockingManager().addFrame(dockableFrame);
            getDockingManager().showFrame(layoutPane.getKey());
        }
        return layoutPane;
    }

    /**
     * The frame's key is the layout pane's key, and that key is what FrameFactory later passes to
     * findLayout when restoring a saved arrangement.
     */
    DockableFrame createLayoutFrame(LayoutPane layoutPane) {
        DockableFrame dockableFrame = new LayoutFrame(this, layoutPane.getKey(), Layout.ICON);
        dockableFrame.setKey(layoutPane.getKey());
        dockableFrame.setInitIndex(0);
        dockableFrame.setTabDockAllowed(true);
        dockableFrame.setInitMode(DockContext.STATE_FRAMEDOCKED);
        dockableFrame.setInitSide(DockContext.DOCK_SIDE_CENTER);
        dockableFrame.setContentPane(layoutPane);
        // Closing removes the frame instead of hiding it, which fires dockableFrameRemoved so the
        // pane's editors get disposed, and consults LayoutFrame.shouldVetoRemoving first.
        dockableFrame.setDefaultCloseAction(DockableFrame.CLOSE_ACTION_TO_REMOVE);
        dockableFrame.setShowTitleBar(false);
        return dockableFrame;
    }

    /**
     * Saves the project model first, when one is open, then asks each open layout's diagram pane
     * to save.
     */
    public void saveAllLayouts() {
        if (workspace.hasProject()) {
            workspace.getProject().save();
        }
        for (String key : getDockingManager().getAllFrames()) {
            DockableFrame dockableFrame = getDockingManager().getFrame(key);
            Container container = dockableFrame.getContentPane();
            if (container instanceof LayoutPane) {
                LayoutPane layoutPane = (LayoutPane) container;
                layoutPane.diagramPane.save();
            }
        }
    }

    /**
     * Asks every open layout pane to refresh its editors; frames whose content is not a LayoutPane
     * are skipped.
     */
    public void refreshLayoutPanes() {
        for (String key : getDockingManager().getAllFrames()) {
            DockableFrame dockableFrame = getDockingManager().getFrame(key);
            Container container = dockableFrame.getContentPane();
            if (container instanceof LayoutPane) {
                LayoutPane layoutPane = (LayoutPane) container;
                layoutPane.refreshEditors();
            }
        }
    }

    /**
     * Stops the editors of every open layout pane, so values still being edited are committed or
     * dropped before changes are applied.
     */
    public void applyLayoutChanges() {
        for (String key : getDockingManager().getAllFrames()) {
            DockableFrame dockableFrame = getDockingManager().getFrame(key);
            Container container = dockableFrame.getContentPane();
            if (container instanceof LayoutPane) {
                LayoutPane layoutPane = (LayoutPane) container;
                layoutPane.stopEditors();
            }
        }
    }


    /**
     * False when no Structure frame exists, as before the first reloadLayout.
     */
    public boolean isStructureActive() {
        DockableFrame dockableFrame = getDockingManager().getFrame("Structure");
        return (dockableFrame != null && dockableFrame.isActive());
    }


    /**
     * Converts the zoom factor to a whole percent by truncation: 1.25 gives 125 and 0.333 gives
     * 33; with no current layout pane it reports 100.
     */
    public int getZoomPercent() {
        return workspace.hasLayoutPane() ? (int) (100.0 * workspace.getLayoutPane().diagramPane.getZoom()) : 100;
    }

    protected void clearFrames() {
        getDockingManager().removeAllFrames();
    }

    /**
     * Raises the inherited protected method to public so other classes can fire property changes
     * on this frame.
     */
    public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        super.firePropertyChange(propertyName, oldValue, newValue);
    }

    /**
     * Set by markUiDirty and cleared by applyPendingUiUpdate, so several changes in a row cost a
     * single tree update.
     */
    private boolean uiDirty = false;

    /**
     * Updates the UI of all windows once, if it was marked dirty.
     */
    public void applyPendingUiUpdate() {
        if (uiDirty) {
            // The flag is cleared before the update, so a call made during the update does not
            // repeat it.
            uiDirty = false;
            getDockingManager().updateComponentTreeUI();
            // getWindows is the static Window method, so every window of the application is
            // updated, not only this frame's children.
            Window windows[] = getWindows();
            for (Window w : windows)
                SwingUtilities.updateComponentTreeUI(w);

            DockableUtil.updateDockableTitles(this);
            repaint();
        }
    }

    public void markUiDirty() {
        uiDirty = true;
    }

    /**
     * Applies changed settings at once: the UI of all windows and the open layouts are redrawn.
     */
    public void refresh() {
        // Marks the flag first so the update always runs, even when nothing was marked before.
        markUiDirty();
        applyPendingUiUpdate();
        refreshLayoutPanes();
    }

    public void refreshTitle() {
        workspace.updateTitle();
    }

    /**
     * Shows the layout and redraws it after its tables changed.
     */
    public void updateLayout(Layout layout) {
        // openLayout brings the layout's frame to front, creating it if closed, before its diagram
        // is redrawn.
        openLayout(layout).diagramPane.refresh();
    }

    /**
     * Loads appearance settings from the file but only marks the UI dirty; the redraw happens on
     * the next applyPendingUiUpdate.
     */
    public void importFile(File file) {
        DiagramSettingsDialog.loadConfigurationFromFile(this, AppConfig.appearanceGroup, file);
        markUiDirty();
    }

    private ResourceMap getResourceMap() {
        return workspace.getContext().getResourceMap(ProjectFrame.class);
    }

    /**
     * The tip shows only while it is enabled under its key; the text comes from this class's
     * resource map.
     */
    public void showImportTip() {
        if (Tip.isEnabled("tipAfterImport.text")) {
            showBalloon(Tip.formatHtmlNoBulb(getResourceMap().getString("tipAfterImport.text")));
        }
    }

    /**
     * The balloon is anchored on the structure panel, so structurePanel must be set; it sits 20
     * pixels in, and its y offset adds the balloon's own height, so a balloon 80 pixels high
     * appears at y 100.
     */
    public void showBalloon(String msg) {
        Balloon b = new Balloon(workspace, msg);
        b.setBalloonShape(new RoundedRectangularShape());
        RightBottomDrop d = new RightBottomDrop();
        d.setXOffset(15);
        d.setYOffset(15);
        b.setShadowStyle(d);
        b.show(structurePanel, 20, 20 + (int) b.getBalloonPreferredSize().getHeight());
    }

    /**
     * Ignores every workspace property except "title", whose new value must be a String.
     */
    static class TitleListener implements PropertyChangeListener {
        final ProjectFrame frame;

        TitleListener(ProjectFrame frame) {
            this.frame = frame;
        }

        public void propertyChange(PropertyChangeEvent evt) {
            if ("title".equals(evt.getPropertyName()))
                frame.setTitle((String) evt.getNewValue());
        }
    }

    /**
     * Rebuilds a frame's tab popup from scratch: the four tool frames get only auto-hide, and
     * every other frame gets close others, close, rename and maximize.
     */
    static class TabPopupCustomizer implements PopupMenuCustomizer {
        final Workspace workspace;
        final ProjectFrame frame;

        TabPopupCustomizer(ProjectFrame frame, Workspace workspace) {
            this.frame = frame;
            this.workspace = workspace;
        }

        public void customizePopupMenu(JPopupMenu popup, final DockingManager dockingManager, final DockableFrame dockableFrame, boolean fillGroupActionPopup) {
            popup.removeAll();
            if (("Preview".equals(dockableFrame.getKey())) || ("Tracking".equals(dockableFrame.getKey())) || ("Structure".equals(dockableFrame.getKey())) || ("Perspective".equals(dockableFrame.getKey())))
                popup.add(new JMenuItem(dockableFrame.getAutohideAction()));
            else {
                popup.add(new JMenuItem(new CloseOtherLayoutsAction(this, "Close others", dockingManager, dockableFrame)));
                popup.add(new JMenuItem(dockableFrame.getCloseAction()));

                popup.addSeparator();
                // Rename opens the editor on the workspace's current layout; nothing is read from
                // the clicked frame.
                popup.add(new JMenuItem(new RenameLayoutAction(this, "Rename")));
                popup.addSeparator();
                popup.add(new JMenuItem(dockableFrame.getMaximizeAction()));
            }
        }
    }

    /**
     * Removes every visible layout frame except the one whose tab was clicked; tool frames are
     * left alone.
     */
    static class CloseOtherLayoutsAction extends AbstractAction {
        final DockingManager manager;
        final DockableFrame currentFrame;
        final TabPopupCustomizer customizer;

        CloseOtherLayoutsAction(TabPopupCustomizer customizer, String name, DockingManager manager, DockableFrame currentFrame) {
            super(name);
            this.customizer = customizer;
            this.manager = manager;
            this.currentFrame = currentFrame;
        }

        public void actionPerformed(ActionEvent e) {
            for (String key : manager.getAllVisibleFrameKeys()) {
                Container container = manager.getFrame(key).getContentPane();
                if ((container instanceof LayoutPane)) {
                    // Keys are compared by value, so only the clicked frame's own key survives.
                    if (!currentFrame.getKey().equals(key))
                        manager.removeFrame(key);
                }
            }
        }
    }

    static class RenameLayoutAction extends AbstractAction {
        final TabPopupCustomizer customizer;

        RenameLayoutAction(TabPopupCustomizer customizer, String name) {
            super(name);
            this.customizer = customizer;
        }

        public void actionPerformed(ActionEvent e) {
            new LayoutEditor(customizer.workspace, customizer.workspace.getLayout());
        }
    }

    /**
     * Called by the docking manager while restoring a saved arrangement, to build a frame for a
     * stored key.
     */
    static class FrameFactory implements DockableFrameFactory {
        final Workspace workspace;
        final ProjectFrame frame;

        FrameFactory(ProjectFrame frame, Workspace workspace) {
            this.frame = frame;
            this.workspace = workspace;
        }

        public DockableFrame create(String frameKey) {
            // With no project, or a key that is neither a tool frame nor a layout name findLayout
            // knows, it returns null and no frame is built.
            if (workspace.getProject() != null) {
                if ("Structure".equals(frameKey)) {
                    return frame.createStructureFrame();
                }
                if ("Tracking".equals(frameKey)) {
                    return frame.createTrackingFrame();
                }
                if ("Perspective".equals(frameKey)) {
                    return frame.createPerspectiveFrame();
                }
                if ("Preview".equals(frameKey)) {
                    return frame.createPreviewFrame();
                }
                Layout l = workspace.getProject().findLayout(frameKey);
                if(l!=null) {
                    LayoutPane layoutPane = new LayoutPane(frame, l);
                    return frame.createLayoutFrame(layoutPane);
                }
            }
            return null;
        }
    }

    /**
     * Tab panes start plain, hiding a single tab and with no close buttons; LayoutTabsListener
     * upgrades them if they turn out to hold layouts.
     */
    static class TabsCustomizer implements DockingManager.TabbedPaneCustomizer {
        final Workspace workspace;
        final ProjectFrame frame;

        TabsCustomizer(ProjectFrame frame, Workspace workspace) {
            this.frame = frame;
            this.workspace = workspace;
        }

        public void customize(JideTabbedPane tabbedPane) {
            // The placement comes from the user's tab position option, which must hold an Integer.
            tabbedPane.setTabPlacement((Integer) AppConfig.tabPosition.getSelectedOption());
            tabbedPane.setHideOneTab(true);
            tabbedPane.setShowCloseButton(false);
            tabbedPane.addPropertyChangeListener(new LayoutTabsListener(this, tabbedPane));
        }
    }

    /**
     * One-shot listener: on the first property change while the pane has a tab, it checks the
     * first tab and then unregisters itself.
     */
    static class LayoutTabsListener implements PropertyChangeListener {
        final JideTabbedPane tabbedPane;
        final TabsCustomizer customizer;

        LayoutTabsListener(TabsCustomizer customizer, JideTabbedPane tabbedPane) {
            this.customizer = customizer;
            this.tabbedPane = tabbedPane;
        }

        public void propertyChange(PropertyChangeEvent evt) {
            if (tabbedPane.getTabCount() > 0) {
                Component c = tabbedPane.getComponentAt(0);
                // Only a pane whose first tab is a layout frame, and which has no leading
                // component yet, gets the new-layout button and close buttons.
                if (((c instanceof DockableFrame)) && ((((DockableFrame) c).getContentPane() instanceof LayoutPane)) && (tabbedPane.getTabLeadingComponent() == null)) {
                    JideButton addSchemaButton = new UIResourceButton(new NewLayoutAction(this, null, SwingUtils.loadIcon("add_small.png")));

                    addSchemaButton.setToolTipText("New Layout");
                    tabbedPane.setTabLeadingComponent(addSchemaButton);
                    // Once it holds layouts, the pane shows even a single tab, so the add button
                    // and close button stay reachable.
                    tabbedPane.setHideOneTab(false);
                    tabbedPane.setShowCloseButton(true);
                    tabbedPane.setShowCloseButtonOnTab(true);
                    tabbedPane.setShowCloseButtonOnSelectedTab(true);
                    tabbedPane.setScrollSelectedTabOnWheel(true);
                }

                // Runs whether or not the pane was upgraded, so a pane whose first tab was a tool
                // frame is never checked again.
                tabbedPane.removePropertyChangeListener(this);
            }
        }
    }

    /**
     * Built with a null name, so the button shows only the icon and relies on its tooltip.
     */
    static class NewLayoutAction extends AbstractAction {
        final LayoutTabsListener owner;

        NewLayoutAction(LayoutTabsListener owner, String name, Icon icon) {
            super(name, icon);
            this.owner = owner;
        }

        public void actionPerformed(ActionEvent e) {
            owner.customizer.workspace.newLayout();
        }
    }

    /**
     * Keeps the workspace's current layout pane in step with the docking manager's frame events.
     */
    static class LayoutFrameListener extends DockableFrameAdapter {
        final Workspace workspace;
        final ProjectFrame frame;

        LayoutFrameListener(ProjectFrame frame, Workspace workspace) {
            this.frame = frame;
            this.workspace = workspace;
        }

        /**
         * Applies to every frame, not only layout frames: a hidden frame is removed from the
         * manager and the workspace's layout pane is cleared.
         */
        public void dockableFrameHidden(DockableFrameEvent e) {
            frame.getDockingManager().removeFrame(e.getDockableFrame().getKey());
            workspace.setLayoutPane(null);
        }

        /**
         * Adding and activating a layout frame both make its pane the workspace's current one.
         */
        public void dockableFrameAdded(DockableFrameEvent e) {
            Container c = e.getDockableFrame().getContentPane();
            if ((c instanceof LayoutPane))
                workspace.setLayoutPane((LayoutPane) c);
        }

        public void dockableFrameActivated(DockableFrameEvent e) {
            Container c = e.getDockableFrame().getContentPane();
            if ((c instanceof LayoutPane))
                workspace.setLayoutPane((LayoutPane) c);
        }

        /**
         * Fires after removal, including via CLOSE_ACTION_TO_REMOVE and CloseOtherLayoutsAction,
         * and releases the pane's editors.
         */
        public void dockableFrameRemoved(DockableFrameEvent e) {
            Container c = e.getDockableFrame().getContentPane();
            if ((c instanceof LayoutPane))
                ((LayoutPane) c).disposeEditors();
        }
    }

    static class WindowCloseListener extends WindowAdapter {
        final Workspace workspace;
        final ProjectFrame frame;

        WindowCloseListener(ProjectFrame frame, Workspace workspace) {
            this.frame = frame;
            this.workspace = workspace;
        }

        /**
         * Since the frame does nothing on close, whether the application really closes depends
         * only on workspace.closeWindow.
         */
        public void windowClosing(WindowEvent we) {
            workspace.closeWindow(true);
        }
    }

    /**
     * Layout frames use this subclass so that removing the last one asks for confirmation.
     */
    static class LayoutFrame extends DockableFrame {
        final ProjectFrame frame;

        LayoutFrame(ProjectFrame frame, String key, Icon icon) {
            super(key, icon);
            this.frame = frame;
        }

        public boolean shouldVetoRemoving() {
            // With four tool frames, a total below six means this is the only layout frame left. Any
            // answer but YES vetoes the removal.
            if (getDockingManager().getAllFrames().size() < 6) {
                int result = JOptionPane.showConfirmDialog(frame, "This is the single opened layout. Closing it will let the workspace empty.\nLayouts can be created or reopened from the menu.\nClose this layout ?", "Confirmation dialog", JOptionPane.YES_NO_OPTION);
                if (result != JOptionPane.YES_OPTION) {
                    return true;
                }
            }
            // With more than one layout frame open, removal goes ahead without asking.
            return false;
        }
    }
}
