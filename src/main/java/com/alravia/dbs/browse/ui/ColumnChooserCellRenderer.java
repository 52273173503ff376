/*
 * Draws each row of the column chooser using the column's name, looked up in the popup's columns
 * list by row index; the cell value is ignored. A column that belongs to the window's primary key
 * gets the key icon, and every other column gets a blank small icon.
 */
package com.alravia.dbs.browse.ui;

import com.alravia.dbs.diagram.util.swing.SwingUtils;
import com.alravia.dbs.layout.model.Column;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class ColumnChooserCellRenderer extends DefaultTableCellRenderer {

    final ColumnChooserPopup popup;

    public ColumnChooserCellRenderer(ColumnChooserPopup owner) {
        this.popup = owner;
        setOpaque(true);
        setBorder( BorderFactory.createEmptyBorder( 0, 3, 0, 3) ); // 3 pixel horizontal space
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Assumes table rows are in the same order as popup.columns, which is filled before the
        // table is shown.
        final Column rowColumn = ( Column ) popup.columns.get( row );
        // A filter store with no primary key marks no row.
        final boolean found = popup.window.filterStore.getPrimaryKey() != null && popup.window.filterStore.getPrimaryKey().getColumns().contains(rowColumn );
        setText( rowColumn.getName() );
        setIcon( found ? Column.pkIcon : SwingUtils.loadIcon("empty_small.png") );
        return this;
    }

}
