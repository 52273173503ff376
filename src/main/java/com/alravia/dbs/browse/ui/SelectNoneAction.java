/*
 * A Swing action that shows the given title and keeps a reference to the ColumnChooserPopup it
 * belongs to.
 */
package com.alravia.dbs.browse.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SelectNoneAction extends AbstractAction {

    final ColumnChooserPopup owner;

    SelectNoneAction(ColumnChooserPopup control, String title) {
        super( title );
        this.owner = control;
    }

    public void actionPerformed(ActionEvent event) {

    }
}
