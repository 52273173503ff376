/*
 * Builds the application's main menu bar as a docked command bar whose items are mostly named
 * actions looked up from the project frame's workspace. Static menus are filled once in the
 * constructor. The Reopen, Diagram Skin, Connections and the several reopen submenus instead
 * register a listener that clears the submenu and rebuilds it every time it is opened, so they
 * always reflect the current recent-file list, workspace connection and project layouts. Once
 * every menu has been added, the workspace context's resource map injects properties into the
 * components, matching them by the names set on each menu.
 */
package com.alravia.dbs.project.ui.frame;

import com.jidesoft.action.CommandBarFactory;
import com.jidesoft.action.CommandMenuBar;
import com.jidesoft.docking.DockContext;
import com.jidesoft.swing.JideMenu;
import com.alravia.dbs.browse.loader.BrowseItem;
import com.alravia.dbs.diagram.util.IconlessCheckBoxMenuItem;
import com.alravia.dbs.diagram.util.swing.event.MenuAdapter;
import com.alravia.dbs.layout.model.Layout;
import com.alravia.dbs.layout.ui.editors.EditorFactory;
import com.alravia.dbs.project.recent.ProjectFile;
import com.alravia.dbs.project.recent.RecentProjects;
import com.alravia.dbs.query.join.QueryEditorModel;
import com.alravia.dbs.rdbms.connect.config.DatabaseConnection;
import com.alravia.dbs.sql.statement.SqlScriptNode;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;

/**
 * Menu bar for a project frame; every menu and its listeners are wired in the constructor and hold
 * no state beyond the frame reference.
 */
public class ApplicationMenu extends CommandMenuBar {

    /**
     * Source of the workspace behind every action lookup, so it must be set before any call to
     * getAction.
     */
    private final ProjectFrame projectFrame;

    public ApplicationMenu(final ProjectFrame projectFrame) {
        // The docking settings below place the bar on the north side at index 1, subindex 1,
        // stretched across the frame, and keep it from being hidden.
        super("Menu Bar");
        setInitSide(DockContext.DOCK_SIDE_NORTH);
        setInitIndex(1);
        setInitSubindex(1);
        setStretch(true);
        setHidable(false);
        // Assigned before the first getAction call below, because getAction reads this field and
        // would fail on a null frame.
        this.projectFrame = projectFrame;

        JideMenu projectMenu = new JideMenu();
        projectMenu.setName("projectMenu");
        projectMenu.add(getAction("newProjectFromDb"));
        projectMenu.add(getAction("newProjectOffline"));
        projectMenu.add(getAction("openProjectFile"));
        projectMenu.add(getAction("newProjectFromSqlFile"));
        // Built empty here; its listener fills it with recent project files each time it is
        // opened.
        final JideMenu reopenMenu = new JideMenu("Reopen");
        projectMenu.add(reopenMenu);
        reopenMenu.addMenuListener(new MenuAdapter() {
            @Override
            public void menuSelected(MenuEvent e) {
                // Clearing first keeps entries from piling up, since menuSelected runs on every
                // opening.
                reopenMenu.removeAll();
                if (RecentProjects.recentProjects.isEmpty()) {
                    // This placeholder has no action attached, so choosing it does nothing.
                    reopenMenu.add(new JMenuItem("No projects to reopen"));
                } else {
                    // Each recent file gets one item labelled with its path. The loop variable is
                    // final so the anonymous action can capture it and launch that file through
                    // Workspace.launchFile.
                    for (final ProjectFile projectFile : (List<ProjectFile>) RecentProjects.recentProjects) {
                        reopenMenu.add(
                                new JMenuItem(
                                        new AbstractAction(projectFile.file.getPath()) {
                                            @Override
                                            public void actionPerformed(ActionEvent e) {
                                                Workspace.launchFile(projectFile.file);
                                            }
                                        }
                                )
                        );
                    }
                }
            }
        });
        projectMenu.addSeparator();
        projectMenu.add(getAction("saveProject"));
        projectMenu.add(getAction("saveProjectAs"));
        projectMenu.addSeparator();
        projectMenu.add(getAction("projectProperties"));
        projectMenu.addSeparator();
        projectMenu.add(getAction("pageSetup"));
        projectMenu.add(getAction("print"));
        // Submenu grouping the image export actions, with the HTML5 export set apart by a
        // separator.
        final JideMenu printAsMenu = new JideMenu("Print as ...");
        printAsMenu.add(getAction("printPng"));
        printAsMenu.add(getAction("printGif"));
        printAsMenu.add(getAction("printJpg"));
        printAsMenu.addSeparator();
        printAsMenu.add(getAction("printHTML5image"));
        projectMenu.add(printAsMenu);
        projectMenu.addSeparator();
        projectMenu.add(getAction("close"));
        projectMenu.add(getAction("exitDbSchema"));
        add(projectMenu);

        // Edit
        JideMenu editMenu = new JideMenu();
        editMenu.setName("editMenu");
        editMenu.add(getAction("search"));
        editMenu.addSeparator();
        editMenu.add(getAction("zoomIn"));
        editMenu.add(getAction("zoomOut"));
        editMenu.add(getAction("zoomNormal"));
        editMenu.add(getAction("zoomChoose"));
        editMenu.addSeparator();
        // Check box items wrap their toggle actions. A fresh instance is created per entry because
        // a Swing component can have only one parent menu.
        editMenu.add(new IconlessCheckBoxMenuItem(getAction("autoLetterCases")));
        editMenu.add(new IconlessCheckBoxMenuItem(getAction("showSchemaName")));
        editMenu.add(new IconlessCheckBoxMenuItem(getAction("showDataType")));
        editMenu.add(new IconlessCheckBoxMenuItem(getAction("joinedRouting")));
        editMenu.add(new IconlessCheckBoxMenuItem(getAction("showFkName")));
        editMenu.add(new IconlessCheckBoxMenuItem(getAction("showFkColumns")));
        editMenu.add(new IconlessCheckBoxMenuItem(getAction("showPageBorders")));
        editMenu.addSeparator();
        final JideMenu skinMenu = new JideMenu("Diagram Skin");
        // Rebuilt on each opening from workspace.buildLookAndFeelActions(), so the skin list is
        // never cached. The fixed lookFeel action always ends the list after a separator.
        skinMenu.addMenuListener(new MenuAdapter() {
            @Override
            public void menuSelected(MenuEvent e) {
                skinMenu.removeAll();
                for (Action action : projectFrame.workspace.buildLookAndFeelActions()) {
                    IconlessCheckBoxMenuItem item = new IconlessCheckBoxMenuItem(action);
                    skinMenu.add(item);
                }
                skinMenu.addSeparator();
                skinMenu.add(getAction("lookFeel"));
            }
        });
        editMenu.add(skinMenu);
        editMenu.add(getAction("configuration"));
        add(editMenu);

        // Connections
        final JideMenu connectionsMenu = new JideMenu();
        connectionsMenu.setName("connectionsMenu");
        connectionsMenu.addMenuListener(new MenuAdapter() {
            @Override
            public void menuSelected(MenuEvent e) {
                connectionsMenu.removeAll();
                // Project connections are listed only when a project is loaded. Without one, the
                // menu holds just the three fixed entries below.
                if (projectFrame.workspace.hasProject()) {
                    for (final DatabaseConnection connection : projectFrame.workspace.getProject().connections) {
                        // Choosing a connection item makes that connection the workspace's current
                        // one.
                        IconlessCheckBoxMenuItem item = new IconlessCheckBoxMenuItem(new AbstractAction(connection.getDisplayName()) {
                            public void actionPerformed(ActionEvent e) {
                                projectFrame.workspace.setConnection(connection);
                            }
                        });
                        // The check mark is set by reference identity with the workspace's current
                        // connection. For example, with connections A and B where B is current,
                        // the menu shows A, B checked, then Offline unchecked.
                        item.setSelected(connection == projectFrame.workspace.getConnection());
                        connectionsMenu.add(item);
                    }
                    // Offline is always offered after the project's connections and selects a null
                    // connection.
                    IconlessCheckBoxMenuItem item = new IconlessCheckBoxMenuItem(new AbstractAction("Offline") {
                        public void actionPerformed(ActionEvent e) {
                            // Offline is a null connection.
                            projectFrame.workspace.setConnection(null);
                        }
                    });
                    // Checked exactly when the workspace has no current connection, so with a
                    // project loaded at most one item in the group appears selected.
                    item.setSelected(projectFrame.workspace.getConnection() == null);
                    connectionsMenu.add(item);
                    connectionsMenu.addSeparator();
                }
                // These fixed entries are appended on every opening, whether or not a project
                // exists.
                connectionsMenu.add(getAction("createConnector"));
                connectionsMenu.add(getAction("connectors"));
                connectionsMenu.addSeparator();
                connectionsMenu.add(getAction("editSchemaMapping"));
            }
        });
        add(connectionsMenu);

        // Layouts
        JideMenu layoutMenu = new JideMenu();
        layoutMenu.setName("layoutMenu");
        layoutMenu.add(getAction("newLayout"));
        layoutMenu.add(getAction("newEmptyLayout"));
        // Lists every layout of the loaded project. Unlike the other reopen menus it adds no
        // placeholder, so it stays empty when there is no project or no layouts.
        final JMenu reopenLayoutMenu = new JMenu("Reopen Layout");
        reopenLayoutMenu.addMenuListener(new MenuAdapter() {
            @Override
            public void menuSelected(MenuEvent e) {
                reopenLayoutMenu.removeAll();
                if (projectFrame.workspace.hasProject()) {
                    for (final Layout layout : projectFrame.workspace.getProject().layouts) {
                        reopenLayoutMenu.add(new JMenuItem(new AbstractAction(layout.getDisplayName()) {
                            public void actionPerformed(ActionEvent e) {
                                // Opening goes through the frame rather than the editor factory.
                                projectFrame.openLayout(layout);
                            }
                        }));
                    }
                }
            }
        });
        layoutMenu.add(reopenLayoutMenu);
        layoutMenu.addSeparator();
        layoutMenu.add(getAction("layoutProperties"));
        layoutMenu.add(getAction("autoplace"));
        layoutMenu.addSeparator();
        layoutMenu.add(getAction("documentation"));
        add(layoutMenu);

        // Schema
        JideMenu schemaMenu = new JideMenu();
        schemaMenu.setName("schemaMenu");
        schemaMenu.add(getAction("newTable"));
        schemaMenu.add(getAction("newView"));
        schemaMenu.add(getAction("newFunction"));
        schemaMenu.add(getAction("newProcedure"));
        schemaMenu.add(getAction("newTrigger"));
        schemaMenu.add(getAction("newSequence"));
        schemaMenu.addSeparator();
        schemaMenu.add(getAction("generateSchemaAndDataScripts"));
        add(schemaMenu);

        // Synchronization
        JideMenu synchronizationMenu = new JideMenu();
        synchronizationMenu.setName("synchronizationMenu");
        synchronizationMenu.add(getAction("synchronizeCommit"));
        synchronizationMenu.addSeparator();
        synchronizationMenu.add(getAction("synchronizeRefresh"));
        synchronizationMenu.add(getAction("synchronizeRefreshSelected"));
        synchronizationMenu.addSeparator();
        synchronizationMenu.add(getAction("synchronizeCompare"));
        synchronizationMenu.add(getAction("synchronizeFile"));
        synchronizationMenu.addSeparator();
        synchronizationMenu.add(getAction("teachSync"));
        add(synchronizationMenu);

        // Tools
        JideMenu toolsMenu = new JideMenu();
        toolsMenu.setName("toolsMenu");
        toolsMenu.add(getAction("newBrowseEditor"));
        final JMenu reopenBrowseMenu = new JMenu("Reopen Relational Data Browse");
        reopenBrowseMenu.addMenuListener(new MenuAdapter() {
            @Override
            public void menuSelected(MenuEvent e) {
                reopenBrowseMenu.removeAll();
                // Counts items across all layouts, so the placeholder appears only when no layout
                // holds a data browse, which includes the case with no project.
                int found = 0;
                if (projectFrame.workspace.hasProject()) {
                    for (Layout layout : projectFrame.workspace.getProject().layouts) {
                        for (final BrowseItem browseItem : layout.dataBrowses) {
                            // The label joins the browse's display name and the layout's string
                            // form. For example, two layouts each holding one browse yield two
                            // entries and found ends at 2.
                            reopenBrowseMenu.add(new JMenuItem(new AbstractAction("Reopen " + browseItem.getDisplayName() + " ~ " + layout) {
                                public void actionPerformed(ActionEvent e) {
                                    // Reopens the stored browse by handing it to the editor
                                    // factory together with the workspace.
                                    EditorFactory.createEditor(projectFrame.workspace, browseItem);
                                }
                            }));
                            found++;
                        }
                    }
                }
                if (found == 0) {
                    JMenuItem item = new JMenuItem("Nothing to reopen");
                    // Disabled so the placeholder reads as a message rather than a command.
                    item.setEnabled(false);
                    reopenBrowseMenu.add(item);
                }
            }
        });
        toolsMenu.add(reopenBrowseMenu);
        toolsMenu.addSeparator();
        // The tools menu is added to the bar here while later items are still appended to it. They
        // still show because the bar holds the same menu object.
        add(toolsMenu);
        toolsMenu.add(getAction("newQueryEditor"));
        final JMenu reopenQueryMenu = new JMenu("Reopen Query Builder");
        reopenQueryMenu.addMenuListener(new MenuAdapter() {
            @Override
            public void menuSelected(MenuEvent e) {
                reopenQueryMenu.removeAll();
                // Same counting and placeholder scheme as the browse submenu, applied to each
                // layout's query builders.
                int found = 0;
                if (projectFrame.workspace.hasProject()) {
                    for (Layout layout : projectFrame.workspace.getProject().layouts) {
                        for (final QueryEditorModel queryEditor : layout.queryBuilders) {
                            reopenQueryMenu.add(new JMenuItem(new AbstractAction("Reopen " + queryEditor.getDisplayName() + " ~ " + layout) {
                                public void actionPerformed(ActionEvent e) {
                                    // The editor factory receives the stored query model and
                                    // builds a query editor for it.
                                    EditorFactory.createEditor(projectFrame.workspace, queryEditor);
                                }
                            }));
                            found++;
                        }
                    }
                }
                if (found == 0) {
                    JMenuItem item = new JMenuItem("Nothing to reopen");
                    item.setEnabled(false);
                    reopenQueryMenu.add(item);
                }
            }
        });
        toolsMenu.add(reopenQueryMenu);
        toolsMenu.addSeparator();
        toolsMenu.add(getAction("newSqlEditor"));
        final JMenu reopenSqlMenu = new JMenu("Reopen Sql Editor");
        reopenSqlMenu.addMenuListener(new MenuAdapter() {
            @Override
            public void menuSelected(MenuEvent e) {
                reopenSqlMenu.removeAll();
                // Same scheme again, this time over each layout's SQL editors.
                int found = 0;
                if (projectFrame.workspace.hasProject()) {
                    for (Layout layout : projectFrame.workspace.getProject().layouts) {
                        for (final SqlScriptNode sqlScript : layout.sqlEditors) {
                            reopenSqlMenu.add(new JMenuItem(new AbstractAction("Reopen " + sqlScript.getDisplayName() + " ~ " + layout) {
                                public void actionPerformed(ActionEvent e) {
                                    // The SQL script node is passed to the same factory method
                                    // used for browses and query builders.
                                    EditorFactory.createEditor(projectFrame.workspace, sqlScript);
                                }
                            }));
                            found++;
                        }
                    }
                }
                if (found == 0) {
                    JMenuItem item = new JMenuItem("Nothing to reopen");
                    item.setEnabled(false);
                    reopenSqlMenu.add(item);
                }
            }
        });
        toolsMenu.add(reopenSqlMenu);

        // Built once with fixed actions only; no listener rebuilds it.
        JideMenu utilsMenu = new JideMenu();
        utilsMenu.setName("utilsMenu");
        utilsMenu.add(getAction("driverManager"));
        utilsMenu.add(getAction("databaseTemplates"));
        utilsMenu.addSeparator();
        utilsMenu.add(getAction("outputLogs"));
        utilsMenu.add(getAction("reportBug"));
        add(utilsMenu);

        // Help menu holding fixed actions plus a look and feel submenu built by the command bar
        // library.
        JideMenu helpMenu = new JideMenu();
        helpMenu.setName("helpMenu");
        helpMenu.add(getAction("help"));
        helpMenu.add(getAction("quickTour"));
        helpMenu.add(getAction("tipsTricks"));
        helpMenu.addSeparator();
        helpMenu.add(getAction("softwareUpdates"));
        helpMenu.addSeparator();
        helpMenu.add(getAction("intabulare"));
        helpMenu.add(getAction("detabulare"));
        helpMenu.addSeparator();
        helpMenu.add(getAction("resetDocking"));
        // The library builds this menu for the given frame; its text is then replaced with a fixed
        // label.
        JMenu lookAndFeelMenu = CommandBarFactory.createLookAndFeelMenu(projectFrame);
        lookAndFeelMenu.setText("Look and Feel");
        helpMenu.add(lookAndFeelMenu);
        helpMenu.add(getAction("shortcuts"));
        helpMenu.addSeparator();
        helpMenu.add(getAction("aboutDialog"));
        add(helpMenu);

        // Runs last so that every named menu already exists in the bar's hierarchy when the
        // resource map matches components by name.
        projectFrame.workspace.getContext().getResourceMap(ApplicationMenu.class).injectComponents(this);
    }

    /**
     * Delegates to the workspace on every call, so each menu entry shares the single action
     * instance the workspace returns for that name.
     */
    public Action getAction(String name) {
        return projectFrame.workspace.getAction(name);
    }
}
