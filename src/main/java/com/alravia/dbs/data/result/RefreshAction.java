/*
 * Flushes the pending rows of every registered result model each time the shared refresh timer
 * fires.
 */
package com.alravia.dbs.data.result;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class RefreshAction extends AbstractAction {
    @Override
    public void actionPerformed(ActionEvent e) {
        for (ResultTableModel m : ResultTableModel.activeModels) {
            m.applyPending();
        }
    }
}
