/*
 * Puts a diagram search combo box for the workspace in a toolbar placed on the north side of the
 * docking layout. A workspace listener enables the toolbar only while a project is active, and
 * Ctrl+Shift+F in the focused window runs the globalSearch action bound to the field.
 */
package com.alravia.dbs.project.ui.status;

import com.jidesoft.docking.DockContext;
import com.alravia.dbs.diagram.util.ActionToolBar;
import com.alravia.dbs.project.ui.frame.DiagramComboBox;
import com.alravia.dbs.project.ui.frame.Workspace;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class SearchToolbar extends ActionToolBar {

    public SearchToolbar( final Workspace workspace) {
        super("ProjectSearchToolbar");
        // Initial placement hints for the docking toolbar layout.
        setInitSide(DockContext.DOCK_SIDE_NORTH);
        setInitIndex(2);
        setInitSubindex(4000);
        searchField = new DiagramComboBox( workspace);
        add( searchField);

        workspace.addPropertyChangeListener( new SearchToolbarActivationListener(this, workspace));
        // Ctrl+Shift+F anywhere in the focused window moves focus to the search field.
        searchField.getInputMap( WHEN_IN_FOCUSED_WINDOW).put( KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK), "globalSearch");
        // The key must match the "globalSearch" input-map entry above, or the shortcut finds no
        // action and does nothing.
        searchField.getActionMap().put("globalSearch", new GlobalSearchAction(this));
    }

    public final DiagramComboBox searchField;
}
