package com.alravia.dbs.rdbms.connect.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 *
 * Clears the ping status and records the time of the last key typed.
 *
 */

public class EditorKeyListener extends KeyAdapter  {
    final ConnectorEditor editor;

    public EditorKeyListener(ConnectorEditor editor) {
        this.editor = editor;
    }

    /**
     * Typing clears the old ping result and marks the field as changed, so HostPingTask waits and
     * pings again.
     */
    public void keyTyped(KeyEvent e) {
        editor.pingLabel.setText(" ");
        editor.lastKeyTypedTime = System.currentTimeMillis();
    }
}
