package com.alravia.dbs.project.ui.frame;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Mirrors the workspace "title" property onto the window title; the new value must be a String.
 */
class ProjectFrame$1 implements PropertyChangeListener {
    final ProjectFrame frame;

    ProjectFrame$1(ProjectFrame paramProjectFrame) {
        frame = paramProjectFrame;
    }

    public void propertyChange(PropertyChangeEvent evt) {
        if ("title".equals(evt.getPropertyName()))
            frame.setTitle((String) evt.getNewValue());
    }
}
