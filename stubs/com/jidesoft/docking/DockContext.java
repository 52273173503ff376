package com.jidesoft.docking;

import java.awt.BorderLayout;
import java.awt.Dimension;

/**
 * Stand-in for JIDE's commercial DockContext (not on any registry): where a DockableFrame docks
 * first (side, and index within the side: frames of the same index share tabs) and the mode it
 * starts in; where it docks now, the mode it is in now, and the size it last had while docked.
 */
public class DockContext {

    public static final int DOCK_SIDE_NORTH = 1;
    public static final int DOCK_SIDE_SOUTH = 2;
    public static final int DOCK_SIDE_EAST = 4;
    public static final int DOCK_SIDE_WEST = 8;
    public static final int DOCK_SIDE_CENTER = 16;

    public static final int STATE_HIDDEN = 1;
    public static final int STATE_FLOATING = 2;
    public static final int STATE_FRAMEDOCKED = 4;
    public static final int STATE_AUTOHIDE = 8;

    private int initSide = DOCK_SIDE_WEST;
    private int initIndex;
    private int initMode = STATE_FRAMEDOCKED;
    private int currentMode = STATE_FRAMEDOCKED;
    private int currentDockSide = DOCK_SIDE_WEST;
    private int currentIndex;
    private Dimension dockedSize;

    /** The BorderLayout constraint of a dock side, e.g. NORTH for DOCK_SIDE_NORTH; WEST for any other. */
    public static String toBorderConstraint(int side) {
        switch (side) {
            case DOCK_SIDE_NORTH:
                return BorderLayout.NORTH;
            case DOCK_SIDE_SOUTH:
                return BorderLayout.SOUTH;
            case DOCK_SIDE_EAST:
                return BorderLayout.EAST;
            default:
                return BorderLayout.WEST;
        }
    }

    public int getInitSide() {
        return initSide;
    }

    public void setInitSide(int initSide) {
        this.initSide = initSide;
    }

    public int getInitIndex() {
        return initIndex;
    }

    public void setInitIndex(int initIndex) {
        this.initIndex = initIndex;
    }

    public int getInitMode() {
        return initMode;
    }

    public void setInitMode(int initMode) {
        this.initMode = initMode;
    }

    public int getCurrentMode() {
        return currentMode;
    }

    public void setCurrentMode(int currentMode) {
        this.currentMode = currentMode;
    }

    public int getCurrentDockSide() {
        return currentDockSide;
    }

    public void setCurrentDockSide(int currentDockSide) {
        this.currentDockSide = currentDockSide;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    /** Puts the frame back to its init side, index and mode, with no kept size. */
    public void resetToInit() {
        currentDockSide = initSide;
        currentIndex = initIndex;
        currentMode = initMode;
        dockedSize = null;
    }

    public boolean isHidden() {
        return currentMode == STATE_HIDDEN;
    }

    /** The size the frame last had while docked, or null before it was laid out. */
    public Dimension getDockedSize() {
        return dockedSize;
    }

    public void setDockedSize(Dimension dockedSize) {
        this.dockedSize = dockedSize;
    }
}
