package com.alravia.dbs.diagram.util.swing.event;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * A menu listener that ignores every event, so a subclass overrides only the ones it handles.
 */
public abstract class MenuAdapter implements MenuListener {

    @Override
    public void menuSelected(MenuEvent e) {
    }

    @Override
    public void menuDeselected(MenuEvent e) {
    }

    @Override
    public void menuCanceled(MenuEvent e) {
    }
}
