/*
 * Renders a cell as the text of its value and adds the icon of the row's display entity only for a
 * SyncRow value; for any other value the icon is cleared, so a reused renderer never keeps the
 * last row's icon.
 */
package com.alravia.dbs.rdbms.sync.ui;

import com.alravia.dbs.rdbms.sync.compare.tree.SyncRow;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class ChangeCellRenderer extends DefaultTableCellRenderer {

    public ChangeCellRenderer() {
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // String.valueOf turns a null value into the text "null".
        setText( String.valueOf(value));
        if( value instanceof SyncRow ){
            setIcon(((SyncRow)value).getDisplayEntity().getIcon());
        } else {
            setIcon(null);
        }
        return this;
    }
}
