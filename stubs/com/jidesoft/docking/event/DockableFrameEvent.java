/*
 * Carries a frame as the event source and one of eleven numbered kinds, read back through getID
 * and getDockableFrame.
 */
package com.jidesoft.docking.event;

import com.jidesoft.docking.DockableFrame;

import java.util.EventObject;

/**
 * Stand-in for JIDE's commercial DockableFrameEvent (not on any registry): tells a
 * DockableFrameListener what happened to which frame of a docking manager.
 */
public class DockableFrameEvent extends EventObject {

    public static final int DOCKABLE_FRAME_ADDED = 1;
    public static final int DOCKABLE_FRAME_REMOVED = 2;
    public static final int DOCKABLE_FRAME_SHOWN = 3;
    public static final int DOCKABLE_FRAME_HIDDEN = 4;
    public static final int DOCKABLE_FRAME_ACTIVATED = 5;
    public static final int DOCKABLE_FRAME_DEACTIVATED = 6;
    public static final int DOCKABLE_FRAME_DOCKED = 7;
    public static final int DOCKABLE_FRAME_FLOATING = 8;
    public static final int DOCKABLE_FRAME_AUTOHIDDEN = 9;
    public static final int DOCKABLE_FRAME_MAXIMIZED = 10;
    public static final int DOCKABLE_FRAME_RESTORED = 11;

    private final int id;

    public DockableFrameEvent(DockableFrame frame, int id) {
        super(frame);
        this.id = id;
    }

    public int getID() {
        return id;
    }

    public DockableFrame getDockableFrame() {
        return (DockableFrame) getSource();
    }
}
