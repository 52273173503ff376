package com.alravia.dbs.project.ui.frame;

import com.alravia.dbs.Dbs;
import com.alravia.dbs.app.AppPaths;
import com.alravia.dbs.deadlock.AwtThreadMonitor;
import com.alravia.dbs.deadlock.DeadlockDetector;
import com.alravia.dbs.deadlock.LogDialog;
import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.diagram.model.ColumnProvider;
import com.alravia.dbs.diagram.model.Diagram;
import com.alravia.dbs.diagram.model.DiagramModel;
import com.alravia.dbs.diagram.model.DiagramTable;
import com.alravia.dbs.diagram.model.Table;
import com.alravia.dbs.diagram.settings.DiagramSettingsDialog;
import com.alravia.dbs.diagram.util.common.TextUtils;
import com.alravia.dbs.diagram.util.print.ComponentImageSaver;
import com.alravia.dbs.diagram.util.print.PrintHelper;
import com.alravia.dbs.diagram.util.print.PrintPreviewDialog;
import com.alravia.dbs.diagram.util.swing.SwingUtils;
import com.alravia.dbs.dialogs.AboutDialog;
import com.alravia.dbs.dialogs.DocumentationDialog;
import com.alravia.dbs.dialogs.ErrorDialogs;
import com.alravia.dbs.dialogs.FileChooserTask;
import com.alravia.dbs.dialogs.FileDialogMode;
import com.alravia.dbs.dialogs.FileType;
import com.alravia.dbs.dialogs.GenerateSchemaScriptsDialog;
import com.alravia.dbs.dialogs.RegistrationDialog;
import com.alravia.dbs.dialogs.ZoomPanel;
import com.alravia.dbs.dialogs.search.SearchDialog;
import com.alravia.dbs.dialogs.support.BugReportWorker;
import com.alravia.dbs.dialogs.support.UpdateChecker;
import com.alravia.dbs.layout.model.Layout;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.layout.ui.LayoutPane;
import com.alravia.dbs.layout.ui.editors.CalloutEditDialog;
import com.alravia.dbs.layout.ui.editors.EditorFactory;
import com.alravia.dbs.layout.ui.editors.LayoutEditor;
import com.alravia.dbs.layout.ui.editors.OfflineProject;
import com.alravia.dbs.layout.ui.editors.SchemaMappingDialog;
import com.alravia.dbs.preferences.AppConfig;
import com.alravia.dbs.preferences.HelpTopic;
import com.alravia.dbs.preferences.LookAndFeelSetup;
import com.alravia.dbs.preferences.ProxySetup;
import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.project.recent.RecentProjects;
import com.alravia.dbs.project.xml.HtmlExporter;
import com.alravia.dbs.project.xml.SaxProjectLoader;
import com.alravia.dbs.project.xml.UsageLimiter;
import com.alravia.dbs.rdbms.connect.config.ConnectionHolder;
import com.alravia.dbs.rdbms.connect.config.DatabaseConnection;
import com.alravia.dbs.rdbms.connect.config.ConnectionSession;
import com.alravia.dbs.rdbms.connect.config.DatabaseSession;
import com.alravia.dbs.rdbms.connect.ui.ConnectorEditor;
import com.alravia.dbs.rdbms.connect.ui.DatabaseConnectionsDialog;
import com.alravia.dbs.rdbms.connect.ui.DatabaseSettingsDialog;
import com.alravia.dbs.rdbms.connect.ui.JdbcDriverManagerDialog;
import com.alravia.dbs.rdbms.reverseEngineer.tasks.ImportMode;
import com.alravia.dbs.rdbms.reverseEngineer.tasks.LoadSchemaTask;
import com.alravia.dbs.rdbms.reverseEngineer.tasks.ReverseEngineerTask;
import com.alravia.dbs.rdbms.sync.actions.ChangeHandler;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncRow;
import com.alravia.dbs.rdbms.sync.ui.SyncRowFilter;
import com.alravia.dbs.rdbms.sync.ui.SynchronizationDialog;
import com.alravia.dbs.sql.parser.SQLParser;
import com.alravia.dbs.tips.tips.DbsTips;
import com.alravia.dbs.tips.tips.QuickTourTips;
import com.alravia.dbs.tips.tips.SyncTips;
import com.alravia.dbs.tips.ui.TipDialog;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.Timer;

import org.jdesktop.application.Application;
import org.jdesktop.application.Task;

/**
 * The desktop application: holds the open project, the main frame, the active layout pane and the
 * active database connection, and owns the actions that the menus, bars and panels look up by
 * name. Started by Dbs through {@link #launchFile(File)}.
 */
public class Workspace extends Application implements ConnectionHolder {

    /**
     * The running workspace; null until startup, so the static launchers know whether to start one.
     */
    private static Workspace instance;
    private static File pendingFile;
    private static Project pendingProject;

    private static final String AUTO_LETTER_CASES_KEY = "Workspace:autoLetterCases";
    private static final String PAGE_BORDERS_KEY = "Workspace:showPageBorders";
    private static final String SAMPLE_PROJECT = "Sample Project.dbs";

    Project project;
    private ProjectFrame frame;
    private LayoutPane layoutPane;
    private DatabaseConnection connection;
    private KeyMappingManager keyMappingManager;

    private boolean flagActiveProject = false;
    private boolean flagLayout = false;
    private boolean flagConnected = false;

    /**
     * Ticks once a second: refreshes the action flags and fires "flagEventTimer", which the status
     * bar, the overview and the tracking panel repaint on.
     */
    private final Timer eventTimer = new Timer(1000, new WorkspaceActionListener(this));

    /**
     * Starts the workspace, or loads the file into the one already running. A null file only
     * starts it.
     */
    public static void launchFile(File file) {
        if (instance == null) {
            pendingFile = file;
            Application.launch(Workspace.class, file != null ? new String[]{file.getPath()} : new String[0]);
        } else if (file != null) {
            instance.openFile(file);
        }
    }

    /**
     * Shows a project built in memory (new offline project, reverse engineered project), replacing
     * the open one.
     */
    public static void launchProject(Project project) {
        if (instance == null) {
            pendingProject = project;
            Application.launch(Workspace.class, new String[0]);
        } else if (instance.confirmCloseProject()) {
            instance.attachProject(project);
        }
    }

    /**
     * Runs on the event thread before any window: the look and feel with the JIDE extension, the
     * proxy settings, and the monitors that log a blocked event thread or deadlocked threads.
     */
    @Override
    protected void initialize(String[] args) {
        LookAndFeelSetup.applyLookAndFeel();
        ProxySetup.applyProxySettings();
        AwtThreadMonitor.startMonitor();
        new DeadlockDetector();
    }

    @Override
    protected void startup() {
        instance = this;
        Logger.logInfo("Start workspace");
        keyMappingManager = new KeyMappingManager("keymap.xml");
        frame = new ProjectFrame(this);
        keyMappingManager.install(getContext().getActionMap(this));
        if (pendingProject != null) {
            attachProject(pendingProject);
        } else {
            frame.showWizard();
            updateTitle();
        }
        // The frame is maximized; its bounds are the screen's usable area for when it is restored,
        // and where no window manager maximizes it.
        frame.setBounds(GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds());
        frame.setVisible(true);
        if (pendingFile != null) {
            openFile(pendingFile);
        }
        pendingProject = null;
        pendingFile = null;
        updateFlags();
        eventTimer.start();
    }

    @Override
    protected void ready() {
        // The quick tour shows itself only while its "show" option is on.
        if (!hasProject()) {
            new TipDialog(frame, new QuickTourTips(this, true));
        }
    }

    @Override
    protected void shutdown() {
        eventTimer.stop();
        releaseResources();
        if (project != null) {
            for (DatabaseConnection dbc : project.connections) {
                dbc.disconnect();
            }
        }
        Logger.logInfo("==== exit ====");
        super.shutdown();
    }

    public ProjectFrame getFrame() {
        return frame;
    }

    public Project getProject() {
        return project;
    }

    public boolean hasProject() {
        return project != null;
    }

    public Action getAction(String name) {
        return getContext().getActionMap(this).get(name);
    }

    /*********************************************************************
     //          Project life cycle                                      *
     *********************************************************************/

    /**
     * Reads the file in the background; the project is attached when the load succeeds.
     */
    public void openFile(File file) {
        if (!file.exists()) {
            JOptionPane.showMessageDialog(frame, "File not found: " + file);
            return;
        }
        if (confirmCloseProject()) {
            new ProjectLoadTask(this, file);
        }
    }

    /**
     * Makes the project the open one: its connection becomes active and the frame rebuilds its
     * tools and layouts.
     */
    public void attachProject(Project newProject) {
        if (project != null) {
            frame.saveLayout();
            releaseResources();
        }
        project = newProject;
        layoutPane = null;
        connection = null;
        if (!project.connections.isEmpty()) {
            setConnection(project.connections.get(0));
        } else {
            setConnection(null);
        }
        frame.reloadLayout();
        RecentProjects.saveActiveProject(project);
        updateTitle();
        updateFlags();
    }

    /**
     * Asks to save a modified project. False when the user cancels, so the caller must keep the
     * project open.
     */
    public boolean confirmCloseProject() {
        if (project != null && project.modified) {
            int answer = JOptionPane.showConfirmDialog(frame, "Save changes to project '" + project.getName() + "' ?", "Close project", JOptionPane.YES_NO_CANCEL_OPTION);
            if (answer == JOptionPane.CANCEL_OPTION || answer == JOptionPane.CLOSED_OPTION) {
                return false;
            }
            if (answer == JOptionPane.YES_OPTION) {
                saveProject();
                // Still modified when the save failed or its file chooser was cancelled.
                return !project.modified;
            }
        }
        return true;
    }

    /**
     * Closes the project, after asking to save it, and then either exits the application or shows
     * the welcome panel again.
     */
    public void closeWindow(boolean exitApplication) {
        if (!confirmCloseProject()) {
            return;
        }
        if (project != null) {
            frame.saveLayout();
            RecentProjects.saveActiveProject(project);
        }
        if (exitApplication) {
            exit();
        } else {
            releaseResources();
            project = null;
            layoutPane = null;
            setConnection(null);
            RecentProjects.saveActiveProject(null);
            frame.clearFrames();
            frame.showWizard();
            updateTitle();
            updateFlags();
        }
    }

    /**
     * The licence check for opening a project: a registered copy or a copy inside its trial.
     */
    public boolean isVersionSupported(Project project) {
        return SwingUtils.isRegistered() || SwingUtils.trialDaysLeft() >= 0;
    }

    /**
     * Shown where the unregistered copy stops: a project past the evaluation period, or one more
     * layout than it allows.
     */
    public void showProjectLimitWarning() {
        Logger.logInfo("Project limit warning");
        int answer = JOptionPane.showConfirmDialog(frame,
                "This copy is not registered: it opens projects only during the evaluation period, and a project holds only a few layouts.\nRegister now ?",
                "Registration", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        if (answer == JOptionPane.YES_OPTION) {
            new RegistrationDialog(this);
        }
    }

    void updateTitle() {
        String title = "DbSchema" + (project != null ? " - " + project.getFileLabel() : "");
        firePropertyChange("title", null, title);
    }

    /**
     * Writes the project and its layouts. The old file is kept as .bak when the backup setting is
     * on.
     */
    private boolean writeProject() {
        try {
            File file = project.getFile();
            if (file.exists() && AppConfig.backupSavedProjects.getValue()) {
                File backup = new File(file.getPath().replaceFirst("\\.dbs$", "") + ".bak");
                Files.move(file.toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            frame.saveAllLayouts();
            frame.saveLayout();
            project.modified = false;
            RecentProjects.addRecentProject(project);
            RecentProjects.saveActiveProject(project);
            Logger.logInfo("Saved " + project.getSummary());
            updateTitle();
            return true;
        } catch (Exception ex) {
            Logger.logErrorWithThrowable("Error saving project", ex);
            ErrorDialogs.showError(frame, "Error saving project", ex.toString());
            return false;
        }
    }

    /*********************************************************************
     //          Layout pane, connection, selection                     *
     *********************************************************************/

    public LayoutPane getLayoutPane() {
        return layoutPane;
    }

    public void setLayoutPane(LayoutPane layoutPane) {
        LayoutPane old = this.layoutPane;
        this.layoutPane = layoutPane;
        firePropertyChange("layoutPane", old, layoutPane);
        updateFlags();
    }

    public boolean hasLayoutPane() {
        return layoutPane != null;
    }

    /**
     * The active layout pane; with none active the first layout of the project is opened, and one
     * is created when the project has no layout.
     */
    public LayoutPane ensureLayoutPane() {
        if (layoutPane == null && project != null) {
            Layout layout = project.layouts.isEmpty() ? project.addLayout(null) : project.layouts.get(0);
            setLayoutPane(frame.openLayout(layout));
        }
        return layoutPane;
    }

    public Layout getLayout() {
        return layoutPane != null ? layoutPane.layoutModel : null;
    }

    public DiagramModel getDiagramModel() {
        return layoutPane != null ? layoutPane.layoutModel.diagram : null;
    }

    @Override
    public DatabaseConnection getConnection() {
        return connection;
    }

    /**
     * Null means offline. The connect button shows the name through "activeConnectorName". The
     * idle JDBC connections of the connection let go are closed.
     */
    public void setConnection(DatabaseConnection connection) {
        this.connection = connection;
        releaseResources();
        firePropertyChange("activeConnectorName", null, connection != null ? connection.getDisplayName() : "Offline");
        updateFlags();
    }

    public boolean hasConnection() {
        return connection != null;
    }

    /**
     * The editors of the project use their own connection; true when the active connection is one
     * of the project's.
     */
    public boolean hasDedicatedConnection() {
        return connection != null && project != null && project.connections.contains(connection);
    }

    /**
     * True when a connection is chosen and it holds an open JDBC connection.
     */
    public boolean isConnected() {
        return connection != null && connection.getOpenConnectionCount() > 0;
    }

    /**
     * Online means a connection is chosen; the project is then synchronized against it.
     */
    public boolean isOnline() {
        return connection != null;
    }

    /**
     * The active connection; without one the user is asked to create one.
     */
    public DatabaseConnection resolveConnection() {
        if (connection == null && project != null) {
            createConnector();
        }
        return connection;
    }

    /**
     * Opens a session on the active connection for one editor or task. Null when there is no
     * connection or opening fails; the error is shown.
     */
    public DatabaseSession connectToDatabase(String title) {
        DatabaseConnection dbc = resolveConnection();
        if (dbc == null) {
            return null;
        }
        try {
            return dbc.openSession(title);
        } catch (Exception ex) {
            Logger.logErrorWithThrowable("Error connecting to database", ex);
            ErrorDialogs.showError(frame, "Error", dbc.describeError(ex));
            return null;
        }
    }

    /**
     * Closes the idle JDBC connections of the project; running sessions stay open, and so does the
     * active connection, which keeps the workspace connected.
     */
    public void releaseResources() {
        if (project != null) {
            for (DatabaseConnection dbc : project.connections) {
                if (dbc != connection) {
                    dbc.releaseIdle();
                }
            }
        }
    }

    /**
     * Tables selected in the structure tree when it is active, else in the active diagram.
     */
    public List<DiagramTable> getSelectedTables() {
        List<DiagramTable> tables = new ArrayList<DiagramTable>();
        if (frame.isStructureActive() && frame.structurePanel != null) {
            for (Object o : frame.structurePanel.getSelectedObjects()) {
                tables.add((DiagramTable) o);
            }
        } else if (layoutPane != null) {
            for (Object o : layoutPane.diagramPane.selection.tables) {
                if (o instanceof DiagramTable) {
                    tables.add((DiagramTable) o);
                }
            }
        }
        return tables;
    }

    /**
     * Every item selected in the structure tree when it is active, else in the active diagram.
     */
    public List<ColumnProvider> getSelectedUnits() {
        List<ColumnProvider> units = new ArrayList<ColumnProvider>();
        if (frame.isStructureActive() && frame.structurePanel != null) {
            for (Object o : frame.structurePanel.getSelectedItems()) {
                units.add((ColumnProvider) o);
            }
        } else if (layoutPane != null) {
            for (Object o : layoutPane.diagramPane.selection.items) {
                units.add((ColumnProvider) o);
            }
        }
        return units;
    }

    /**
     * Shows the item: tables and their parts in the active diagram, anything else in the
     * structure tree.
     */
    public void selectItem(Diagram item) {
        selectItemInView(item, true);
    }

    public void selectItemInView(Diagram item, boolean scroll) {
        if (item == null) {
            return;
        }
        if (layoutPane != null && item.getTable() != null && layoutPane.layoutModel.diagram.findNode(item.getTable()) != null) {
            layoutPane.diagramPane.selection.clear().add(item);
            if (scroll) {
                layoutPane.diagramPane.scrollToItem(item);
            }
            layoutPane.diagramPane.repaint();
        } else if (frame.structurePanel != null) {
            frame.structurePanel.selectPath(Diagram.getTreePath(item));
        }
    }

    /*********************************************************************
     //          Flags: action enabling and selected states              *
     *********************************************************************/

    /**
     * Recomputes the flags the actions are enabled by, fires a change for each that moved, and
     * then fires the timer event.
     */
    public void updateFlags() {
        setFlagActiveProject(project != null);
        setFlagLayout(layoutPane != null);
        boolean connected = connection != null;
        if (connected != flagConnected) {
            flagConnected = connected;
            firePropertyChange("flagConnected", !connected, connected);
        }
        DiagramModel model = getDiagramModel();
        firePropertyChange("flagShowDataType", null, model != null && model.isShowColumnType());
        firePropertyChange("flagShowSchemaName", null, model != null && model.isShowSchemaName());
        firePropertyChange("flagShowFkName", null, model != null && model.isShowRelationName());
        firePropertyChange("flagShowFkColumns", null, model != null && model.isShowRelationColumns());
        firePropertyChange("flagJoinedRouting", null, model != null && model.isRouting());
        // The actions start unselected; the settings kept in the preferences are shown here.
        firePropertyChange("flagAutoLetterCases", null, isFlagAutoLetterCases());
        firePropertyChange("flagShowPageBorders", null, isFlagShowPageBorders());
        firePropertyChange("flagEventTimer", null, System.currentTimeMillis());
        if (frame != null) {
            frame.applyPendingUiUpdate();
        }
    }

    public boolean isFlagActiveProject() {
        return flagActiveProject;
    }

    private void setFlagActiveProject(boolean value) {
        boolean old = flagActiveProject;
        flagActiveProject = value;
        firePropertyChange("flagActiveProject", old, value);
    }

    public boolean isFlagLayout() {
        return flagLayout;
    }

    private void setFlagLayout(boolean value) {
        boolean old = flagLayout;
        flagLayout = value;
        firePropertyChange("flagLayout", old, value);
    }

    public boolean isFlagConnected() {
        return flagConnected;
    }

    /**
     * When on, the name fields of the editors turn typed names into the letter case of the
     * database. Kept in the user preferences.
     */
    public boolean isFlagAutoLetterCases() {
        return UsageLimiter.longPrefs.getBoolean(AUTO_LETTER_CASES_KEY, true);
    }

    public void setFlagAutoLetterCases(boolean value) {
        boolean old = isFlagAutoLetterCases();
        UsageLimiter.longPrefs.putBoolean(AUTO_LETTER_CASES_KEY, value);
        firePropertyChange("flagAutoLetterCases", old, value);
    }

    public boolean isFlagShowDataType() {
        return getDiagramModel() != null && getDiagramModel().isShowColumnType();
    }

    public void setFlagShowDataType(boolean value) {
        if (getDiagramModel() != null) {
            getDiagramModel().setShowColumnType(value);
            layoutPane.diagramPane.rebuild();
        }
        firePropertyChange("flagShowDataType", !value, value);
    }

    public boolean isFlagShowSchemaName() {
        return getDiagramModel() != null && getDiagramModel().isShowSchemaName();
    }

    public void setFlagShowSchemaName(boolean value) {
        if (getDiagramModel() != null) {
            getDiagramModel().setShowSchemaName(value);
            layoutPane.diagramPane.rebuild();
        }
        firePropertyChange("flagShowSchemaName", !value, value);
    }

    public boolean isFlagShowFkName() {
        return getDiagramModel() != null && getDiagramModel().isShowRelationName();
    }

    public void setFlagShowFkName(boolean value) {
        if (getDiagramModel() != null) {
            getDiagramModel().setShowRelationName(value);
            layoutPane.diagramPane.rebuild();
        }
        firePropertyChange("flagShowFkName", !value, value);
    }

    public boolean isFlagShowFkColumns() {
        return getDiagramModel() != null && getDiagramModel().isShowRelationColumns();
    }

    public void setFlagShowFkColumns(boolean value) {
        if (getDiagramModel() != null) {
            getDiagramModel().setShowRelationColumns(value);
            layoutPane.diagramPane.rebuild();
        }
        firePropertyChange("flagShowFkColumns", !value, value);
    }

    /**
     * Joined routing draws the relations that share a column as one line with branches.
     */
    public boolean isFlagJoinedRouting() {
        return getDiagramModel() != null && getDiagramModel().isRouting();
    }

    public void setFlagJoinedRouting(boolean value) {
        if (getDiagramModel() != null) {
            getDiagramModel().setRouting(value);
            layoutPane.diagramPane.rebuild();
        }
        firePropertyChange("flagJoinedRouting", !value, value);
    }

    /**
     * Page borders show where the diagram splits into printed pages. Kept in the user
     * preferences.
     */
    public boolean isFlagShowPageBorders() {
        return UsageLimiter.longPrefs.getBoolean(PAGE_BORDERS_KEY, false);
    }

    public void setFlagShowPageBorders(boolean value) {
        boolean old = isFlagShowPageBorders();
        UsageLimiter.longPrefs.putBoolean(PAGE_BORDERS_KEY, value);
        firePropertyChange("flagShowPageBorders", old, value);
        if (layoutPane != null) {
            layoutPane.diagramPane.repaint();
        }
    }

    /**
     * The diagram skins of the Edit menu: one check item per style file of the look and feel
     * folder, the current skin checked; choosing one applies it and redraws the layouts.
     */
    public List<Action> buildLookAndFeelActions() {
        List<Action> actions = new ArrayList<Action>();
        File[] files = new File(AppPaths.lookFeelDir).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (final File file : files) {
                if (file.isFile() && FileType.CONFIG.filter.accept(file)) {
                    String skin = TextUtils.getBaseName(file);
                    Action action = new AbstractAction(skin) {
                        public void actionPerformed(ActionEvent e) {
                            frame.importFile(file);
                            frame.refresh();
                        }
                    };
                    action.putValue(Action.SELECTED_KEY, skin.equals(DiagramSettingsDialog.getSkinName()));
                    actions.add(action);
                }
            }
        }
        return actions;
    }

    /**
     * The diagram display toggles, for the status bar's diagram look button.
     */
    public JPopupMenu createPopupMenu() {
        JPopupMenu menu = new JPopupMenu();
        for (String name : new String[]{"showSchemaName", "showDataType", "joinedRouting", "showFkName", "showFkColumns", "showPageBorders"}) {
            menu.add(new JCheckBoxMenuItem(getAction(name)));
        }
        menu.addSeparator();
        menu.add(getAction("lookFeel"));
        return menu;
    }

    private Schema getSchema() {
        if (project != null && !project.schemes.isEmpty()) {
            return project.schemes.get(0);
        }
        if (project != null) {
            return project.addScheme("Schema", null, null);
        }
        return null;
    }

    private Component getDiagramComponent() {
        return layoutPane != null ? layoutPane.diagramPane : null;
    }

    /*********************************************************************
     //          Actions: project                                        *
     *********************************************************************/

    /**
     * A new connection for a new project; when it is confirmed the schemas are read from the
     * database.
     */
    @org.jdesktop.application.Action
    public void newProjectFromDb() {
        if (!confirmCloseProject()) {
            return;
        }
        Project newProject = new Project("New Project");
        ConnectorEditor editor = new ConnectorEditor(this, newProject);
        if (editor.isConfirmed()) {
            newProject.setDbType(editor.getConnector().getDialect());
            newProject.rename(editor.getConnector().getDisplayName());
            new ReverseEngineerTask(this, newProject, editor.getConnector());
        }
    }

    @org.jdesktop.application.Action
    public void newProjectOffline() {
        if (confirmCloseProject()) {
            new OfflineProject(this);
        }
    }

    @org.jdesktop.application.Action
    public void openProjectFile() {
        new FileChooserTask(frame, "Open project", FileType.PROJECT, FileDialogMode.open) {
            @Override
            protected void onFileChosen(File file) {
                openFile(file);
            }
        };
    }

    /**
     * Builds a project from the CREATE statements of a SQL file, read by the SQL parser.
     */
    @org.jdesktop.application.Action
    public void newProjectFromSqlFile() {
        new FileChooserTask(frame, "Open SQL file", FileType.SQL, FileDialogMode.open) {
            @Override
            protected void onFileChosen(File file) {
                if (!confirmCloseProject()) {
                    return;
                }
                try {
                    String name = file.getName().replaceFirst("\\.[^.]*$", "");
                    Project newProject = new Project(name);
                    String sql = new String(Files.readAllBytes(file.toPath()), "UTF-8");
                    new SQLParser(newProject).parse(sql);
                    if (newProject.schemes.isEmpty()) {
                        newProject.addScheme(name, null, null);
                    }
                    for (Schema schema : newProject.schemes) {
                        Layout layout = newProject.addLayout(schema.getName());
                        for (Object table : schema.tables) {
                            layout.addGraphAt((DiagramTable) table, new Point(0, 0));
                        }
                        layout.diagram.autoLayout();
                    }
                    newProject.modified = true;
                    Logger.logInfo("Imported " + newProject.getSummary() + " from " + file);
                    if (isVersionSupported(newProject)) {
                        attachProject(newProject);
                        frame.showImportTip();
                    } else {
                        showProjectLimitWarning();
                    }
                } catch (Exception ex) {
                    Logger.logErrorWithThrowable("Error reading " + file, ex);
                    // The parser's exception carries no message of its own, only its cause.
                    ErrorDialogs.showError(frame, "Error reading SQL file", ex.getCause() != null ? ex.getCause().getMessage() : ex.toString());
                }
            }
        };
    }

    /**
     * Opens the sample project shipped in the samples folder of the installation.
     */
    @org.jdesktop.application.Action
    public void openSampleProject() {
        File sample = new File(new File(Logger.samplesDir), SAMPLE_PROJECT);
        if (sample.exists()) {
            openFile(sample);
        } else {
            JOptionPane.showMessageDialog(frame, "The sample project was not found in " + new File(Logger.samplesDir), "Sample project", JOptionPane.WARNING_MESSAGE);
        }
    }

    @org.jdesktop.application.Action(enabledProperty = "flagActiveProject")
    public void saveProject() {
        if (project.hasFile()) {
            writeProject();
        } else {
            saveProjectAs();
        }
    }

    /**
     * The chooser runs on this thread, so the project is saved when this returns.
     */
    @org.jdesktop.application.Action(enabledProperty = "flagActiveProject")
    public void saveProjectAs() {
        new FileChooserTask(frame, "Save project as", FileType.PROJECT, FileDialogMode.save, false) {
            @Override
            protected void onFileChosen(File file) {
                project.setFile(file);
                writeProject();
            }
        };
    }

    @org.jdesktop.application.Action(enabledProperty = "flagActiveProject")
    public void projectProperties() {
        EditorFactory.createEditor(this, project);
        updateTitle();
    }

    @org.jdesktop.application.Action(enabledProperty = "flagActiveProject")
    public void close() {
        closeWindow(false);
    }

    @org.jdesktop.application.Action
    public void exitDbSchema() {
        closeWindow(true);
    }

    @org.jdesktop.application.Action(enabledProperty = "flagActiveProject")
    public void deleteUnit() {
        List<ColumnProvider> units = getSelectedUnits();
        if (units.isEmpty()) {
            return;
        }
        if (JOptionPane.showConfirmDialog(frame, "Delete " + units.size() + " selected item(s) ?", "Delete", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            for (ColumnProvider unit : units) {
                if (unit instanceof Diagram) {
                    ((Diagram) unit).markModified();
                }
            }
            project.refresh();
            project.modified = true;
            frame.refreshLayoutPanes();
        }
    }

    /*********************************************************************
     //          Actions: print and export                               *
     *********************************************************************/

    @org.jdesktop.application.Action
    public void pageSetup() {
        PrinterJob job = PrinterJob.getPrinterJob();
        PageFormat format = job.pageDialog(PrintHelper.getDefaultPageFormat());
        PrintHelper.setDefaultPageFormat(format);
        if (layoutPane != null) {
            layoutPane.diagramPane.repaint();
        }
    }

    @org.jdesktop.application.Action(enabledProperty = "flagLayout")
    public void print() {
        new PrintPreviewDialog(this, layoutPane.diagramPane.printer);
    }

    @org.jdesktop.application.Action(enabledProperty = "flagLayout")
    public void printPng() {
        new ComponentImageSaver(frame, layoutPane.diagramPane, "png");
    }

    @org.jdesktop.application.Action(enabledProperty = "flagLayout")
    public void printGif() {
        new ComponentImageSaver(frame, layoutPane.diagramPane, "gif");
    }

    @org.jdesktop.application.Action(enabledProperty = "flagLayout")
    public void printJpg() {
        new ComponentImageSaver(frame, layoutPane.diagramPane, "jpg");
    }

    /**
     * An HTML5 page holding the diagram as vector image, opened in the browser where there is one.
     */
    @org.jdesktop.application.Action(enabledProperty = "flagLayout")
    public void printHTML5image() {
        HtmlExporter.exportHtmlAndSvg(layoutPane, true, false, Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE));
    }

    @org.jdesktop.application.Action(enabledProperty = "flagLayout")
    public void documentation() {
        new DocumentationDialog(this, layoutPane);
    }

    /*********************************************************************
     //          Actions: edit and view                                  *
     *********************************************************************/

    @org.jdesktop.application.Action(enabledProperty = "flagActiveProject")
    public void search() {
        new SearchDialog(this, project);
    }

    @org.jdesktop.application.Action(enabledProperty = "flagLayout")
    public void zoomIn() {
        layoutPane.diagramPane.setZoom(layoutPane.diagramPane.getZoom() * 1.25);
    }

    @org.jdesktop.application.Action(enabledProperty = "flagLayout")
    public void zoomOut() {
        layoutPane.diagramPane.setZoom(layoutPane.diagramPane.getZoom() / 1.25);
    }

    @org.jdesktop.application.Action(enabledProperty = "flagLayout")
    public void zoomNormal() {
        layoutPane.diagramPane.setZoom(1.0);
    }

    @org.jdesktop.application.Action(enabledProperty = "flagLayout")
    public void zoomChoose() {
        ZoomPanel.showInDialog(frame, getDiagramComponent(), layoutPane.diagramPane);
    }

    @org.jdesktop.application.Action(selectedProperty = "flagAutoLetterCases")
    public void autoLetterCases() {
    }

    @org.jdesktop.application.Action(enabledProperty = "flagLayout", selectedProperty = "flagShowSchemaName")
    public void showSchemaName() {
    }

    @org.jdesktop.application.Action(enabledProperty = "flagLayout", selectedProperty = "flagShowDataType")
    public void showDataType() {
    }

    @org.jdesktop.application.Action(enabledProperty = "flagLayout", selectedProperty = "flagJoinedRouting")
    public void joinedRouting() {
    }

    @org.jdesktop.application.Action(enabledProperty = "flagLayout", selectedProperty = "flagShowFkName")
    public void showFkName() {
    }

    @org.jdesktop.application.Action(enabledProperty = "flagLayout", selectedProperty = "flagShowFkColumns")
    public void showFkColumns() {
    }

    @org.jdesktop.application.Action(selectedProperty = "flagShowPageBorders")
    public void showPageBorders() {
    }

    /**
     * Diagram skin: colors, fonts and shapes of the diagram.
     */
    @org.jdesktop.application.Action
    public void lookFeel() {
        new DiagramSettingsDialog(this, AppConfig.appearanceGroup);
    }

    @org.jdesktop.application.Action
    public void configuration() {
        new DiagramSettingsDialog(this, AppConfig.configurationGroup);
    }

    /*********************************************************************
     //          Actions: connections                                    *
     *********************************************************************/

    /**
     * The connect button: checks the active connection by opening a session, or asks for a
     * connection when there is none.
     */
    @org.jdesktop.application.Action(enabledProperty = "flagActiveProject")
    public void connectivity() {
        DatabaseSession session = connectToDatabase("Connect");
        if (session != null) {
            try {
                session.getNativeConnection();
                Logger.logInfo("Connected to " + connection.getDisplayName());
            } catch (Exception ex) {
                ErrorDialogs.showError(frame, "Error connecting to database", connection.describeError(ex));
            } finally {
                session.release();
            }
            setConnection(connection);
        }
    }

    @org.jdesktop.application.Action(enabledProperty = "flagActiveProject")
    public void createConnector() {
        EditorFactory.createEditor(this, project.connections);
    }

    @org.jdesktop.application.Action(enabledProperty = "flagActiveProject")
    public void connectors() {
        DatabaseConnection chosen = new DatabaseConnectionsDialog(this, this).getSelectedConnection();
        if (chosen != null) {
            setConnection(chosen);
        }
    }

    @org.jdesktop.application.Action(enabledProperty = "flagActiveProject")
    public void editSchemaMapping() {
        DatabaseConnection dbc = resolveConnection();
        if (dbc == null) {
            return;
        }
        // The database's schema names are read once, when no connection test read them yet.
        if (dbc.selection.getSchemaNames().isEmpty()) {
            DatabaseSession session = connectToDatabase("Schema mapping");
            if (session == null) {
                return;
            }
            try {
                dbc.selection.select(dbc.getDialect().getSchemas(session), dbc.getDialect().getCatalogs(session));
            } catch (Exception ex) {
                ErrorDialogs.showError(frame, "Error", dbc.describeError(ex));
                return;
            } finally {
                session.release();
            }
        }
        new SchemaMappingDialog(this, dbc.selection);
    }

    /*********************************************************************
     //          Actions: layouts and schema objects                     *
     *********************************************************************/

    @org.jdesktop.application.Action(enabledProperty = "flagActiveProject")
    public void newLayout() {
        EditorFactory.createEditor(this, project.layouts);
    }

    /**
     * A layout without tables; tables are added later by drag and drop.
     */
    @org.jdesktop.application.Action(enabledProperty = "flagActiveProject")
    public void newEmptyLayout() {
        if (!SwingUtils.isRegistered() && project.layouts.size() > 3) {
            showProjectLimitWarning();
            return;
        }
        Layout layout = project.addLayout(null);
        project.modified = true;
        frame.openLayout(layout);
    }

    @org.jdesktop.application.Action(enabledProperty = "flagLayout")
    public void layoutProperties() {
        new LayoutEditor(this, layoutPane.layoutModel);
    }

    @org.jdesktop.application.Action(enabledProperty = "flagLayout")
    public void autoplace() {
        layoutPane.diagramPane.getModel().autoLayout();
        layoutPane.diagramPane.rebuild();
        project.modified = true;
    }

    @org.jdesktop.application.Action(enabledProperty = "flagActiveProject")
    public void newTable() {
        ensureLayoutPane();
        EditorFactory.createEditor(this, getSchema().tables);
    }

    @org.jdesktop.application.Action(enabledProperty = "flagActiveProject")
    public void newView() {
        ensureLayoutPane();
        EditorFactory.createEditor(this, getSchema().views);
    }

    @org.jdesktop.application.Action(enabledProperty = "flagActiveProject")
    public void newFunction() {
        ensureLayoutPane();
        EditorFactory.createEditor(this, getSchema().functions);
    }

    @org.jdesktop.application.Action(enabledProperty = "flagActiveProject")
    public void newProcedure() {
        ensureLayoutPane();
        EditorFactory.createEditor(this, getSchema().procedures);
    }

    @org.jdesktop.application.Action(enabledProperty = "flagActiveProject")
    public void newTrigger() {
        ensureLayoutPane();
        EditorFactory.createEditor(this, getSchema().triggers);
    }

    @org.jdesktop.application.Action(enabledProperty = "flagActiveProject")
    public void newSequence() {
        EditorFactory.createEditor(this, getSchema().sequences);
    }

    /**
     * A foreign key from the selected table; with none selected the user picks the table first.
     */
    @org.jdesktop.application.Action(enabledProperty = "flagActiveProject")
    public void newForeignKey() {
        List<DiagramTable> tables = getSelectedTables();
        if (!tables.isEmpty() && tables.get(0) instanceof TableLayout) {
            EditorFactory.createEditor(this, ((TableLayout) tables.get(0)).foreignKeys);
        } else {
            List<TableLayout> all = new ArrayList<TableLayout>();
            for (Schema schema : project.schemes) {
                all.addAll(schema.tables);
            }
            Object table = JOptionPane.showInputDialog(frame, "Create a foreign key in table", "New Foreign Key", JOptionPane.PLAIN_MESSAGE, null, all.toArray(), null);
            if (table != null) {
                EditorFactory.createEditor(this, ((TableLayout) table).foreignKeys);
            }
        }
    }

    @org.jdesktop.application.Action(enabledProperty = "flagLayout")
    public void newGroup() {
        layoutPane.newGroup();
    }

    @org.jdesktop.application.Action(enabledProperty = "flagLayout")
    public void newCallout() {
        List<ColumnProvider> units = getSelectedUnits();
        new CalloutEditDialog(this, units.isEmpty() ? null : units.get(0));
    }

    @org.jdesktop.application.Action(enabledProperty = "flagActiveProject")
    public void generateSchemaAndDataScripts() {
        new GenerateSchemaScriptsDialog(this, project);
    }

    /*********************************************************************
     //          Actions: editors                                        *
     *********************************************************************/

    @org.jdesktop.application.Action(enabledProperty = "flagActiveProject")
    public void newBrowseEditor() {
        LayoutPane pane = ensureLayoutPane();
        pane.openEditor(pane.layoutModel.newDataBrowse(null)).clearFocus();
    }

    @org.jdesktop.application.Action(enabledProperty = "flagActiveProject")
    public void newQueryEditor() {
        LayoutPane pane = ensureLayoutPane();
        pane.openEditor(pane.layoutModel.newQueryBuilder(null)).clearFocus();
    }

    @org.jdesktop.application.Action(enabledProperty = "flagActiveProject")
    public void newSqlEditor() {
        LayoutPane pane = ensureLayoutPane();
        pane.openEditor(pane.layoutModel.newSqlEditor(null));
    }

    /*********************************************************************
     //          Actions: synchronization                                *
     *********************************************************************/

    /**
     * Reads the database schemas of the project into a copy of the project and compares it with
     * the project; the differences are applied to the project after review.
     */
    @org.jdesktop.application.Action(enabledProperty = "flagActiveProject")
    public void synchronizeRefresh() {
        DatabaseConnection dbc = resolveConnection();
        if (dbc != null) {
            new SynchronizeTask(dbc, ImportMode.REFRESH, "Refresh from database", false, null);
        }
    }

    /**
     * Refreshes only the tables selected in the diagram or the structure tree.
     */
    @org.jdesktop.application.Action(enabledProperty = "flagActiveProject")
    public void synchronizeRefreshSelected() {
        List<DiagramTable> tables = getSelectedTables();
        if (tables.isEmpty()) {
            JOptionPane.showMessageDialog(frame, "Please select the tables to refresh.", "Refresh", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        DatabaseConnection dbc = resolveConnection();
        if (dbc != null) {
            new SynchronizeTask(dbc, ImportMode.REFRESH, "Refresh selected tables", false, tables);
        }
    }

    /**
     * Compares the project with the database; the differences go to the database, as a script
     * the user reviews.
     */
    @org.jdesktop.application.Action(enabledProperty = "flagActiveProject")
    public void synchronizeCommit() {
        DatabaseConnection dbc = resolveConnection();
        if (dbc != null) {
            new SynchronizeTask(dbc, ImportMode.COMPARE, "Commit to database", true, null);
        }
    }

    @org.jdesktop.application.Action(enabledProperty = "flagActiveProject")
    public void synchronizeCompare() {
        DatabaseConnection dbc = resolveConnection();
        if (dbc != null) {
            new SynchronizeTask(dbc, ImportMode.COMPARE, "Compare with database", false, null);
        }
    }

    /**
     * Compares the project with another project file.
     */
    @org.jdesktop.application.Action(enabledProperty = "flagActiveProject")
    public void synchronizeFile() {
        new FileChooserTask(frame, "Compare with project file", FileType.PROJECT, FileDialogMode.open) {
            @Override
            protected void onFileChosen(File file) {
                try (InputStream in = new FileInputStream(file)) {
                    Project other = new SaxProjectLoader(Workspace.this, in).getProject();
                    SyncRow diff = new SyncRow(project, connection != null ? connection.selection : null, other);
                    SynchronizationDialog.synchronize(Workspace.this, diff, ImportMode.COMPARE, true, "Compare with " + file.getName());
                } catch (Exception ex) {
                    Logger.logErrorWithThrowable("Error comparing with " + file, ex);
                    ErrorDialogs.showError(frame, "Error", ex.toString());
                }
            }
        };
    }

    @org.jdesktop.application.Action
    public void teachSync() {
        new TipDialog(frame, new SyncTips(this), true);
    }

    /**
     * Reads the schemas of the project from the database in the background, into a copy of the
     * project, then hands the differences to the synchronization dialog.
     */
    private class SynchronizeTask extends Task<SyncRow, String> {

        private final DatabaseConnection dbc;
        private final ImportMode mode;
        private final String title;
        private final boolean forceScript;
        private final List<DiagramTable> tables;

        SynchronizeTask(DatabaseConnection dbc, ImportMode mode, String title, boolean forceScript, List<DiagramTable> tables) {
            super(Workspace.this);
            this.dbc = dbc;
            this.mode = mode;
            this.title = title;
            this.forceScript = forceScript;
            this.tables = tables;
            setMessage(title);
            getContext().getTaskService().execute(this);
        }

        @Override
        protected SyncRow doInBackground() throws Exception {
            Thread.currentThread().setName("DbSchema: " + title);
            Project dbProject = project.copy();
            ConnectionSession session = dbc.openSession(title);
            try {
                for (Schema schema : project.schemes) {
                    if (tables != null && !containsSchema(tables, schema)) {
                        continue;
                    }
                    // A schema mapped to another database schema is read from that one.
                    String mapped = dbc.selection.getMappedName(schema);
                    Schema copy = mapped == null ? dbProject.copyScheme(schema)
                            : dbProject.addScheme(mapped, schema.getSchemaName() != null ? schema.getCatalog() : mapped, schema.getSchemaName() != null ? mapped : null);
                    LoadSchemaTask.reverseEngineerSchema(copy, session);
                }
                session.release();
            } catch (Exception ex) {
                session.releaseOnError(ex);
                throw ex;
            }
            SyncRow diff = new SyncRow(project, dbc.selection, dbProject);
            // The dialect's filter drops the differences the database does not really have.
            diff.filter(dbc.getDialect().getSyncFilter());
            if (tables != null) {
                // Refresh selected: only the differences inside the selected tables stay.
                diff.filter(new SyncRowFilter() {
                    @Override
                    public boolean accept(ChangeHandler change) {
                        return !isSelected(change.context.getDisplayEntity().getTable());
                    }
                });
            }
            return diff;
        }

        private boolean isSelected(Table table) {
            for (DiagramTable selected : tables) {
                if (table instanceof DiagramTable && selected.getName().equalsIgnoreCase(((DiagramTable) table).getName())
                        && selected.getSchema().getName().equalsIgnoreCase(((DiagramTable) table).getSchema().getName())) {
                    return true;
                }
            }
            return false;
        }

        private boolean containsSchema(List<DiagramTable> tables, Schema schema) {
            for (DiagramTable table : tables) {
                if (table instanceof TableLayout && ((TableLayout) table).schema == schema) {
                    return true;
                }
            }
            return false;
        }

        @Override
        protected void succeeded(SyncRow diff) {
            SynchronizationDialog.synchronize(Workspace.this, diff, mode, forceScript, title);
        }

        @Override
        protected void failed(Throwable cause) {
            Logger.logErrorWithThrowable("Error in " + title, cause);
            ErrorDialogs.showError(frame, title, dbc.describeError(cause));
        }
    }

    /*********************************************************************
     //          Actions: tools and help                                 *
     *********************************************************************/

    @org.jdesktop.application.Action
    public void driverManager() {
        new JdbcDriverManagerDialog(this);
    }

    @org.jdesktop.application.Action
    public void databaseTemplates() {
        new DatabaseSettingsDialog(this);
    }

    @org.jdesktop.application.Action
    public void outputLogs() {
        new LogDialog(this);
    }

    @org.jdesktop.application.Action
    public void reportBug() {
        new BugReportWorker(frame);
    }

    @org.jdesktop.application.Action
    public void help() {
        if (Dbs.helpSet != null) {
            HelpTopic.index.show(frame);
        } else {
            JOptionPane.showMessageDialog(frame, "The help files were not found.", "Help", JOptionPane.WARNING_MESSAGE);
        }
    }

    @org.jdesktop.application.Action
    public void quickTour() {
        new TipDialog(frame, new QuickTourTips(this, false), true);
    }

    @org.jdesktop.application.Action
    public void tipsTricks() {
        new TipDialog(frame, new DbsTips(this), true);
    }

    @org.jdesktop.application.Action
    public void softwareUpdates() {
        new UpdateChecker(this, true);
    }

    /**
     * Registration of a licence key.
     */
    @org.jdesktop.application.Action
    public void intabulare() {
        new RegistrationDialog(this);
    }

    /**
     * Removes the registration of this copy.
     */
    @org.jdesktop.application.Action
    public void detabulare() {
        if (JOptionPane.showConfirmDialog(frame, "Remove the registration of this copy ?", "Registration", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            RegistrationDialog.clearRegistration();
        }
    }

    /**
     * Puts the tool frames back in their first places.
     */
    @org.jdesktop.application.Action
    public void resetDocking() {
        frame.getDockingManager().resetToDefault();
    }

    @org.jdesktop.application.Action
    public void shortcuts() {
        keyMappingManager.showEditor(frame);
    }

    @org.jdesktop.application.Action
    public void aboutDialog() {
        new AboutDialog(frame);
    }
}
