/*
 * A toolbox-style button that runs the given action, places its text as given, and keeps its
 * schema panel.
 */
package com.alravia.dbs.rdbms.sync.ui;

import com.jidesoft.swing.JideButton;

import javax.swing.Action;

class SyncToolButton extends JideButton {

    final SyncSchemaPanel panel;

    public SyncToolButton(SyncSchemaPanel panel, Action action, int horizontalTextPosition) {
        super(action);
        this.panel = panel;
        setButtonStyle( JideButton.TOOLBOX_STYLE);
        setHorizontalTextPosition(horizontalTextPosition);
    }
}
