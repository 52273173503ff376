/*
 * Turns a double-click on a row of the editor's available-tables list into an add: that row
 * becomes the only selection, then LayoutEditor.addTable moves it into the layout's list.
 */
package com.alravia.dbs.layout.ui.editors;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class AvailableDoubleClickListener extends MouseAdapter {
    final LayoutEditor editor;

    AvailableDoubleClickListener(LayoutEditor editor) {
        this.editor = editor;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
            int index = editor.availableList.locationToIndex(e.getPoint());
            // locationToIndex returns the nearest row even for clicks below the last one, so the
            // cell-bounds check ignores clicks on empty space.
            if (index >= 0 && editor.availableList.getCellBounds(index, index).contains(e.getPoint())) {
                editor.availableList.setSelectedIndex(index);
                editor.addTable();
            }
        }
    }
}
