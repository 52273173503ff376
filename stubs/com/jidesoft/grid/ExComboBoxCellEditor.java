package com.jidesoft.grid;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import com.jidesoft.combobox.ExComboBox;
import com.jidesoft.combobox.ListExComboBox;

/**
 * Stand-in for JIDE's commercial ExComboBoxCellEditor (not on any registry): edits a cell with
 * the combo box of {@link #createExComboBox()}, made the first time a cell is edited. Choosing an
 * item ends the edit; the value is the chosen item, or the typed text of an editable box.
 */
public class ExComboBoxCellEditor extends AbstractCellEditor implements TableCellEditor {

    private ExComboBox comboBox;

    /**
     * The combo box that edits the cells; subclasses fill or replace it.
     */
    public ExComboBox createExComboBox() {
        return new ListExComboBox();
    }

    private ExComboBox getComboBox() {
        if (comboBox == null) {
            comboBox = createExComboBox();
            comboBox.putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE);
            comboBox.addActionListener(e -> {
                if ("comboBoxChanged".equals(e.getActionCommand()) || "comboBoxEdited".equals(e.getActionCommand())) {
                    stopCellEditing();
                }
            });
        }
        return comboBox;
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        ExComboBox box = getComboBox();
        box.setSelectedItem(value);
        return box;
    }

    public Object getCellEditorValue() {
        ExComboBox box = getComboBox();
        return box.isEditable() ? box.getEditor().getItem() : box.getSelectedItem();
    }
}
