package com.alravia.dbs.dialogs;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Error messages shown to the user. A long message, such as a stack trace or a database error
 * with its statement, goes into a scrollable text area that can be selected and copied.
 */
public class ErrorDialogs {

    private static final int LONG_MESSAGE = 200;

    public static void showError(Component parent, String message) {
        showError(parent, "Error", message);
    }

    public static void showError(Component parent, String title, String message) {
        Object content = message;
        if (message != null && (message.length() > LONG_MESSAGE || message.split("\n").length > 8)) {
            JTextArea text = new JTextArea(message);
            text.setEditable(false);
            text.setLineWrap(true);
            text.setWrapStyleWord(true);
            text.setCaretPosition(0);
            JScrollPane scroll = new JScrollPane(text);
            scroll.setPreferredSize(new Dimension(550, 250));
            content = scroll;
        }
        JOptionPane.showMessageDialog(parent, content, title, JOptionPane.ERROR_MESSAGE);
    }
}
