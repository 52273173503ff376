/*
 * Rebuilds the editor's available-tables list each time the schema combo fires, so it shows the
 * chosen schema's tables minus those already in the layout.
 */
package com.alravia.dbs.layout.ui.editors;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SchemaChangeListener implements ActionListener {
    final LayoutEditor editor;

    SchemaChangeListener(LayoutEditor editor) {
        this.editor = editor;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        editor.refreshAvailableTables();
    }
}
