/*
 * Shows a light grey hint in a text area until the user types or code calls setText, then shows
 * the text in black; getText returns null while only the hint is shown.
 */
package com.alravia.dbs.diagram.util.swing;

import java.awt.Color;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextArea;

public class HintTextArea extends JTextArea {

    boolean userEdited = false;

    public HintTextArea(String hint) {
        super.setText(hint);
        setForeground(Color.LIGHT_GRAY);
        addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent e) {
                if (!userEdited) {
                    // Only the first typed key clears the hint, and it goes through super.setText
                    // so the hint text is never returned by getText.
                    HintTextArea.super.setText("");
                }
                userEdited = true;
                setForeground(Color.BLACK);
            }
        });
    }

    public void setText(String txt) {
        userEdited = true;
        super.setText(txt);
        setForeground(Color.BLACK);
    }

    public String getText() {
        if (userEdited) {
            return super.getText();
        } else {
            return null;
        }
    }
}
