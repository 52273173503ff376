/*
 * Modal dialog that asks for a folder path through a label, a text field and a browse button whose
 * BrowseFolderAction fills that field. Each constructor shows the dialog, so it returns only after
 * OK or Cancel closes it; callers then read getPath() and the dialog result. The static create
 * method walks up the component tree to find the owning window and picks the matching constructor.
 */
package com.alravia.dbs.dialogs;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.alravia.dbs.diagram.util.swing.SwingUtils;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstants;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PathInputDialog extends StandardDialog {
    private final String label;
    /**
     * Package-private so BrowseFolderAction can write the chosen folder into it.
     */
    final JTextField textField = new JTextField();
    /**
     * The action gets this dialog during construction but only stores it until the button is
     * clicked.
     */
    protected final JButton browseButton = new JButton(new BrowseFolderAction(this, null, SwingUtils.loadIcon("open.png")));

    public PathInputDialog(Dialog owner, String title, String label, String pathDefaultValue) {
        super(owner, title, true);
        this.label = label;
        textField.setText(pathDefaultValue);
        setResizable(false);
        pack();
        setLocationRelativeTo(null);
        // The dialog is modal, so this blocks until the OK or Cancel action hides and disposes it.
        setVisible(true);
    }

    public PathInputDialog(Frame owner, String title, String label, String pathDefaultValue) {
        super(owner, title, true);
        this.label = label;
        textField.setText(pathDefaultValue);
        setResizable(false);
        pack();
        setLocationRelativeTo(null);
        setVisible(true);
    }


    public JComponent createBannerPanel() {
        // Returns null so no banner is added above the content.
        return null;
    }

    public JComponent createContentPanel() {
        // Columns are a 20px margin, the label, a 10px gap, a 140px text field, a 10px gap, the
        // button and a 20px margin; the single row sits between 20px margins. Constraints such as
        // "3,1,f,c" give column, row, then horizontal fill and vertical centering.
        JPanel result = new JPanel(new TableLayout(new double[][]{{20, TableLayoutConstants.FILL, 10, 140, 10, TableLayoutConstants.FILL, 20}, {20, TableLayoutConstants.FILL, 20}}));
        result.add(new JLabel(label), "1,1,l,c");
        result.add(textField, "3,1,f,c");
        result.add(browseButton, "5,1,c,c");
        return result;
    }

    public ButtonPanel createButtonPanel() {
        ButtonPanel buttonPanel = new ButtonPanel();
        JButton okButton = new JButton();
        JButton cancelButton = new JButton();
        okButton.setName("OK");
        buttonPanel.addButton(okButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        cancelButton.setName("CANCEL");
        buttonPanel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);

        okButton.setAction(new AbstractAction(UIDefaultsLookup.getString("OptionPane.okButtonText")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The result is set before hiding, so a caller checking it after the constructor
                // returns sees the affirmed value.
                setDialogResult(RESULT_AFFIRMED);
                setVisible(false);
                dispose();
            }
        });

        cancelButton.setAction(new AbstractAction(UIDefaultsLookup.getString("OptionPane.cancelButtonText")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                setDialogResult(RESULT_CANCELLED);
                setVisible(false);
                dispose();
            }
        });
        // Enter triggers OK through both the dialog's default action and the root pane's default
        // button.
        setDefaultAction(okButton.getAction());
        getRootPane().setDefaultButton(okButton);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        buttonPanel.setSizeConstraint(ButtonPanel.NO_LESS_THAN);
        return buttonPanel;
    }

    public String getPath() {
        return textField.getText();
    }

    public static PathInputDialog create(Component parent, String title, String label, String pathDefaultValue) {
        Dialog d = null;
        Frame f = null;
        Component parentComp = parent;
        // Climbs getParent() until a Frame or Dialog is found; the branch that sets f or d ends
        // the loop without advancing.
        while (d == null && f == null && parentComp != null) {
            if (parentComp instanceof Frame) {
                f = (Frame) parentComp;
            } else if (parentComp instanceof Dialog) {
                d = (Dialog) parentComp;
            } else {
                parentComp = parentComp.getParent();
            }
        }

        if (d != null) {
            return new PathInputDialog(d, title, label, pathDefaultValue);
        } else {
            // Also reached when no window ancestor exists, including a null parent; the Frame
            // constructor then gets a null owner.
            return new PathInputDialog(f, title, label, pathDefaultValue);
        }
    }
}
