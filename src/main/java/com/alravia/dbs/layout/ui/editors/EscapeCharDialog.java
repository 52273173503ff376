/*
 * Modal dialog that adds or edits one entry in a dialect's escape map, which pairs a character
 * with the string that replaces it when data is exported to a file. Given an existing character,
 * it shows that character and its current replacement. OK runs save(), which reads the character
 * either as a numeric code or as the first typed character and hands the pair to the dialect. The
 * dialog closes only if save() succeeds.
 */
package com.alravia.dbs.layout.ui.editors;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.alravia.dbs.diagram.util.swing.PaddedTableLayout;
import com.alravia.dbs.diagram.util.swing.SwingBorders;
import com.alravia.dbs.diagram.util.swing.titled.TipLabel;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.rdbms.DatabaseDialect;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class EscapeCharDialog extends StandardDialog {
    private final DatabaseDialect settings;
    /**
     * Null when a new entry is being added; otherwise the character whose replacement is shown for
     * editing.
     */
    private final Character escapeChar;

    private final JTextField charField = new JTextField();
    private final JTextField replacementField = new JTextField();

    public EscapeCharDialog(Workspace workspace, DatabaseDialect settings) {
        this(workspace, settings, null);
    }

    public EscapeCharDialog(Workspace workspace, DatabaseDialect settings, Character escapeChar) {
        super(workspace.getFrame(), "Escape character", true);
        this.settings = settings;
        // Both fields are set before the dialog is packed and shown, because createContentPanel
        // reads them.
        this.escapeChar = escapeChar;
        pack();
        setLocationRelativeTo(null);
        // The dialog was created modal, so the constructor returns only after it closes.
        setVisible(true);
    }


    public JComponent createBannerPanel() {
        return null;
    }

    public JComponent createContentPanel() {
        setForeground(Color.BLACK);
        javax.swing.JPanel contentPane = new javax.swing.JPanel(new PaddedTableLayout(
                new double[][]{
                        {-2.0, 250.0},                      // Columns
                        {-2.0, -2.0} // Rows
                }));
        contentPane.setBorder(SwingBorders.titledBorderWithMargin("Definition"));

        contentPane.add(new TipLabel("Character to escape ( character or ascii code )", "<html>Enter the character to escape or the corresponding ascii code"), "0,0,r,c");
        contentPane.add(new TipLabel("Escaped string", "<html>The replacement which will be used during export of database data to file"), "0,1,r,c");
        if (escapeChar != null) {
            // Printable characters in the open range 34 to 125, except digits, are shown as themselves;
            // all other characters, including digits, the space, '!' and '~', are shown as a decimal
            // code, for example a tab shows as 9.
            if (escapeChar > 33 && escapeChar < 126 && (escapeChar < '0' || escapeChar > '9')) {
                charField.setText("" + escapeChar);
            } else {
                charField.setText("" + ((int) escapeChar));
            }
            // Shows the replacement currently mapped to the character; a character with no mapping
            // gives null, which leaves the field empty.
            replacementField.setText(settings.getEscapeChars().get(escapeChar));
        }
        contentPane.add(charField, "1,0,f,f");
        contentPane.add(replacementField, "1,1,f,f");
        setInitFocusedComponent(charField);
        return contentPane;
    }


    public ButtonPanel createButtonPanel() {
        ButtonPanel buttonPanel = new ButtonPanel();
        JButton okButton = new JButton();
        JButton cancelButton = new JButton();

        okButton.setName("OK");
        cancelButton.setName("CANCEL");

        buttonPanel.addButton(okButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonPanel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);

        okButton.setAction(new AbstractAction(UIDefaultsLookup.getString("OptionPane.okButtonText")) {
            public void actionPerformed(ActionEvent actionEvent) {
                // The dialog closes only if save() accepts the input.
                if (save()) {
                    dispose();
                }
            }
        });
        cancelButton.setAction(new AbstractAction(UIDefaultsLookup.getString("OptionPane.cancelButtonText")) {
            public void actionPerformed(ActionEvent actionEvent) {
                // Cancel leaves the dialect's escape map untouched.
                setDialogResult(RESULT_CANCELLED);
                setVisible(false);
                dispose();
            }
        });
        // Escape triggers cancel and Enter triggers OK.
        setDefaultCancelAction(cancelButton.getAction());
        setDefaultAction(okButton.getAction());
        getRootPane().setDefaultButton(okButton);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        buttonPanel.setSizeConstraint(ButtonPanel.NO_LESS_THAN);
        return buttonPanel;
    }

    public boolean save() {
        String char2escape = charField.getText();
        // An empty character field is rejected and nothing is stored.
        if (char2escape == null || char2escape.length() == 0) {
            JOptionPane.showMessageDialog(this, "Please set the escaped character");
            charField.requestFocus();
            return false;
        }
        // save it as ascii code or char
        try {
            // Text that parses as an integer is a character code, so "9" stores a tab. The int is
            // narrowed to char, so 65601 becomes 65. This is why digits are displayed as codes:
            // the digit '5' shows as "53", which reads back here as '5'.
            int code = Integer.parseInt(char2escape);
            settings.putEscapeCharacter((char) code, replacementField.getText());
        } catch (NumberFormatException e) {
            // Non-numeric text uses only its first character, so "ab" stores 'a' and ignores the
            // rest.
            char c = char2escape.charAt(0);
            settings.putEscapeCharacter(c, replacementField.getText());
        }
        return true;
    }
}
