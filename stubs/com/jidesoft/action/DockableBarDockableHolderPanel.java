package com.jidesoft.action;

import com.jidesoft.docking.DockableHolderPanel;
import com.jidesoft.docking.LayoutPersistence;

/**
 * Stand-in for JIDE's commercial DockableBarDockableHolderPanel (not on any registry): a panel with
 * its own menu and tool bars around its own docking area.
 */
public class DockableBarDockableHolderPanel extends DockableHolderPanel implements DockableBarHolder {

    private final DockableBarManager dockableBarManager = new DockableBarManager(this);

    @Override
    public DockableBarManager getDockableBarManager() {
        return dockableBarManager;
    }

    /** Keeps and restores the docking layout; the bars always take their init places. */
    public LayoutPersistence getLayoutPersistence() {
        return getDockingManager();
    }
}
