package com.jidesoft.action;

/**
 * Stand-in for JIDE's commercial DockableBarHolder (not on any registry): a window or panel whose
 * DockableBarManager shows its menu and tool bars.
 */
public interface DockableBarHolder {

    DockableBarManager getDockableBarManager();
}
