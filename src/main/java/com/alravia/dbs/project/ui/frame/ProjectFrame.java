package com.alravia.dbs.project.ui.frame;

import com.jidesoft.action.DefaultDockableBarDockableHolder;
import com.jidesoft.docking.DockableFrame;
import com.jidesoft.tooltip.shadows.RightBottomDrop;
import com.jidesoft.tooltip.shapes.RoundedRectangularShape;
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

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jdesktop.application.ResourceMap;

/**
 * Main window that hosts the docking manager; tool frames and one dockable frame per opened layout
 * live under string keys.
 */
public class ProjectFrame extends DefaultDockableBarDockableHolder {

    public final static int DEFAULT_MODE = 42;
    public final Workspace workspace;

    protected StructurePanel structurePanel;
    protected SqlTrackTool trackTool;


    public ProjectFrame(final Workspace workspace) {
        super("DbSchema");
        this.workspace = workspace;

        workspace.addPropertyChangeListener(new ProjectFrame$1(this));

        // Class file version 49.0 corresponds to Java 1.5; when the property is absent, "45.0"
        // makes the check fail and the error is shown.
        if (Float.parseFloat(System.getProperty("java.class.version", "45.0")) < 49.0) { // if below Java 49.0 {1.5} Java Class Version
            Logger.logError("Wrong Java Version: " + System.getProperty("java.class.version", "45.0"));
            JOptionPane.showMessageDialog(null, "To run DbSchema you need Java version 1.5 or higher.", "Error", JOptionPane.ERROR_MESSAGE);
        }

        Logger.logInfo("Create Project Frame");
        // Marks the start of a layout load so frames added during construction are placed by the
        // persisted layout, which is applied by loadLayoutData at the end of the constructor.
        this.getLayoutPersistence().beginLoadLayoutData();

        getDockingManager().getWorkspace().setAcceptDockableFrame(true);

        getDockableBarManager().addDockableBar(new ApplicationMenu(this));
        getDockableBarManager().addDockableBar(new ApplicationBar(workspace));
        getDockableBarManager().addDockableBar(new DesignBar(workspace));
        getDockableBarManager().addDockableBar(new SearchToolbar(workspace));

        getDockingManager().setShowDividerGripper(true);
        getDockingManager().setFloatable(false);
        getDockingManager().setEasyTabDock(true);
        // Docking settings use numeric constants; getLayoutDescription reports the init split
        // priority so it can be checked against the expected value 1.
        getDockingManager().setDoubleClickAction(1);
        getDockingManager().setInitSplitPriority(1);
        getDockingManager().setPopupMenuCustomizer(new ProjectFrame$2(this, workspace));
        getDockingManager().setDockableFrameFactory(new ProjectFrame$3(this, workspace));
        getDockingManager().setTabbedPaneCustomizer(new ProjectFrame$4(this, workspace));


        getDockingManager().addDockableFrameListener(new ProjectFrame$5(this, workspace));

        setIconImage(SwingUtils.appIcon);

        getContentPane().add(new StatusPanel(workspace), BorderLayout.PAGE_END);

        setExtendedState(Frame.MAXIMIZED_BOTH);

        // intercept all window events
        addWindowListener(new ProjectFrame$6(this, workspace));
        // Closing is handled by the window listener above, so the frame must not dispose itself;
        // the workspace decides whether the window closes.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        getLayoutPersistence().loadLayoutData();
    }


    /**
     * Stores the docking layout under the current project's profile key, then lets each open
     * layout pane save its own state.
     */
    public void saveLayout() {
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
     * Builds a diagnostic dump of docking settings; the "/x/" parts hold the expected values, and
     * the side legend decodes getInitSide values, e.g. 8 is WEST and 16 is CENTER.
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
     * Each project has its own persisted docking profile, e.g. project "Sales" gives "DbsDocking"
     * followed by "Sales"; with no project it is "DbsDockingDefault".
     */
    public String getProfileKey() {
        return "DbsDocking" + (workspace.hasProject() ? workspace.project.getName() : "Default");
    }

    /**
     * Rebuilds all frames for the current project. The panels must be recreated before
     * loadLayoutData, because the frame factory reads structurePanel and trackTool while restoring
     * frames.
     */
    public void reloadLayout() {
        getDockingManager().removeAllFrames();
        getLayoutPersistence().beginLoadLayoutData();
        this.structurePanel = new StructurePanel(workspace, workspace.getProject());
        this.trackTool = new SqlTrackTool(workspace);

        getLayoutPersistence().setProfileKey(getProfileKey());
        getLayoutPersistence().loadLayoutData();

        // Tool frames missing from the saved profile are added by key, so each tool frame exists
        // exactly once after a reload.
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
     * Tool frames dock on the west side (side 8) with init mode 4; init index orders them:
     * Structure 1, Preview and Tracking 2, Perspective 3.
     */
    final DockableFrame createStructureFrame() {
        DockableFrame dockableFrame = new DockableFrame("Structure", Schema.ICON);
        // structurePanel must already be built by reloadLayout, otherwise this throws a
        // NullPointerException.
        dockableFrame.setTitle(structurePanel.getTitle());
        dockableFrame.setContentPane(structurePanel);
        dockableFrame.getContext().setInitMode(4);
        dockableFrame.getContext().setInitSide(8);
        dockableFrame.setInitIndex(1);
        dockableFrame.setPreferredSize(new Dimension(250, 400));
        dockableFrame.setAvailableButtons(6);
        return dockableFrame;
    }

    final DockableFrame createPreviewFrame() {
        DockableFrame dockableFrame = new DockableFrame("Preview", SwingUtils.loadIcon("sql_bullet.png"));
        dockableFrame.setContentPane(new SqlPreviewPanel(workspace));
        dockableFrame.getContext().setInitMode(4);
        dockableFrame.getContext().setInitSide(8);
        dockableFrame.setInitIndex(2);
        dockableFrame.setAvailableButtons(6);
        dockableFrame.setPreferredSize(new Dimension(250, 70));
        return dockableFrame;
    }

    final DockableFrame createTrackingFrame() {
        DockableFrame dockableFrame = new DockableFrame("Tracking", SwingUtils.loadIcon("sql_bullet.png"));
        dockableFrame.setContentPane(trackTool);
        dockableFrame.getContext().setInitMode(4);
        dockableFrame.getContext().setInitSide(8);
        dockableFrame.setInitIndex(2);
        dockableFrame.setAvailableButtons(6);
        dockableFrame.setPreferredSize(new Dimension(250, 70));
        return dockableFrame;
    }

    final DockableFrame createPerspectiveFrame() {
        DockableFrame dockableFrame = new DockableFrame("Perspective", SwingUtils.loadIcon("diagram.png"));
        dockableFrame.setContentPane(new PerspectivePanel(workspace));
        dockableFrame.getContext().setInitMode(4);
        dockableFrame.getContext().setInitSide(8);
        dockableFrame.setInitIndex(3);
        dockableFrame.setAvailableButtons(6);
        dockableFrame.setPreferredSize(new Dimension(250, 70));
        return dockableFrame;
    }

    /**
     * The welcome panel docks in the center (side 16) without a title bar, at index 0.
     */
    public void showWizard() {
        DockableFrame dockableFrame = new DockableFrame("Wizard");
        dockableFrame.setContentPane(new WelcomePanel(workspace));
        dockableFrame.setShowTitleBar(false);
        dockableFrame.getContext().setInitMode(4);
        dockableFrame.getContext().setInitSide(16);
        dockableFrame.setInitIndex(0);
        getDockingManager().addFrame(dockableFrame);
    }

    /**
     * Reuses the frame already showing this layout, matched by object identity, and makes it
     * available again; otherwise a new frame is created and shown.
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
     * Layout frames dock in the center as tabs without a title bar. The subclass asks for
     * confirmation before the last layout is removed.
     */
    DockableFrame createLayoutFrame(LayoutPane layoutPane) {
        DockableFrame dockableFrame = new ProjectFrame$7(this, layoutPane.getKey(), Layout.ICON);
        dockableFrame.setKey(layoutPane.getKey());
        dockableFrame.setInitIndex(0);
        dockableFrame.setTabDockAllowed(true);
        dockableFrame.setInitMode(4);
        dockableFrame.setInitSide(16);
        dockableFrame.setContentPane(layoutPane);
        dockableFrame.setDefaultCloseAction(1);
        dockableFrame.setShowTitleBar(false);
        return dockableFrame;
    }

    /**
     * Saves the project first, then the diagram of every open layout pane.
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


    public boolean isStructureActive() {
        DockableFrame dockableFrame = getDockingManager().getFrame("Structure");
        return (dockableFrame != null && dockableFrame.isActive());
    }


    /**
     * Zoom is a factor, so 1.25 gives 125; with no active layout pane the result is 100.
     */
    public int getZoomPercent() {
        return workspace.hasLayoutPane() ? (int) (100.0 * workspace.getLayoutPane().diagramPane.getZoom()) : 100;
    }

    protected void clearFrames() {
        getDockingManager().removeAllFrames();
    }

    public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        super.firePropertyChange(propertyName, oldValue, newValue);
    }

    private boolean uiDirty = false;

    /**
     * Updates the UI of all windows once, if it was marked dirty.
     */
    public void applyPendingUiUpdate() {
        if (uiDirty) {
            uiDirty = false;
            getDockingManager().updateComponentTreeUI();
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
        openLayout(layout).diagramPane.refresh();
    }

    /**
     * Appearance settings are loaded from the file, and the UI is refreshed on the next
     * applyPendingUiUpdate, not right away.
     */
    public void importFile(File file) {
        DiagramSettingsDialog.loadConfigurationFromFile(this, AppConfig.appearanceGroup, file);
        markUiDirty();
    }

    private ResourceMap getResourceMap() {
        return workspace.getContext().getResourceMap(ProjectFrame.class);
    }

    public void showImportTip() {
        if (Tip.isEnabled("tipAfterImport.text")) {
            showBalloon(Tip.formatHtmlNoBulb(getResourceMap().getString("tipAfterImport.text")));
        }
    }

    public void showBalloon(String msg) {
        Balloon b = new Balloon(workspace, msg);
        b.setBalloonShape(new RoundedRectangularShape());
        RightBottomDrop d = new RightBottomDrop();
        d.setXOffset(15);
        d.setYOffset(15);
        b.setShadowStyle(d);
        // The balloon is anchored to the structure panel, offset by its own height, so
        // structurePanel must exist.
        b.show(structurePanel, 20, 20 + (int) b.getBalloonPreferredSize().getHeight());
    }

}
