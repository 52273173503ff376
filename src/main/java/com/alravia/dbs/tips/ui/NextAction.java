/*
 * Swing action that moves the panel's tip forward one entry, logs the new counter text, and then
 * refreshes the panel so its buttons, content and counter match.
 */
package com.alravia.dbs.tips.ui;

import com.alravia.dbs.deadlock.Logger;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class NextAction extends AbstractAction {
    final TipPanel panel;

    NextAction(TipPanel panel, String title) {
        super(title);
        this.panel = panel;
    }

    public void actionPerformed(final ActionEvent e) {
        panel.tip.nextTip();
        Logger.logInfo("Next tip " +panel.tip.getCounterText());
        // Refresh must follow nextTip, because it reads the stored index to enable or disable the
        // buttons.
        panel.refresh();
    }

}
