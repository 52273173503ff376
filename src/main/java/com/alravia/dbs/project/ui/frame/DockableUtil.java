/*
 * Walks a component tree depth-first. For each docking frame whose content pane implements
 * DockableContent, it refreshes the content and copies the content's title and key onto the frame.
 */
package com.alravia.dbs.project.ui.frame;

import com.jidesoft.docking.DockableFrame;

import java.awt.Component;
import java.awt.Container;

public class DockableUtil {

    public static void updateDockableTitles( Component component ) {
        if (component instanceof DockableFrame) {
            DockableFrame dockableFrame=(DockableFrame)component;
            Container child = dockableFrame.getContentPane();
            if (child instanceof DockableContent) {
                DockableContent view=(DockableContent) child;
                // The refresh runs before the title and key are read, so the frame gets the values
                // as they stand after refreshing.
                view.refresh();
                dockableFrame.setTitle( view.getTitle() );
                dockableFrame.setKey( view.getKey() );
            }
        }
        // A docking frame is itself a container, so the walk also goes inside matched frames and
        // reaches frames nested within them.
        if (component instanceof Container) {
            Container container=(Container) component;
            for( int i=0; i<container.getComponentCount(); i++ ){
                updateDockableTitles( container.getComponent(i) );
            }
        }
    }

}
