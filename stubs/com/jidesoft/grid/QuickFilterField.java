package com.jidesoft.grid;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Stand-in for JIDE's commercial QuickFilterField (not on any registry): a text field that shows
 * a hint while empty and, a moment after the text stops changing, hands the text to
 * {@link #applyFilter(String)}. Subclasses filter their content there, using {@link #matches}.
 */
public abstract class QuickFilterField extends JPanel {

    /**
     * Delay between the last key stroke and the filtering, in milliseconds.
     */
    private static final int FILTER_DELAY = 200;

    protected final JTextField _textField = new JTextField(12) {
        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            if (getText().isEmpty() && !hasFocus() && hintText != null) {
                Insets insets = getInsets();
                g.setColor(Color.GRAY);
                g.setFont(getFont());
                g.drawString(hintText, insets.left + 2, insets.top + g.getFontMetrics().getAscent());
            }
        }
    };

    private String hintText;
    private final Timer filterTimer = new Timer(FILTER_DELAY, e -> applyFilter(getText()));

    public QuickFilterField() {
        super(new BorderLayout());
        filterTimer.setRepeats(false);
        add(_textField, BorderLayout.CENTER);
        _textField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                filterTimer.restart();
            }

            public void removeUpdate(DocumentEvent e) {
                filterTimer.restart();
            }

            public void changedUpdate(DocumentEvent e) {
            }
        });
        _textField.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusGained(java.awt.event.FocusEvent e) {
                _textField.repaint();
            }

            @Override
            public void focusLost(java.awt.event.FocusEvent e) {
                _textField.repaint();
            }
        });
    }

    /**
     * Filters the content by the text; called a moment after each change of the text.
     */
    public abstract void applyFilter(String text);

    public String getText() {
        return _textField.getText();
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
        _textField.repaint();
    }

    /**
     * The text that elements are matched against: the field's text without surrounding blanks.
     */
    public String getSearchingText() {
        return getText().trim();
    }

    /**
     * True when the element's text contains the searching text, ignoring case; an empty searching
     * text matches everything and a null element nothing.
     */
    protected boolean matches(Object element, String searchingText) {
        if (searchingText == null || searchingText.isEmpty()) {
            return true;
        }
        return element != null && String.valueOf(element).toLowerCase().contains(searchingText.toLowerCase());
    }
}
