/*
 * Shows a modal editor for a callout's text and placement, built around one CommentEditPanel. The
 * constructor creates that panel before pack(), because pack() assembles the dialog from the
 * create...Panel methods, which read it; setVisible(true) then blocks until the dialog closes. OK
 * runs the inherited submit(), and Cancel and closeDialog() only dispose. execute() hands the
 * edited object to CommentEditPanel.saveComment, which writes the text and the callout placement.
 */
package com.alravia.dbs.layout.ui.editors;

import com.jidesoft.dialog.ButtonNames;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.ButtonResources;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.alravia.dbs.preferences.HelpTopic;
import com.alravia.dbs.diagram.model.Callout;
import com.alravia.dbs.diagram.model.ColumnProvider;
import com.alravia.dbs.diagram.model.EditorDialog;
import com.alravia.dbs.diagram.util.common.TextUtils;
import com.alravia.dbs.diagram.util.swing.PaddedTableLayout;
import com.alravia.dbs.diagram.util.swing.SwingBorders;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.rdbms.sync.ui.SyncDialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class CalloutEditDialog extends SyncDialog implements EditorDialog {

    private final ColumnProvider callout;
    private final CommentEditPanel editor;

    public CalloutEditDialog(Workspace workspace, ColumnProvider callout) {
        // A null object means a new callout and gives the title "New Callout"; any other object is
        // being edited.
        super(workspace, callout == null ? "New Callout" : "Edit Callout", true);

        this.callout = callout;

        // The third argument makes the placement toggles default to SV when the object has no
        // callout yet but a diagram pane is open.
        editor = new CommentEditPanel(workspace, callout, true);
        editor.scrollPane.setPreferredSize(new Dimension(600, 300));

        // The title suffix comes from the object. For a Callout it is its target's type name and
        // name, so a target with type name X and name Y gives "Edit Callout on X Y". A Callout
        // without a target adds nothing, and any other object adds its own name.
        String layoutObjectTxt = null;
        if (callout instanceof Callout ) {
            Callout vCallout = (Callout)callout;
            if ( vCallout.target != null ){
                layoutObjectTxt = vCallout.target.getTypeName() + " " + vCallout.target.getName();
            }
        } else if (callout != null) {
            layoutObjectTxt = callout.getName();
        }
        if (layoutObjectTxt != null) {
            setTitle(getTitle() + " on " + layoutObjectTxt);
        }

        // pack() must follow the assignment of editor, because the content panel it builds places
        // editor and its text area.
        pack();
        setLocationRelativeTo(workspace.getFrame());
        // The dialog is modal, so this call returns only after OK or Cancel has disposed it.
        setVisible(true);
    }

    @Override
    public JComponent createBannerPanel() {
        return null;
    }


    public JComponent createContentPanel() {
                this.setForeground(Color.BLACK);

        final JPanel panel = new JPanel(new PaddedTableLayout(new double[][]{{-1.0}, {-1.0}}));
        panel.add(editor, "0, 0, f, f");
        panel.setBorder(SwingBorders.titledBorderWithMargin("Callout text"));

        // Focus starts in the text area so the user can type at once.
        setInitFocusedComponent(editor.textArea);

        return panel;
    }

    public ButtonPanel createButtonPanel() {
        final ButtonPanel buttonPanel = new ButtonPanel();

        final JButton helpButton = new JButton();
        helpButton.setName(ButtonNames.HELP);

        final JButton okButton = new JButton();
        okButton.setName(ButtonNames.OK);

        final JButton cancelButton = new JButton();
        cancelButton.setName(ButtonNames.CANCEL);

        buttonPanel.addButton(okButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonPanel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);
        buttonPanel.addButton(helpButton, ButtonPanel.HELP_BUTTON);

        okButton.setAction(new AbstractAction(UIDefaultsLookup.getString("OptionPane.okButtonText")) {

            public void actionPerformed(ActionEvent e) {
                // submit() is inherited. It calls checkInput and then execute.
                submit();
            }
        });

        cancelButton.setAction(new AbstractAction(UIDefaultsLookup.getString("OptionPane.cancelButtonText")) {

            public void actionPerformed(ActionEvent e) {
                setDialogResult(RESULT_CANCELLED);
                setVisible(false);
                dispose();
            }
        });

        ResourceBundle resourceBundle = ButtonResources.getResourceBundle(Locale.getDefault());

        helpButton.setAction(new AbstractAction(resourceBundle.getString("Button.help")) {

            public void actionPerformed(ActionEvent e) {
                HelpTopic.layoutComment.show(CalloutEditDialog.this);
            }
        });

        // The mnemonic is the first character of the localized help mnemonic string.
        helpButton.setMnemonic(resourceBundle.getString("Button.help.mnemonic").charAt(0));

        // set the button which the Cancel action applies to if the action is not on the button
        setDefaultCancelAction(cancelButton.getAction());
// set the button which the OK action applies to if the action is not on the button
        this.setDefaultAction(okButton.getAction());

        // Pressing Enter in the dialog triggers OK.
        getRootPane().setDefaultButton(okButton);

        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        buttonPanel.setSizeConstraint(ButtonPanel.NO_LESS_THAN);
        return buttonPanel;
    }

    @Override
    public boolean checkInput() {
        // Text that TextUtils.isBlank rejects is refused before anything is saved.
        if (TextUtils.isBlank(editor.getText())) {
            JOptionPane.showMessageDialog(this, "Please set the comment text.", "Error", JOptionPane.ERROR_MESSAGE);
            editor.textArea.requestFocus();
            // Returning false reports invalid input to submit(). By then the error box has been
            // shown and focus is back in the text area for correction.
            return false;
        }
        return true;
    }

    @Override
    public void  execute() {
        // When the no-callout toggle is chosen, the panel only marks an existing callout modified.
        // Otherwise it writes the text and alignment to the callout, creating one if needed, and
        // refreshes the diagram.
        editor.saveComment(callout);
    }

    @Override
    public ColumnProvider getItem() {
        // Returns the object passed to the constructor, which is null for a new callout.
        return callout;
    }

    public void closeDialog() {
        dispose();
    }
}
