/*
 * Intelli-hints for a text field put the error from validateValue in red at the top of the hint
 * panel, and updateHints reports hints only while there is an error. Subclasses supply
 * validateValue. install attaches a validator that accepts whole numbers.
 */
package com.alravia.dbs.diagram.util.swing;

import com.jidesoft.hints.AbstractListIntelliHints;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public abstract class ValidatingHints extends AbstractListIntelliHints {

    protected JLabel hintLabel;

    /**
     * Constructs an instance with a text component.
     *
     * @param comp the text component
     */
    public ValidatingHints(JTextField comp)
    {
        super(comp);
    }

    public abstract String validateValue(String userText);

    public JComponent createHintsComponent() {
        // Relies on the superclass returning a JPanel that accepts BorderLayout positions.
        JPanel panel = (JPanel) super.createHintsComponent();

        panel.setBackground(new Color(254, 254, 216));
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        hintLabel = new JLabel();
        hintLabel.setForeground(Color.RED);
        panel.add(hintLabel, BorderLayout.PAGE_START);

        return panel;
    }

    public boolean updateHints(Object context) {
        // String.valueOf turns a null context into the text "null"; a null result from
        // validateValue means the value is valid and clears the label.
        String errorText = validateValue(String.valueOf(context));
        hintLabel.setText(errorText);
        return errorText != null;
    }

    public static void install(JTextField compTextField){
        // The new instance is not stored anywhere, so creating it is the only step install takes.
        new ValidatingHints(compTextField) {
            @Override
            public String validateValue(String userText) {
                try {
                    // Empty text fails parseInt and shows "Invalid number ", while "42" returns
                    // null.
                    if ( userText!=null ) Integer.parseInt(userText);
                } catch (NumberFormatException nfex) {
                    return "Invalid number " + userText;
                }
                return null;
            }
        };
    }

}
