/*
 * Shows a borderless, non-modal "please wait" box with an animated icon and a message, centred on
 * an owner. Each constructor lays out and displays the box at once, and because it is non-modal
 * the caller carries on and must dispose it when the work ends. createFor finds the nearest
 * enclosing Frame or Dialog of a component to use as owner.
 */
package com.alravia.dbs.dialogs;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.swing.PartialLineBorder;
import com.alravia.dbs.diagram.util.swing.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PleaseWaitDialog extends StandardDialog {

    /**
     * Built in the field initializer, so it exists before layoutAndShow sets its text.
     */
    private final JLabel label = new JLabel(SwingUtils.loadIcon("wait_animated.gif"));

    public PleaseWaitDialog(Dialog owner, String message) {
        super(owner, "  Please wait...", false);
        layoutAndShow(owner, message);
    }

    public PleaseWaitDialog(Frame owner, String message) {
        super(owner, "  Please wait...", false);
        layoutAndShow(owner, message);
    }

    public PleaseWaitDialog(String message) {
        layoutAndShow(null, message);
    }

    private void layoutAndShow(Component centerOnComponent, String message) {
        // The html prefix lets the br tag put the message and the fixed "please wait..." on two
        // lines.
        label.setText("<html>" + message + "<br>please wait...");
        label.setIconTextGap(7);
        // Must come before pack(), since decoration cannot be changed once the window is
        // displayable.
        setUndecorated(true);
        setResizable(false);
        pack();
        setLocationRelativeTo(centerOnComponent);
        setVisible(true);
    }

    public void setMessage(String message) {
        label.setText("<html>" + message + "<br>please wait...");
        // Repacks so the box resizes to fit the new text.
        pack();
    }

    @Override
    public JComponent createBannerPanel() {
        return null;
    }

    @Override
    public JComponent createContentPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBackground(Color.WHITE);
        panel.setBorder(BorderFactory.createCompoundBorder(new PartialLineBorder(Color.gray, 1, true), BorderFactory.createEmptyBorder(20, 20, 20, 20)));
        panel.add(label);
        return panel;
    }

    @Override
    public ButtonPanel createButtonPanel() {
        return null;
    }

    public static PleaseWaitDialog createFor(final Component component, String message) {
        Dialog dParent = null;
        Frame fParent = null;
        Component c = component;
        // walk up to the nearest enclosing frame or dialog
        while ((dParent == null && fParent == null) && c != null) {
            if (c instanceof Frame) fParent = (Frame) c;
            else if (c instanceof Dialog) {
                dParent = (Dialog) c;
            } else {
                c = c.getParent();
            }
        }
        if (dParent != null)
            return new PleaseWaitDialog(dParent, message);
        else
            return new PleaseWaitDialog(fParent, message);
    }

}
