package com.jidesoft.grid;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverterManager;

/**
 * Stand-in for JIDE's commercial ContextSensitiveCellRenderer (not on any registry): a table cell
 * label that turns the value into text with the converter of the cell's class and converter
 * context, when the table's model is a {@link ContextSensitiveTableModel}.
 */
public class ContextSensitiveCellRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (table != null && row >= 0 && value != null && table.getModel() instanceof ContextSensitiveTableModel) {
            ContextSensitiveTableModel model = (ContextSensitiveTableModel) table.getModel();
            int modelRow = table.convertRowIndexToModel(row);
            int modelColumn = table.convertColumnIndexToModel(column);
            ConverterContext context = model.getConverterContextAt(modelRow, modelColumn);
            Class<?> type = model.getCellClassAt(modelRow, modelColumn);
            setText(ObjectConverterManager.toString(value, type == null ? value.getClass() : type, context));
        }
        return c;
    }
}
