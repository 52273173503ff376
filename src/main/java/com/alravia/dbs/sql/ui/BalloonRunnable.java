package com.alravia.dbs.sql.ui;

import com.alravia.dbs.tips.ui.Balloon;

import java.beans.PropertyChangeEvent;

/**
 * Shows the tip text of one property event as a balloon with a bulb icon near the preview panel.
 */
class BalloonRunnable implements Runnable {

    final PropertyChangeEvent e;
    final PropertyHandler propertyHandler;

    BalloonRunnable(PropertyHandler propertyHandler, PropertyChangeEvent e) {
        this.propertyHandler = propertyHandler;
        this.e = e;
    }

    @Override
    public void run() {
        Balloon b = new Balloon(propertyHandler.workspace, String.valueOf(e.getNewValue()));
        b.addBulbIcon();
        // Offset is relative to the panel's top-left corner.
        b.show(propertyHandler.panel, 10, 5);
    }
}
