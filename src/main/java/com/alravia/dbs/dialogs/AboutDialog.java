/*
 * Builds the modal "About DbSchema" dialog. Its content is a message template whose {license},
 * {build}, {java.version} and {java.vendor} placeholders are filled in, shown as HTML beside the
 * logo, with a single OK button that is also the default action.
 */
package com.alravia.dbs.dialogs;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.alravia.dbs.Dbs;
import com.alravia.dbs.diagram.util.swing.SwingUtils;
import com.alravia.dbs.project.xml.ProjectMessages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AboutDialog extends StandardDialog {

    public static final ImageIcon logoIcon = SwingUtils.loadIcon("logo.png");

    public AboutDialog(Frame parent) {
        // The dialog is modal, so setVisible(true) at the end of this constructor blocks the
        // caller until the dialog is closed.
        super(parent, "About DbSchema", true);
        setResizable(false);
        // pack runs before setLocationRelativeTo so the dialog already has its final size when it
        // is centred; a null argument centres it on the screen.
        pack();
        setDefaultLookAndFeelDecorated(false);
        setLocationRelativeTo(null);
        setVisible(true);
    }

    @Override
    public JComponent createBannerPanel() {
        // Returning null leaves the dialog without a banner area.
        return null;
    }

    @Override
    public JComponent createContentPanel() {
        // Each placeholder is replaced textually. For example, {build} becomes "DbSchema version
        // <spec> build <n>". If the package manifest has no specification version,
        // getSpecificationVersion returns null and the text reads "version null".
        String info = ProjectMessages.getMessage(49).replace("{license}", SwingUtils.registrationText()).
                replace("{build}", "DbSchema version " + Dbs.class.getPackage().getSpecificationVersion() + " build " + Dbs.buildNumber).
                replace("{java.version}", System.getProperty("java.version")).replace("{java.vendor}", System.getProperty("java.vendor"));

        JEditorPane editorPane = new JEditorPane("text/html", info);
        editorPane.setEditable(false);
        // Link clicks in the HTML go to AboutLinkListener, which is given this dialog.
        editorPane.addHyperlinkListener(new AboutLinkListener(this));
        // A non-opaque editor lets the white panel background show behind the text.
        editorPane.setOpaque(false);
        JPanel panel = new JPanel(new BorderLayout(10, 10));
        panel.setBackground(Color.WHITE);
        editorPane.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        JLabel logoLabel = new JLabel(logoIcon);
        logoLabel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        panel.add(logoLabel, BorderLayout.WEST);
        panel.add(editorPane, BorderLayout.CENTER);
        return panel;
    }

    @Override
    public ButtonPanel createButtonPanel() {
        ButtonPanel buttonPanel = new ButtonPanel();
        JButton closeButton = new JButton();
        closeButton.setName("OK");
        buttonPanel.addButton(closeButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        // The action is set after the button is added. Its label comes from the look-and-feel's
        // OptionPane.okButtonText default.
        closeButton.setAction(new AboutOkAction(this, UIDefaultsLookup.getString("OptionPane.okButtonText")));
        setDefaultAction(closeButton.getAction());
        // Making this the root pane's default button lets Enter trigger it.
        getRootPane().setDefaultButton(closeButton);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        buttonPanel.setSizeConstraint(ButtonPanel.NO_LESS_THAN);
        return buttonPanel;
    }
}
