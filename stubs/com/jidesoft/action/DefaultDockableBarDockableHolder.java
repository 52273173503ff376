package com.jidesoft.action;

import com.jidesoft.docking.DefaultDockingManager;
import com.jidesoft.docking.DockableHolder;
import com.jidesoft.docking.DockingManager;
import com.jidesoft.docking.LayoutPersistence;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Stand-in for JIDE's commercial DefaultDockableBarDockableHolder (not on any registry): a main
 * window whose content pane holds, in its centre, the menu and tool bars around the docking area.
 * The rest of the content pane stays free, e.g. for a status bar.
 */
public class DefaultDockableBarDockableHolder extends JFrame implements DockableHolder, DockableBarHolder {

    private final DockingManager dockingManager;
    private final DockableBarManager dockableBarManager;

    public DefaultDockableBarDockableHolder(String title) {
        super(title);
        JPanel holder = new JPanel(new BorderLayout());
        getContentPane().add(holder, BorderLayout.CENTER);
        dockingManager = new DefaultDockingManager(this, holder);
        dockableBarManager = new DockableBarManager(holder);
    }

    @Override
    public DockingManager getDockingManager() {
        return dockingManager;
    }

    @Override
    public DockableBarManager getDockableBarManager() {
        return dockableBarManager;
    }

    /** Keeps and restores the docking layout; the bars always take their init places. */
    public LayoutPersistence getLayoutPersistence() {
        return dockingManager;
    }
}
