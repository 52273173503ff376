package com.jidesoft.grid;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Stand-in for JIDE's commercial NavigationSortableTable (not on any registry): a
 * {@link CellStyleTable} that sorts its rows by the column whose header is clicked and tints the
 * row under the mouse.
 */
public class NavigationSortableTable extends CellStyleTable {

    private int rolloverRow = -1;

    public NavigationSortableTable(TableModel model) {
        super(model);
        MouseAdapter rollover = new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                setRolloverRow(rowAtPoint(e.getPoint()));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                setRolloverRow(-1);
            }
        };
        addMouseListener(rollover);
        addMouseMotionListener(rollover);
    }

    /**
     * The sorter is made once the table is shown, as JIDE's table sorts through a model it wraps
     * later: a model may not be able to count its rows while its owner is still being built.
     */
    @Override
    public void addNotify() {
        super.addNotify();
        if (!getAutoCreateRowSorter()) {
            setAutoCreateRowSorter(true);
        }
    }

    private void setRolloverRow(int row) {
        if (row != rolloverRow) {
            int old = rolloverRow;
            rolloverRow = row;
            repaintRow(old);
            repaintRow(row);
        }
    }

    private void repaintRow(int row) {
        if (row >= 0 && row < getRowCount()) {
            repaint(getCellRect(row, 0, true).union(getCellRect(row, getColumnCount() - 1, true)));
        }
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component c = super.prepareRenderer(renderer, row, column);
        if (row == rolloverRow && !isRowSelected(row)) {
            Color selection = getSelectionBackground();
            Color background = c.getBackground() == null ? getBackground() : c.getBackground();
            // A quarter of the way from the cell's background to the selection colour.
            c.setBackground(new Color((selection.getRed() + background.getRed() * 3) / 4,
                    (selection.getGreen() + background.getGreen() * 3) / 4,
                    (selection.getBlue() + background.getBlue() * 3) / 4));
        }
        return c;
    }
}
