package com.alravia.dbs.diagram.util.swing.titled;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * An option shown as a check box with its explanation in a tooltip. Enabling, the tooltip and the
 * checked state apply to the check box inside.
 */
public class OptionCheckBox extends JPanel {

    private final JCheckBox checkBox;

    public OptionCheckBox(String text, String tip, boolean checked) {
        super(new BorderLayout());
        setOpaque(false);
        checkBox = new JCheckBox(text, checked);
        checkBox.setOpaque(false);
        checkBox.setToolTipText(tip);
        add(checkBox, BorderLayout.CENTER);
    }

    public OptionCheckBox(String text, char mnemonic, String tip) {
        this(text, mnemonic, tip, false);
    }

    public OptionCheckBox(String text, char mnemonic, String tip, boolean checked) {
        this(text, tip, checked);
        checkBox.setMnemonic(mnemonic);
    }

    public boolean isChecked() {
        return checkBox.isSelected();
    }

    public void setChecked(boolean checked) {
        checkBox.setSelected(checked);
    }

    /**
     * The listener hears each click that checks or unchecks the box.
     */
    public void addCheckListener(ActionListener listener) {
        checkBox.addActionListener(listener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        checkBox.setEnabled(enabled);
    }

    @Override
    public void setToolTipText(String text) {
        checkBox.setToolTipText(text);
    }
}
