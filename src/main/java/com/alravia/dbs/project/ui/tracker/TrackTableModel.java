package com.alravia.dbs.project.ui.tracker;

import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.HierarchicalTableModel;
import com.jidesoft.grid.StyleModel;
import com.alravia.dbs.rdbms.connect.config.DbConnection;

import java.awt.Color;

import javax.swing.table.AbstractTableModel;

class TrackTableModel extends AbstractTableModel
        implements HierarchicalTableModel, StyleModel {

    private final CellStyle cellStyle = new CellStyle();

    public TrackTableModel(SqlTrackTool tracker) {
        this.tracker = tracker;
    }

    @Override
    public int getRowCount() {
        return tracker.rows.size();
    }

    @Override
    public int getColumnCount() {
        return 1;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // The bounds check returns null instead of throwing when a row index runs past the list.
        return rowIndex < tracker.rows.size() ? (DbConnection) tracker.rows.get(rowIndex) : null;
    }

    public boolean isCellEditable(int row, int column) {
        return false;
    }

    public boolean hasChild(int row) {
        return true;
    }

    public boolean isExpandable(int row) {
        return true;
    }

    public boolean isHierarchical(int row) {
        return false;
    }

    public DbConnection getEntry(int row) {
        return row < tracker.rows.size() ? (DbConnection) tracker.rows.get(row) : null;
    }

    /**
     * One CellStyle object is reused for every cell, so each call first resets it to gray with no
     * background; otherwise a previous row's colour would carry over.
     */
    public CellStyle getCellStyleAt(int row, int column) {
        cellStyle.setForeground(Color.GRAY);
        cellStyle.setBackground(null);
        DbConnection entry = getEntry(row);
        if (entry != null) {
            // Succeeded rows use FINISHED_COLOR, failed rows FAILED_COLOR, and anything else, such
            // as a running entry, stays gray.
            if (entry.isSucceeded()) {
                cellStyle.setForeground(SqlTrackTool.FINISHED_COLOR);
            } else if (entry.isFailed()) {
                cellStyle.setForeground(SqlTrackTool.FAILED_COLOR);
            }
        }
        return cellStyle;
    }

    public boolean isCellStyleOn() {
        return true;
    }

    public Object getChildValueAt(int row) {
        return getEntry(row);
    }

    final SqlTrackTool tracker;
}
