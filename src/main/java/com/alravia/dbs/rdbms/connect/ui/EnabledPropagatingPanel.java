/*
 * Panel that keeps a reference to the editor and passes enable changes on to its direct children.
 */
package com.alravia.dbs.rdbms.connect.ui;

import java.awt.Component;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 *
 * A panel that sets enable on each subcomponent.
 *
 */

class EnabledPropagatingPanel extends JPanel {
    final ConnectorEditor editor;

public EnabledPropagatingPanel(ConnectorEditor editor) {
    this.editor = editor;
}

public EnabledPropagatingPanel(ConnectorEditor editor, LayoutManager layoutManager) {
    super(layoutManager);
    this.editor = editor;
}

/**
 * Only direct children change; super.setEnabled is not called, so the panel's own enabled state
 * stays as it was.
 */
public void setEnabled(boolean enabled) {
    for ( Component component : getComponents() ) {
        component.setEnabled( enabled );
    }
}
}
