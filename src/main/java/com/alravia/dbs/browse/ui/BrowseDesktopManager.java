package com.alravia.dbs.browse.ui;

import java.awt.Rectangle;

import javax.swing.DefaultDesktopManager;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;

/**
 * This DesktopManager updates the desktop size after a frame is moved or resized,
 * so the scrollbars reach all frames.
 */
class BrowseDesktopManager extends DefaultDesktopManager {

    /**
     * Desktop whose preferred size is kept large enough to cover every frame.
     */
    private BrowseDesktop desktop;

    public BrowseDesktopManager(BrowseDesktop desktop) {
        this.desktop = desktop;
    }

    @Override
    public void endResizingFrame(JComponent frame) {
        super.endResizingFrame(frame);
        updateDesktopSize();
    }

    @Override
    public void endDraggingFrame(JComponent frame) {
        super.endDraggingFrame(frame);
        updateDesktopSize();
    }

    /* The desktop size should be updated, i.e. scrollbars available to view all items outside the visible view rectangle.
     * After moving or resizing a component outside of the viewport, the size of the
     * desktop should be updated.
     */
    protected void updateDesktopSize() {
        // Starting at 0 means an empty desktop still gets at least the viewport size.
        int w = 0;
        int h = 0;
        // Compute the new desktop size
        for (JInternalFrame frame : desktop.getAllFrames()) {
            w = Math.max(w, frame.getX() + frame.getWidth());
            h = Math.max(h, frame.getY() + frame.getHeight());
        }
        Rectangle rc = desktop.getVisibleRect();
        // In addition, it shouldn't be smaller than the viewport
        // 20 -  arbitrary value to notice, that it is possible to scroll desktop
        w = (int) Math.max(w + 40, rc.getWidth() - 20);
        h = (int) Math.max(h + 40, rc.getHeight() - 20);
        desktop.setDesktopSize(w, h);
        // Revalidate so the enclosing scroll pane picks up the new size and updates its
        // scrollbars.
        desktop.revalidate();
    }
}
