package com.jidesoft.docking;

/**
 * Stand-in for JIDE's commercial DockableFrameFactory (not on any registry): rebuilds a frame from
 * its key when a kept layout names a frame the docking manager does not have; null leaves the
 * frame out.
 */
public interface DockableFrameFactory {

    DockableFrame create(String key);
}
