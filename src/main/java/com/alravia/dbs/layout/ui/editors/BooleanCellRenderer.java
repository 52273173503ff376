/*
 * Draws Boolean cells of a column detail table as a centered icon instead of text, and reads the
 * owning pane's model to tell read-only cells apart.
 */
package com.alravia.dbs.layout.ui.editors;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import com.alravia.dbs.diagram.util.swing.SwingUtils;

class BooleanCellRenderer extends DefaultTableCellRenderer {

    final TableColumnDetailPane pane;

    BooleanCellRenderer(TableColumnDetailPane table) {
        this.pane = table;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        JLabel lbl = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // Text is cleared so the cell shows only the icon.
        lbl.setText(null);
        lbl.setHorizontalAlignment(SwingConstants.CENTER);
        // A read-only cell always gets the disabled ticked icon, whatever its value; otherwise
        // only a value identical to Boolean.TRUE is ticked, and false or null show unticked.
        if (!this.pane.model.isCellEditable(row, column)) {
            lbl.setIcon(SwingUtils.loadIcon("marker_ticked_disabled.png"));
        } else if (Boolean.TRUE == value) {
            lbl.setIcon(SwingUtils.loadIcon("marker_ticked.png"));
        } else {
            lbl.setIcon(SwingUtils.loadIcon("marker_unticked.png"));
        }
        return lbl;
    }
}
