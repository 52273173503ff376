/*
 * One instance listens to both lists of the layout editor and, after each finished selection
 * change, recomputes the flags that enable add and remove.
 */
package com.alravia.dbs.layout.ui.editors;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionChangeListener implements ListSelectionListener {
    final LayoutEditor editor;

    SelectionChangeListener(LayoutEditor editor) {
        this.editor = editor;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Events sent while a selection is still being adjusted are skipped.
        if (e.getValueIsAdjusting()) {
            return;
        }
        editor.updateSelectionFlags();
    }
}
