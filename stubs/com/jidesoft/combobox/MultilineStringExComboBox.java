package com.jidesoft.combobox;

import java.awt.Component;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/**
 * Stand-in for JIDE's commercial MultilineStringExComboBox (not on any registry): an ExComboBox
 * for one text of several lines; the box shows it on one line and the drop-down shows it whole.
 */
public class MultilineStringExComboBox extends ExComboBox {

    public MultilineStringExComboBox() {
        final ListCellRenderer<Object> line = new BasicComboBoxRenderer();
        final JTextArea whole = new JTextArea();
        whole.setLineWrap(true);
        whole.setWrapStyleWord(true);
        setRenderer((list, value, index, isSelected, cellHasFocus) -> {
            String text = value == null ? "" : value.toString();
            if (index >= 0) {
                whole.setText(text);
                whole.setFont(list.getFont());
                whole.setForeground(getForeground());
                whole.setBackground(UIManager.getColor("List.background"));
                whole.setSize(list.getWidth() > 0 ? list.getWidth() : getWidth(), Short.MAX_VALUE);
                return whole;
            }
            Component c = line.getListCellRendererComponent(list, text.replace('\n', ' '), index, isSelected, cellHasFocus);
            c.setForeground(getForeground());
            return c;
        });
    }

    /** The text becomes the only item, so the box shows any text it is given. */
    @Override
    public void setSelectedItem(Object text) {
        ((DefaultComboBoxModel<Object>) getModel()).removeAllElements();
        if (text != null) {
            addItem(text);
        }
        super.setSelectedItem(text);
    }
}
