package com.jidesoft.grid;

import javax.swing.table.TableModel;

import com.jidesoft.combobox.ExComboBox;
import com.jidesoft.combobox.TableExComboBox;

/**
 * Stand-in for JIDE's commercial TableComboBoxCellEditor (not on any registry): an
 * {@link ExComboBoxCellEditor} whose combo box offers the rows of a table model.
 */
public class TableComboBoxCellEditor extends ExComboBoxCellEditor {

    private final TableModel model;

    public TableComboBoxCellEditor(TableModel model) {
        this.model = model;
    }

    /**
     * The combo box over the model's rows; subclasses may change it.
     */
    protected TableExComboBox createTableComboBox() {
        return new TableExComboBox(model);
    }

    @Override
    public ExComboBox createExComboBox() {
        return createTableComboBox();
    }
}
