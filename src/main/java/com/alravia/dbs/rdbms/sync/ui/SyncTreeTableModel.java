/*
 * A tree table model for the sync view that takes its column names from the schema panel and
 * styles every cell itself. Column 0 is the tree column. Columns 1 and 4 show the left and right
 * values of a change. Columns 2 and 3 are the left and right action buttons, drawn lowered when
 * the change's action points toward that side. Header cells all share the panel's centered style.
 */
package com.alravia.dbs.rdbms.sync.ui;

import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.HeaderStyleModel;
import com.jidesoft.grid.StyleModel;
import com.jidesoft.grid.TreeTableModel;
import com.alravia.dbs.rdbms.sync.actions.ChangeHandler;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncAction;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncNode;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncSide;

import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

class SyncTreeTableModel extends TreeTableModel implements HeaderStyleModel, StyleModel {

    final SyncSchemaPanel panel;

    public SyncTreeTableModel(SyncSchemaPanel panel, List lines) {
        super(lines);
        this.panel = panel;
    }

    @Override
    public String getColumnName(int column) {
        // The column count and names both come from the same panel array, so they always agree.
        return  panel.columnNames[column];
    }

    @Override
    public int getColumnCount() {
        return  panel.columnNames.length;
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        // Every column reports SyncNode, so the table picks its renderer and editor by that one
        // class.
        return SyncNode.class;
    }


    @Override
    public boolean isCellEditable(int row, int column) {
        // Only the value columns 1 and 4 can be edited. The action columns 2 and 3 are styled by
        // this model, not edited.
        return column == 1 || column == 4;
    }

    /**
     * One CellStyle is shared across calls and reset at the start of each, so callers must use the
     * result before asking for the next cell.
     */
    CellStyle cellStyle = new CellStyle();
    Border raisedBorder = BorderFactory.createRaisedBevelBorder();
    Border loweredBorder = BorderFactory.createLoweredBevelBorder();

    public CellStyle getCellStyleAt(int row, int column) {
        // Each property is cleared first so that a style from the previous cell does not carry
        // over to this one.
        cellStyle.setIcon(null);
        cellStyle.setText(null);
        cellStyle.setBorder(null);
        cellStyle.setForeground(null);
        cellStyle.setBackground(null);
        cellStyle.setHorizontalTextPosition(SwingConstants.RIGHT);
        if( column==0 ) {
            cellStyle.setBackground(panel.rowColor);
            cellStyle.setHorizontalAlignment(SwingConstants.LEFT);
        } else {
            // The values in columns 1 to 4 must be ChangeHandler or null. A null change keeps the
            // style's cleared text.
            ChangeHandler change = (ChangeHandler) getValueAt(row, column);
            cellStyle.setHorizontalAlignment(SwingConstants.CENTER);
            switch (column) {
                case 1:
                    if (change != null) {
                        cellStyle.setText(change.getDisplayValue(SyncSide.left));
                    }
                    break;
                case 2:
                    cellStyle.setBorder(raisedBorder);
                    cellStyle.setBackground(panel.stripeColor);
                    if (change != null) {
                        cellStyle.setText(change.getActionName(SyncSide.left));
                        // The pressed look for a chosen direction comes from swapping the stripe
                        // color and raised border for the grid-line color and lowered border.
                        if (change.getAction() == SyncAction.toLeft) {
                            cellStyle.setBackground(panel.gridLineColor);
                            cellStyle.setBorder(loweredBorder);
                        }
                    }
                    break;
                case 3:
                    cellStyle.setBorder(raisedBorder);
                    cellStyle.setBackground(panel.stripeColor);
                    if (change != null) {
                        cellStyle.setText(change.getActionName(SyncSide.right));
                        if (change.getAction() == SyncAction.toRight) {
                            cellStyle.setBackground(panel.gridLineColor);
                            cellStyle.setBorder(loweredBorder);
                        }
                    }
                    break;
                case 4:
                    if (change != null) {
                        cellStyle.setText(change.getDisplayValue(SyncSide.right));
                    }
                    break;
                default:
            }
        }
        return cellStyle;
    }

    public boolean isCellStyleOn() {
        return true;
    }

    public CellStyle getHeaderStyleAt(int row, int column) {
        // One shared centered style serves every header cell, whatever the row or column.
        return SyncSchemaPanel.centerStyle;
    }

    public boolean isHeaderStyleOn() {
        return true;
    }

}
