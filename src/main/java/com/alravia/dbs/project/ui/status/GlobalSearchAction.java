/*
 * Action that moves keyboard focus to the search toolbar's search field; it is created with no
 * name, icon or accelerator.
 */
package com.alravia.dbs.project.ui.status;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class GlobalSearchAction extends AbstractAction {
    final SearchToolbar toolbar;

    GlobalSearchAction( final SearchToolbar toolbar) {
        super();
        this.toolbar = toolbar;
    }

    public void actionPerformed( final ActionEvent e) {
        toolbar.searchField.requestFocus();
    }
}
