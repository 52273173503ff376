/*
 * Asks for one line of text in a modal dialog, with a label above the field, and returns it
 * through getText(). The constructor stores the workspace, label, dialect and initial text before
 * pack(), which builds the content panel that reads them. It then shows the dialog and blocks
 * until it closes. When the workspace's auto letter case flag is on, a CaseFilter for the
 * dialect's letter case is installed on the field.
 */
package com.alravia.dbs.layout.ui.editors;

import com.jidesoft.dialog.ButtonNames;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.alravia.dbs.diagram.util.swing.PaddedTableLayout;
import com.alravia.dbs.diagram.util.swing.casefilter.CaseFilter;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.rdbms.DatabaseDialect;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class TextInputDialog extends StandardDialog {

    private final Workspace workspace;
    private final String label;
    private final DatabaseDialect dialect;
    /**
     * Holds the initial text until OK replaces it with the field's text or Cancel sets it to null.
     */
    String text;
    final JTextField textField = new JTextField();

    /**
     * The initial text must not be null, because its length is used to place the caret. The dialog
     * dialect must also not be null when auto letter case is on.
     */
    public TextInputDialog(Workspace workspace, String title, String label, DatabaseDialect dialect, String initialText) {
        super(workspace.getFrame(), title, true);
        this.workspace = workspace;
        text = initialText;
        this.label = label;
        this.dialect = dialect;

        pack();

        // A null parent centers the dialog on the screen rather than over the workspace frame.
        setLocationRelativeTo(null);
        setVisible(true);

    }

    @Override
    public JComponent createBannerPanel() {
        return null;
    }

    public JComponent createContentPanel() {
        // Twenty-five columns set the field's preferred width.
        textField.setColumns(25);
        final JPanel panel = new JPanel(new PaddedTableLayout(new double[][]{{-1.0}, {-1.0, -2.0}}));

        panel.add(new JLabel(label), "0,0,c,c");

        // The flag is read each time the panel is built, and the dialect is used only here.
        if (workspace.isFlagAutoLetterCases()) {
            CaseFilter.install(textField, dialect.getLetterCase());
        }

        panel.add(textField, "0,1,f,c");

        panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

        textField.setText(text);
        textField.requestFocus();
        // The caret goes to the end so typing continues the initial text; "ORDERS" puts it at 6.
        textField.setCaretPosition(text.length());

        setInitFocusedComponent(textField);


        return panel;
    }


    public ButtonPanel createButtonPanel() {
        final ButtonPanel buttonPanel = new ButtonPanel();

        final JButton okButton = new JButton();
        okButton.setName(ButtonNames.OK);

        final JButton cancelButton = new JButton();
        cancelButton.setName(ButtonNames.CANCEL);


        buttonPanel.addButton(okButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonPanel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);

        okButton.setAction(new AbstractAction(UIDefaultsLookup.getString("OptionPane.okButtonText")) {

            public void actionPerformed(ActionEvent e) {
                // OK keeps the field's text even when it is empty.
                text = textField.getText();
                setDialogResult(RESULT_AFFIRMED);
                dispose();
            }
        });

        cancelButton.setAction(new AbstractAction(UIDefaultsLookup.getString("OptionPane.cancelButtonText")) {

            public void actionPerformed(ActionEvent e) {
                // Null is how callers tell a cancel from an empty entry.
                text = null;
                setDialogResult(RESULT_CANCELLED);
                setVisible(false);
                dispose();
            }
        });


        // set the button which the Cancel action applies to if the action is not on the button
        setDefaultCancelAction(cancelButton.getAction());
// set the button which the OK action applies to if the action is not on the button
        this.setDefaultAction(okButton.getAction());

        // Pressing Enter in the field triggers OK.
        getRootPane().setDefaultButton(okButton);

        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        buttonPanel.setSizeConstraint(ButtonPanel.NO_LESS_THAN);
        return buttonPanel;
    }

    /**
     * Read after the constructor returns: the entered text after OK, null after Cancel.
     */
    public String getText() {
        return text;
    }

}
