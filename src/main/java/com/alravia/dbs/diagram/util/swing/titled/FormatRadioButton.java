package com.alravia.dbs.diagram.util.swing.titled;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * One choice of a format or kind, shown as a radio button with its explanation in a tooltip. The
 * radio button is public so that the choices can be put in one ButtonGroup.
 */
public class FormatRadioButton extends JPanel {

    public final JRadioButton radio;

    public FormatRadioButton(String text, String tip) {
        this(text, tip, false);
    }

    public FormatRadioButton(String text, String tip, boolean selected) {
        super(new BorderLayout());
        setOpaque(false);
        radio = new JRadioButton(text, selected);
        radio.setOpaque(false);
        radio.setToolTipText(tip);
        add(radio, BorderLayout.CENTER);
    }

    public boolean isSelected() {
        return radio.isSelected();
    }

    public void setSelected(boolean selected) {
        radio.setSelected(selected);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        radio.setEnabled(enabled);
    }
}
