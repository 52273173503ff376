package com.jidesoft.grid;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Stand-in for JIDE's commercial QuickTableFilterField (not on any registry): a filter field over
 * a table model. Its display model shows only the rows of which some cell matches the typed text;
 * a table set with {@link #setTable} shows that model.
 */
public class QuickTableFilterField extends QuickFilterField {

    private final DisplayTableModel displayModel;
    private JTable table;

    public QuickTableFilterField(TableModel model) {
        displayModel = new DisplayTableModel(model);
        _textField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Down moves from the field into the filtered rows.
                if (e.getKeyCode() == KeyEvent.VK_DOWN && table != null && table.getRowCount() > 0) {
                    table.setRowSelectionInterval(0, 0);
                    table.requestFocusInWindow();
                }
            }
        });
    }

    /**
     * The filtered view of the model, to be shown by the table.
     */
    public TableModel getDisplayTableModel() {
        return displayModel;
    }

    /**
     * The table that shows the filtered rows; it is given the display model if it shows another.
     */
    public void setTable(JTable table) {
        this.table = table;
        if (table != null && table.getModel() != displayModel) {
            table.setModel(displayModel);
        }
    }

    @Override
    public void applyFilter(String text) {
        displayModel.filter();
    }

    /**
     * The rows of the actual model of which a cell matches the searching text, in their order.
     */
    private final class DisplayTableModel extends AbstractTableModel implements TableModelWrapper {
        private final TableModel model;
        private final List<Integer> rows = new ArrayList<>();

        DisplayTableModel(TableModel model) {
            this.model = model;
            collectRows();
            model.addTableModelListener(e -> {
                collectRows();
                if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
                    fireTableStructureChanged();
                } else if (!isFiltering() && e.getType() == TableModelEvent.UPDATE && e.getLastRow() != Integer.MAX_VALUE) {
                    // Unfiltered rows keep their indexes, so an update of some cells passes as is.
                    fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType()));
                } else {
                    fireTableDataChanged();
                }
            });
        }

        private boolean isFiltering() {
            return !getSearchingText().isEmpty();
        }

        void filter() {
            collectRows();
            fireTableDataChanged();
        }

        private void collectRows() {
            rows.clear();
            String text = getSearchingText();
            for (int r = 0; r < model.getRowCount(); r++) {
                if (text.isEmpty() || rowMatches(r, text)) {
                    rows.add(r);
                }
            }
        }

        private boolean rowMatches(int row, String text) {
            for (int c = 0; c < model.getColumnCount(); c++) {
                Object value = model.getValueAt(row, c);
                if (value != null && matches(value, text)) {
                    return true;
                }
            }
            return false;
        }

        public TableModel getActualModel() {
            return model;
        }

        public int getActualRowAt(int row) {
            return row >= 0 && row < rows.size() ? rows.get(row) : -1;
        }

        public int getVisualRowAt(int actualRow) {
            return rows.indexOf(actualRow);
        }

        public int getActualColumnAt(int column) {
            return column;
        }

        public int getRowCount() {
            return rows.size();
        }

        public int getColumnCount() {
            return model.getColumnCount();
        }

        @Override
        public String getColumnName(int column) {
            return model.getColumnName(column);
        }

        @Override
        public Class<?> getColumnClass(int column) {
            return model.getColumnClass(column);
        }

        public Object getValueAt(int row, int column) {
            return model.getValueAt(rows.get(row), column);
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return model.isCellEditable(rows.get(row), column);
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            model.setValueAt(value, rows.get(row), column);
        }
    }
}
