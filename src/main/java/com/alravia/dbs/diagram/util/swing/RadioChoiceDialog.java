/*
 * A modal dialog offers one radio button per row of a string table, with an optional tip line
 * under each, and reports which row was chosen. The constructor fills contentPanel, and
 * createContentPanel only adds borders and returns it. The OK and Cancel actions record the dialog
 * result before closing, and selectedIndex reads that result together with the button states.
 * choose shows the dialog, which blocks until it closes, then returns the index or -1 on cancel.
 */
package com.alravia.dbs.diagram.util.swing;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.alravia.dbs.diagram.util.swing.titled.TipLabel;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class RadioChoiceDialog extends StandardDialog {

    /**
     * Holds one button per row of components, in the same order, so a position here is the value
     * selectedIndex returns.
     */
    public final JRadioButton[] radioButtons;

    private final JPanel contentPanel = new JPanel();
    private final String borderTitle;

    /**
     * In each row of components, element 0 is the button label, element 1 an optional tip and
     * element 2 a second TipLabel argument; at least one row is needed, since createContentPanel
     * focuses radioButtons[0].
     */
    public RadioChoiceDialog(Frame frame, String title, String borderTitle, String[][] components) {
        super(frame, title, true);
        this.borderTitle = borderTitle;

        // Each choice gets two table rows, an even one for the button and an odd one for its tip,
        // so 3 choices give 6 rows of preferred height.
        double[] rowSizes = new double[2*components.length];
        for (int i = 0; i < 2*components.length; i++) {
            rowSizes[i] = TableLayout.PREFERRED;
        }

        // Column 0 is 30 pixels wide and the button spans both columns, so a tip placed only in
        // column 1 sits indented under its label.
        double sizes[][] = {{30, TableLayout.FILL}, rowSizes};

        TableLayout layout = new TableLayout(sizes);
        layout.setVGap(10);
        contentPanel.setLayout(layout);
        radioButtons = new JRadioButton[components.length];
        ButtonGroup buttonGroup = new ButtonGroup();
        for (int i = 0; i < components.length; i++) {
            radioButtons[i] = new JRadioButton(components[i][0]);
            buttonGroup.add(radioButtons[i]);
            // The first choice is preselected, so pressing OK without clicking anything returns 0.
            if ( i == 0) radioButtons[i].setSelected(true);
            // Spans columns 0 to 1 on row 2i, aligned left and centred vertically; for example, i
            // = 1 gives row 2.
            contentPanel.add(radioButtons[i], " 0, " + (2*i) + ", 1, " + (2*i) + ", l, c");
            if ( components[i].length>1 ) {
                Component tipLabel;
                // A row with three elements gets a TipLabel and a row with two gets a plain
                // JLabel; a one-element row leaves its odd row empty.
                if (components[i].length>2) {
                    tipLabel = new TipLabel(components[i][1], components[i][2]);
                } else {
                    tipLabel = new JLabel( components[i][1] );
                }
                contentPanel.add(tipLabel, "1, " + (2*i + 1) + ", l, c");
            }
        }
        pack();
        setLocationRelativeTo(null);
    }

    public int selectedIndex(){

        // Once the dialog has been cancelled and hidden, the result is -1 whichever button is
        // still selected.
        if ( !isVisible() && getDialogResult() == RESULT_CANCELLED ){
            return -1;
        }

        for (int i = 0; i < radioButtons.length; i++) {
            if ( radioButtons[i].isSelected() ){
                return i;
            }
        }

        return -1;
    }

    /**
     * Returning null supplies no banner.
     */
    public JComponent createBannerPanel() {
        return null;
    }

    @Override
    public JComponent createContentPanel() {
        setForeground(Color.BLACK);
        // The focus goes to the first button, which fails if components was empty.
        setInitFocusedComponent(radioButtons[0]);
        // The border has three layers: a 15-pixel outer margin, then the titled border, then 10
        // pixels of inner padding.
        contentPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder
                (BorderFactory.createEmptyBorder(15, 15, 15, 15), BorderFactory.createTitledBorder(borderTitle)),
                BorderFactory.createEmptyBorder(10, 10, 10, 10)));
        return contentPanel;
    }

    @Override
    public ButtonPanel createButtonPanel() {
        ButtonPanel buttonPanel = new ButtonPanel();

        JButton okButton = new JButton();
        JButton cancelButton = new JButton();

        okButton.setName(OK);
        buttonPanel.addButton(okButton, ButtonPanel.AFFIRMATIVE_BUTTON);

        cancelButton.setName(CANCEL);
        buttonPanel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);

        // Each action sets the dialog result before it hides the dialog, so selectedIndex sees the
        // result as soon as setVisible returns in choose.
        okButton.setAction(new AbstractAction(UIDefaultsLookup.getString("OptionPane.okButtonText")) {
            public void actionPerformed(ActionEvent e) {
                setDialogResult(RESULT_AFFIRMED);
                setVisible(false);
                dispose();
            }
        });

        cancelButton.setAction(new AbstractAction(UIDefaultsLookup.getString("OptionPane.cancelButtonText")) {
            public void actionPerformed(ActionEvent e) {
                setDialogResult(RESULT_CANCELLED);
                setVisible(false);
                dispose();
            }
        });

        // Enter fires the same action as clicking OK.
        setDefaultAction(okButton.getAction());
        getRootPane().setDefaultButton(okButton);

        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        buttonPanel.setSizeConstraint(ButtonPanel.NO_LESS_THAN);

        return buttonPanel;
    }

    /**
     * Blocks until the modal dialog closes, then returns the selected row index, or -1 if the
     * dialog was cancelled.
     */
    public static int choose(Frame owner, String title, String borderTitle, String[][] items){
        RadioChoiceDialog dialog = new RadioChoiceDialog(owner, title, borderTitle, items);
        dialog.setVisible(true);
        return dialog.selectedIndex();
    }
}
