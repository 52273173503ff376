/*
 * Builds the SQL editor's docked command menu bar with file, edit, run, options and help menus.
 * Each item is an Action looked up by name through the editor passed in. Once the menus are built
 * and added, the workspace context's resource map for this class injects resources into the
 * component tree.
 */
package com.alravia.dbs.sql.ui;

import com.jidesoft.action.CommandMenuBar;
import com.jidesoft.docking.DockContext;
import com.jidesoft.swing.JideMenu;
import com.alravia.dbs.diagram.util.IconlessCheckBoxMenuItem;

import javax.swing.Action;

public class SqlMenu extends CommandMenuBar {

    /**
     * The editor supplies every menu action and the workspace whose context provides the resource
     * map.
     */
    private final SqlEditor editor;

    public SqlMenu(final SqlEditor editor) {
        super("SQLMenu");
        // Initial docking place is the north side at index 1, subindex 2, which orders this bar
        // among other command bars there.
        setInitSide(DockContext.DOCK_SIDE_NORTH);
        setInitIndex(1);
        setInitSubindex(2);
        this.editor = editor;

        JideMenu fileMenu = new JideMenu();
        // Each menu gets a name so that resource injection at the end of the constructor can match
        // it with its resources.
        fileMenu.setName("fileMenu");
        fileMenu.add(getAction("openFile"));
        fileMenu.add(getAction("saveFile"));
        fileMenu.add(getAction("saveFileAs"));
        fileMenu.addSeparator();
        fileMenu.add(getAction("print"));
        fileMenu.addSeparator();

        fileMenu.add(getAction("close"));
        fileMenu.add(getAction("closeAndDrop"));

        add(fileMenu);

        JideMenu editMenu = new JideMenu();
        editMenu.setName("editMenu");
        editMenu.add(getAction("indent"));
        editMenu.addSeparator();
        editMenu.add(getAction("find"));
        editMenu.add(getAction("replace"));
        editMenu.addSeparator();
        editMenu.add(getAction("copy"));
        editMenu.add(getAction("cut"));
        editMenu.add(getAction("paste"));
        editMenu.addSeparator();
        editMenu.add(getAction("undo"));
        editMenu.add(getAction("redo"));
        add(editMenu);

        JideMenu runMenu = new JideMenu();
        runMenu.setName("runMenu");
        runMenu.add(getAction("run"));
        runMenu.add(getAction("runScript"));
        runMenu.add(getAction("explain"));
        runMenu.add(getAction("stop"));
        runMenu.addSeparator();
        runMenu.add(getAction("commit"));
        runMenu.add(getAction("rollback"));
        runMenu.addSeparator();
        runMenu.add(getAction("describe"));
        runMenu.add(getAction("describeInDb"));
        runMenu.addSeparator();
        runMenu.add(getAction("addResultPane"));
        runMenu.add(getAction("addScriptResultPane"));
        runMenu.addSeparator();
        runMenu.add(getAction("useDedicatedConnection"));
        add(runMenu);

        JideMenu optionsMenu = new JideMenu();
        optionsMenu.setName("optionsMenu");
        // The two script options appear as check box items, not plain items.
        optionsMenu.add(new IconlessCheckBoxMenuItem(getAction("scriptAutoCommit")));
        optionsMenu.add(new IconlessCheckBoxMenuItem(getAction("scriptIgnoreErrors")));
        add(optionsMenu);

        JideMenu helpMenu = new JideMenu();
        helpMenu.setName("helpMenu");
        helpMenu.add(getAction("help"));
        helpMenu.add(getAction("shortcuts"));
        add(helpMenu);

        // This runs last because injection walks the components present at that moment, so menus
        // added afterwards would receive nothing.
        editor.getWorkspace().getContext().getResourceMap(SqlMenu.class).injectComponents(this);
    }


    /**
     * Every lookup is delegated to the editor given to the constructor.
     */
    public Action getAction(String name) {
        return editor.getAction(name);
    }
}
