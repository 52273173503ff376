package com.jidesoft.status;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Stand-in for JIDE's commercial LabelStatusBarItem (not on any registry): a status bar item that
 * shows a line of text.
 */
public class LabelStatusBarItem extends JPanel {

    private final JLabel label = new JLabel(" ");

    public LabelStatusBarItem() {
        super(new BorderLayout());
        add(label, BorderLayout.CENTER);
    }

    public String getText() {
        return label.getText();
    }

    public void setText(String text) {
        label.setText(text);
    }
}
