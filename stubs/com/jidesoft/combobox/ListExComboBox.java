package com.jidesoft.combobox;

import javax.swing.DefaultComboBoxModel;

/**
 * Stand-in for JIDE's commercial ListExComboBox (not on any registry): an ExComboBox whose
 * drop-down lists the items added to it.
 */
public class ListExComboBox extends ExComboBox {

    public ListExComboBox() {
    }

    public ListExComboBox(Object[] items) {
        super(new DefaultComboBoxModel<>(items));
    }
}
