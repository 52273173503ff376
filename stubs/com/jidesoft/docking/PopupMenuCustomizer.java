package com.jidesoft.docking;

import javax.swing.JPopupMenu;

/**
 * Stand-in for JIDE's commercial PopupMenuCustomizer (not on any registry): changes the context
 * menu of a frame's tab or title bar before it is shown; the menu holds the default entries.
 */
public interface PopupMenuCustomizer {

    void customizePopupMenu(JPopupMenu popup, DockingManager dockingManager, DockableFrame frame, boolean onTab);
}
