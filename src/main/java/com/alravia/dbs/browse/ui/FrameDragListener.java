/*
 * Mouse listener on the bottom bar that records, at press, the offset between the frame location
 * and the pointer's screen position, which the drag listener uses to move the frame.
 */
package com.alravia.dbs.browse.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class FrameDragListener extends MouseAdapter {

    final BrowseFrame frame;

    FrameDragListener( BrowseFrame frame ){
        super();
        this.frame = frame;
    }

    @Override
    public void mousePressed( final MouseEvent e ){
        frame.moveOffsetX = frame.getLocation().x - e.getLocationOnScreen().x;
        frame.moveOffsetY = frame.getLocation().y - e.getLocationOnScreen().y;
    }
}
