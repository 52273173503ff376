/*
 * Button action for the layout editor's Help button; it opens the layout help topic with the
 * editor as the owner passed to show().
 */
package com.alravia.dbs.layout.ui.editors;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import com.alravia.dbs.preferences.HelpTopic;

class HelpAction extends AbstractAction {
    final LayoutEditor editor;

    HelpAction(LayoutEditor editor, String s) {
        super(s);
        this.editor = editor;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        HelpTopic.layout.show(editor);
    }
}
