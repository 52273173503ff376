package com.jidesoft.combobox;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * Stand-in for JIDE's commercial DateComboBox (not on any registry): a field for a date, which may
 * be empty (null), shown in the default locale's format, with the time when time is displayed. A
 * typed date is taken on Enter or when the field loses focus; the arrow drops down a spinner to
 * pick a date, with buttons to set it or clear it.
 */
public class DateComboBox extends JPanel {

    private final JTextField field = new JTextField(12);
    private Date date;
    private boolean timeDisplayed;

    public DateComboBox() {
        super(new BorderLayout());
        BasicArrowButton button = new BasicArrowButton(BasicArrowButton.SOUTH);
        button.setFocusable(false);
        button.addActionListener(e -> showPopup());
        add(field, BorderLayout.CENTER);
        add(button, BorderLayout.EAST);
        field.addActionListener(e -> takeText());
        field.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                takeText();
            }
        });
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        Date old = this.date;
        this.date = date;
        field.setText(date == null ? "" : getFormat().format(date));
        firePropertyChange("date", old, date);
    }

    public boolean isTimeDisplayed() {
        return timeDisplayed;
    }

    public void setTimeDisplayed(boolean timeDisplayed) {
        this.timeDisplayed = timeDisplayed;
        setDate(date);
    }

    private DateFormat getFormat() {
        return timeDisplayed ? DateFormat.getDateTimeInstance() : DateFormat.getDateInstance();
    }

    /** Empty text clears the date; text that is no date puts the date back in the field. */
    private void takeText() {
        String text = field.getText().trim();
        if (text.isEmpty()) {
            setDate(null);
        } else {
            try {
                setDate(getFormat().parse(text));
            } catch (ParseException e) {
                setDate(date);
            }
        }
    }

    private void showPopup() {
        final JPopupMenu popup = new JPopupMenu();
        final JSpinner spinner = new JSpinner(new SpinnerDateModel());
        spinner.setEditor(new JSpinner.DateEditor(spinner, timeDisplayed ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd"));
        spinner.setValue(date != null ? date : new Date());
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> {
            setDate((Date) spinner.getValue());
            popup.setVisible(false);
        });
        JButton none = new JButton("None");
        none.addActionListener(e -> {
            setDate(null);
            popup.setVisible(false);
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(none);
        buttons.add(ok);
        popup.setLayout(new BorderLayout());
        popup.add(spinner, BorderLayout.CENTER);
        popup.add(buttons, BorderLayout.SOUTH);
        popup.show(this, 0, getHeight());
    }

    @Override
    public void requestFocus() {
        field.requestFocus();
    }

    @Override
    public boolean requestFocusInWindow() {
        return field.requestFocusInWindow();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        field.setEnabled(enabled);
    }
}
