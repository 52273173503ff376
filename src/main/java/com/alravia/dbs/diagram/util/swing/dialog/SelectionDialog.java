/*
 * Shows a modal dialog with a message, a combo box of items and New, Ok and Cancel buttons, and
 * returns a code for the choice. The result passes through the static selectedIndex: it is preset
 * to -1, each button handler overwrites it and disposes the dialog, and it is read after
 * setVisible(true) returns. Ok gives the selected combo index (-1 if nothing is selected), Cancel
 * or closing gives -1, and New gives -2.
 */
package com.alravia.dbs.diagram.util.swing.dialog;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SelectionDialog extends JDialog {
    public static final long serialVersionUID = 15875857L;
    /**
     * Shared by all calls; carries the result from a button handler to the return of
     * showSelectionDialog.
     */
    static int selectedIndex;

    public static int showSelectionDialog(Dialog parent, String message, Object[] items, String newButtonText, boolean enableNewButton) {
        final JDialog selectionDialog = new JDialog(parent, "Selection dialog", true);

        // One 250-pixel column between 20-pixel margins; rows are the label (15), the combo (20)
        // and the buttons (40), each after a 10-pixel gap.
        JPanel contentPanel = new JPanel(new TableLayout(
            new double[][] {
            {20, 250, 20},
            {10, 15, 10, 20, 10, 40}
            }
        ));

        final JComboBox comboBox = new JComboBox(items);

        JButton okButton = new JButton("Ok");
        JButton cancelButton = new JButton("Cancel");
        JButton newButton = new JButton("New");

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 3));
        buttonPanel.add(newButton);
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selectedIndex = comboBox.getSelectedIndex();
                selectionDialog.dispose();
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selectedIndex = -1;
                selectionDialog.dispose();
            }
        });

        // Label and enabled state come from the caller; while the button is disabled, -2 cannot be
        // returned.
        newButton.setText(newButtonText);
        newButton.setEnabled(enableNewButton);
        newButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selectedIndex = -2;
                selectionDialog.dispose();
            }
        });

        // Constraints are column, row, horizontal and vertical alignment: label left, combo
        // filling the width, buttons right, all vertically centered.
        contentPanel.add(new JLabel(message), "1,1,l,c");
        contentPanel.add(comboBox, "1,3,f,c");
        contentPanel.add(buttonPanel, "1,5,r,c");

        selectionDialog.getContentPane().add(contentPanel, BorderLayout.CENTER);
        selectionDialog.pack();
        selectionDialog.setLocationRelativeTo(parent);
        selectionDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // closing the window without a button counts as cancel
        selectedIndex = -1;
        // Blocks because the dialog is modal, until a button handler or the window close disposes
        // it.
        selectionDialog.setVisible(true);

        return selectedIndex;
    }
}
