package com.jidesoft.docking;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Stand-in for JIDE's commercial Workspace (not on any registry): the centre area of a docking
 * layout, around which the side frames dock. When it accepts dockable frames, the frames docked in
 * the centre are shown inside it; otherwise they take the centre in its place.
 */
public class Workspace extends JPanel {

    private boolean acceptDockableFrame;

    public Workspace() {
        super(new BorderLayout());
    }

    public boolean isAcceptDockableFrame() {
        return acceptDockableFrame;
    }

    public void setAcceptDockableFrame(boolean acceptDockableFrame) {
        this.acceptDockableFrame = acceptDockableFrame;
    }
}
