package com.jidesoft.combobox;

import java.awt.Component;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.table.TableModel;

/**
 * Stand-in for JIDE's commercial TableExComboBox (not on any registry): an ExComboBox whose
 * drop-down offers the rows of a table model, each row showing all its columns; choosing a row
 * selects its value in the first column. It follows changes of the table model.
 */
public class TableExComboBox extends ExComboBox {

    private final TableModel tableModel;

    public TableExComboBox(TableModel tableModel) {
        super(new RowModel(tableModel));
        this.tableModel = tableModel;
        setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                return super.getListCellRendererComponent(list, index >= 0 ? getRowText(index) : value, index, isSelected, cellHasFocus);
            }
        });
    }

    public TableModel getTableModel() {
        return tableModel;
    }

    /** The row's column values, separated by " | ". */
    private String getRowText(int row) {
        StringBuilder text = new StringBuilder();
        for (int column = 0; column < tableModel.getColumnCount(); column++) {
            if (column > 0) {
                text.append(" | ");
            }
            text.append(tableModel.getValueAt(row, column));
        }
        return text.toString();
    }

    /** The first-column values of the table model's rows, with the selected item. */
    private static final class RowModel extends AbstractListModel<Object> implements ComboBoxModel<Object> {

        private final TableModel tableModel;
        private Object selectedItem;

        RowModel(TableModel tableModel) {
            this.tableModel = tableModel;
            tableModel.addTableModelListener(e -> fireContentsChanged(this, -1, -1));
        }

        @Override
        public int getSize() {
            return tableModel.getRowCount();
        }

        @Override
        public Object getElementAt(int index) {
            return tableModel.getValueAt(index, 0);
        }

        @Override
        public Object getSelectedItem() {
            return selectedItem;
        }

        @Override
        public void setSelectedItem(Object item) {
            selectedItem = item;
            fireContentsChanged(this, -1, -1);
        }
    }
}
