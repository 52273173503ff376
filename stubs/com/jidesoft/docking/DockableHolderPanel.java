package com.jidesoft.docking;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Stand-in for JIDE's commercial DockableHolderPanel (not on any registry): a panel whose centre is
 * the docking area of its own docking manager.
 */
public class DockableHolderPanel extends JPanel implements DockableHolder {

    private final DockingManager dockingManager;

    public DockableHolderPanel() {
        super(new BorderLayout());
        dockingManager = new DefaultDockingManager(this, this);
    }

    @Override
    public DockingManager getDockingManager() {
        return dockingManager;
    }
}
