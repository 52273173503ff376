/*
 * Turns a double-click on a row of the editor's layout-tables list into a remove: that row becomes
 * the only selection, then LayoutEditor.removeTable moves it out.
 */
package com.alravia.dbs.layout.ui.editors;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class SelectedDoubleClickListener extends MouseAdapter {
    final LayoutEditor editor;

    SelectedDoubleClickListener(LayoutEditor editor) {
        this.editor = editor;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
            int index = editor.selectedList.locationToIndex(e.getPoint());
            // locationToIndex returns the nearest row even for clicks below the last one, so the
            // cell-bounds check ignores clicks on empty space.
            if (index >= 0 && editor.selectedList.getCellBounds(index, index).contains(e.getPoint())) {
                editor.selectedList.setSelectedIndex(index);
                editor.removeTable();
            }
        }
    }
}
