/*
 * Shows a tip balloon carrying a property event's new value, deferred by PropertyHandler onto the
 * Swing event thread.
 */
package com.alravia.dbs.sql.ui;

import com.alravia.dbs.tips.ui.Balloon;

import java.beans.PropertyChangeEvent;

class BalloonRunnable implements Runnable {

    final PropertyChangeEvent event;
    final PropertyHandler propertyHandler;

    BalloonRunnable(PropertyHandler propertyHandler, PropertyChangeEvent event) {
        this.propertyHandler = propertyHandler;
        this.event = event;
    }

    @Override
    public void run() {
        // String.valueOf turns a null new value into the text "null".
        Balloon balloon = new Balloon(propertyHandler.workspace, String.valueOf(event.getNewValue()));
        balloon.addBulbIcon();
        balloon.show(propertyHandler.panel, 10, 5);
    }
}
