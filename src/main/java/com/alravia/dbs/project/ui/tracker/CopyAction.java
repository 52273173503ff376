package com.alravia.dbs.project.ui.tracker;

import java.awt.event.ActionEvent;

import javax.swing.text.TextAction;

/**
 * Action bound to Ctrl+C by the transfer handler; keeps a reference to that handler.
 */
class CopyAction extends TextAction {

    CopyAction(TrackTransferHandler handler, String name) {
        super(name);
        this.handler = handler;
    }

    /**
     * Ctrl+C therefore does nothing through this binding.
     */
    public void actionPerformed(ActionEvent e) {
        // Intentionally does nothing.
    }

    public static final long SERIAL_ID = 0x341256F1L;
    final TrackTransferHandler handler;
}
