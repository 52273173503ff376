/*
 * A dialog for editing a query's alias. The content panel fills a single text field from the
 * query's current alias. The OK action writes the field's text back to the query, repaints the
 * workspace frame, releases workspace resources and disposes the dialog. Cancel disposes the
 * dialog without touching the query, and Help opens the query builder help topic. Enter and Escape
 * are bound to OK and Cancel.
 */
package com.alravia.dbs.query.ui;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.ButtonResources;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.alravia.dbs.diagram.model.ColumnProvider;
import com.alravia.dbs.diagram.model.Diagram;
import com.alravia.dbs.diagram.model.EditorDialog;
import com.alravia.dbs.preferences.HelpTopic;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.query.join.Query;
import com.alravia.dbs.rdbms.sync.ui.SyncDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Alias editor. Edits the alias of a query.
 */
public class AliasDialog extends SyncDialog implements EditorDialog
{
    /**
     * Shared by the content panel, which reads the alias, and the OK action, which writes it.
     */
    final Query query;
    /**
     * The only editable state; its text reaches the query only when OK is pressed.
     */
    final JTextField aliasField = new JTextField(20);

    /**
     * Packs, centres on the workspace frame and shows the dialog in one step, with the query's
     * name as the title.
     */
    public AliasDialog(Workspace workspace, Query query) {
        super(workspace, query.getName(), true);
        this.query = query;
        pack();
        setLocationRelativeTo(workspace.getFrame());
        setVisible(true);
    }

    @Override
    public JComponent createBannerPanel() {
        // Returning null leaves the dialog without a banner.
        return null;
    }

    /**
     * Does nothing; the alias is applied by the OK button's action instead.
     */
    @Override
    public void execute() {

    }

    @Override
    public JComponent createContentPanel() {
        // Prefilled with the current alias, so pressing OK without edits keeps the alias as it
        // was.
        aliasField.setText(query.getAlias());
        final JPanel tablePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // FlowLayout ignores the NORTH constraint, so the label just sits to the left of the
        // field.
        tablePanel.add(new JLabel("Alias"), BorderLayout.NORTH);
        tablePanel.add(new JScrollPane(aliasField));
        JPanel contentPane = new JPanel(new BorderLayout(10, 10));
        contentPane.add(tablePanel, BorderLayout.CENTER);
        // No bottom inset; the button panel's own border supplies the spacing below.
        contentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        // The alias field gets focus when the dialog opens, so typing starts there.
        setInitFocusedComponent(aliasField);
        return contentPane;
    }

    @Override
    public ButtonPanel createButtonPanel() {

        // create JIDE's ButtonPanel first.
        ButtonPanel buttonPanel = new ButtonPanel();

        // create the buttons; the button name is never displayed on the UI.
        final JButton okButton = new JButton();
        okButton.setName("OK");
        final JButton cancelButton = new JButton();
        cancelButton.setName("CANCEL");
        final JButton helpButton = new JButton();
        helpButton.setName("HELP");
        // add buttons to button panel.
        buttonPanel.addButton(okButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonPanel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);
        buttonPanel.addButton(helpButton, ButtonPanel.HELP_BUTTON);

        //noinspection SerializableInnerClassWithNonSerializableOuterClass
        okButton.setAction(new AbstractAction(UIDefaultsLookup.getString("OptionPane.okButtonText")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Swing's repaint only queues a paint request, so the frame repaints after the new
                // alias is set below.
                workspace.getFrame().repaint();
                query.setAlias(aliasField.getText());
                workspace.releaseResources();
                dispose();
            }
        });

        //noinspection SerializableInnerClassWithNonSerializableOuterClass
        cancelButton.setAction(
                new AbstractAction(UIDefaultsLookup.getString("OptionPane.cancelButtonText"))
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        // Records the cancelled result, then hides and disposes the dialog; the
                        // query is left unchanged.
                        setDialogResult(
                                RESULT_CANCELLED);
                        setVisible(
                                false);
                        dispose();
                    }
                });

        // Bundle for the default locale, supplying the help button's label and mnemonic.
        ResourceBundle res = ButtonResources.getResourceBundle(Locale.getDefault());

        //noinspection SerializableInnerClassWithNonSerializableOuterClass
        helpButton.setAction(new AbstractAction(res.getString("Button.help"))
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                HelpTopic.queryBuilder.show(AliasDialog.this);
            }
        });
        // Takes the first character of the mnemonic string; an empty string would throw
        // StringIndexOutOfBoundsException.
        helpButton.setMnemonic(res.getString("Button.help.mnemonic").charAt(0));

        // set default cancel action here. If user pressing ESC, the dialog will be cancelled.
        setDefaultCancelAction(cancelButton.getAction());
        // set default OK action here, triggered when the user presses Enter.
        setDefaultAction(okButton.getAction());

        // Pressing Enter in the dialog activates OK.
        getRootPane().setDefaultButton(okButton);

        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        buttonPanel.setSizeConstraint(ButtonPanel.NO_LESS_THAN);
        return buttonPanel;
    }

    /**
     * Exposes the edited query as a Diagram.
     */
    public Diagram getQuery() {
        return query;
    }

    @Override
    public boolean checkInput()
    {
        return false;
    }

    @Override
    public ColumnProvider getItem() {
        // The same query object serves as the dialog's ColumnProvider item.
        return getQuery();
    }


}
