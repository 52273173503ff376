/*
 * Copies the combo box's selected index into the ChoicePanel's ChoicePreference whenever the box
 * fires an action; this does nothing while the panel has no model.
 */
package com.alravia.dbs.diagram.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ChoiceListener implements ActionListener {
    final ChoicePanel panel;

    ChoiceListener(ChoicePanel panel) {
        this.panel = panel;
    }

    public void actionPerformed( ActionEvent event) {
        if ( panel.model !=null ) {
            panel.model.setSelectedIndex( panel.combo.getSelectedIndex() );
        }
    }
}
