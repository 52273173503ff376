/*
 * Help button action for the filter dialog; when fired it shows the query builder filter help
 * topic, passing the dialog it was created with.
 */
package com.alravia.dbs.query.ui;

import com.alravia.dbs.preferences.HelpTopic;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class HelpAction extends AbstractAction {

    final FilterClauseDialog dialog;

    HelpAction(FilterClauseDialog dialog, final String name) {
        super(name);
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        HelpTopic.queryBuilderFilter.show(dialog);
    }
}
