/*
 * Modal dialog that collects a registration name and key and stores both in
 * UsageLimiter.objectPrefs under keys taken from ProjectMessages. It then checks
 * SwingUtils.trialDaysLeft to decide between a success message and an error. Buttons are bound to
 * the @Action methods through the workspace's application action map. purchase opens a browser on
 * a URI from ProjectMessages, and clearRegistration deletes the stored entries.
 */
package com.alravia.dbs.dialogs;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.StandardDialog;
import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.diagram.util.swing.PaddedTableLayout;
import com.alravia.dbs.diagram.util.swing.SwingBorders;
import com.alravia.dbs.diagram.util.swing.SwingUtils;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.project.xml.ProjectMessages;
import com.alravia.dbs.project.xml.UsageLimiter;
import com.alravia.dbs.tips.ui.HtmlTipBanner;

import java.awt.Desktop;
import java.net.URI;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jdesktop.application.Action;

public class RegistrationDialog extends StandardDialog {

    private final Workspace workspace;

    private JTextField nameField = new JTextField(), keyField = new JTextField();

    /**
     * workspace is assigned before pack because getAction reads it when the button panel is built;
     * the modal setVisible blocks until the dialog closes.
     */
    public RegistrationDialog(Workspace dbs) {
        super(dbs.getFrame(), ProjectMessages.getMessage(25), true);
        this.workspace = dbs;
        this.pack();
        this.setLocationRelativeTo(null);
        this.setVisible(true);
    }

    @Override
    public JComponent createBannerPanel() {
        return new HtmlTipBanner(ProjectMessages.getMessage(43), true);
    }

    @Override
    public JComponent createContentPanel() {
        // -2 stands for the preferred size of the cell
        JPanel contentPanel = new JPanel(new PaddedTableLayout(new double[][]{{-2d, 350d}, {-2d, -2d}}));
        contentPanel.setBorder(BorderFactory.createTitledBorder(ProjectMessages.getMessage(1)));
        contentPanel.add(new JLabel(ProjectMessages.getMessage(33)), "0,0,r,c");
        contentPanel.add(nameField, "1,0,f,c");
        contentPanel.add(new JLabel(ProjectMessages.getMessage(12)), "0,1,r,c");
        contentPanel.add(keyField, "1,1,f,c");
        contentPanel.setBorder(SwingBorders.titledBorderWithMargin(ProjectMessages.getMessage(52)));
        setInitFocusedComponent(nameField);
        return contentPanel;
    }

    @Override
    public ButtonPanel createButtonPanel() {
        ButtonPanel buttonPanel = new ButtonPanel();

        // Actions are looked up by method name from the map built from this class's @Action
        // methods.
        JButton okButton = new JButton(getAction("register"));
        JButton cancelButton = new JButton(getAction("cancel"));

        buttonPanel.addButton(new JButton(getAction("purchase")), ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonPanel.addButton(okButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonPanel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);

        // Sets the cancel action as the default cancel action, and the OK button as both the
        // default action and the root pane's default button, so Enter registers.
        setDefaultCancelAction(cancelButton.getAction());
        setDefaultAction(okButton.getAction());
        getRootPane().setDefaultButton(okButton);

        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        buttonPanel.setSizeConstraint(1);

        return buttonPanel;
    }

    @Action
    public void register() {
        String name = nameField.getText();
        if (name != null && name.length() != 0) {
            String key = keyField.getText();
            if (key != null) {
                name = name.trim();
                key = key.trim();
                UsageLimiter.objectPrefs.put(ProjectMessages.getMessage(31), name);
                UsageLimiter.objectPrefs.put(ProjectMessages.getMessage(21), key);

                // Only Integer.MAX_VALUE closes the dialog; any other value keeps it open and
                // shows the error text so the user can retry.
                if (SwingUtils.trialDaysLeft() == Integer.MAX_VALUE) {
                    dispose();
                    JOptionPane.showMessageDialog(this, ProjectMessages.getMessage(23), "Info", JOptionPane.INFORMATION_MESSAGE, null);
                } else {
                    JOptionPane.showMessageDialog(this, ProjectMessages.getMessage(8), "Error", JOptionPane.ERROR_MESSAGE);
                }
            } else {
                JOptionPane.showMessageDialog(this, ProjectMessages.getMessage(19), "Error", JOptionPane.ERROR_MESSAGE);
            }
        } else {
            JOptionPane.showMessageDialog(this, ProjectMessages.getMessage(11), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    @Action
    public void purchase() {
        try {
            // An unsupported desktop or a malformed URI throws here; the catch shows the exception
            // to the user and logs it.
            Desktop.getDesktop().browse(new URI(ProjectMessages.getMessage(61)));
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, ex, "Error", JOptionPane.ERROR_MESSAGE);
            Logger.logErrorThrowable(ex);
        }
    }

    @Action
    public void cancel() {
        // The result is set to cancelled before the dialog closes, so a caller that checks the
        // dialog result after the modal call sees RESULT_CANCELLED.
        setDialogResult(RESULT_CANCELLED);
        setVisible(false);
        dispose();
    }

    /**
     * Removes the same two preference keys that register writes.
     */
    public static void clearRegistration() {
        UsageLimiter.objectPrefs.remove(ProjectMessages.getMessage(31));
        UsageLimiter.objectPrefs.remove(ProjectMessages.getMessage(21));
    }

    public javax.swing.Action getAction(String name) {
        return workspace.getContext().getActionMap(this).get(name);
    }
}
