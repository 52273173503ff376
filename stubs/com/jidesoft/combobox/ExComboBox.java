package com.jidesoft.combobox;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Stand-in for JIDE's commercial ExComboBox (not on any registry): the combo box that JIDE's
 * combo-box cell editors edit with; each subclass decides what its drop-down offers.
 */
public abstract class ExComboBox extends JComboBox<Object> {

    protected ExComboBox() {
        this(new DefaultComboBoxModel<>());
    }

    protected ExComboBox(ComboBoxModel<Object> model) {
        super(model);
    }
}
