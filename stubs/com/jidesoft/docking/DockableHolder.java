package com.jidesoft.docking;

/**
 * Stand-in for JIDE's commercial DockableHolder (not on any registry): a window or panel whose
 * docking manager lays out its DockableFrames.
 */
public interface DockableHolder {

    DockingManager getDockingManager();
}
