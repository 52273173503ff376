/*
 * Modal dialog that creates or edits a database sequence, held as a Routine of a schema. The two
 * short constructors both feed the three-argument one, which records whether a sequence was given
 * and then packs and shows the dialog. The content panel fills the fields from the sequence or
 * from defaults. The OK button calls submit(); checkInput validates the fields, and execute builds
 * the altered routine and hands the old and new versions to addDiff.
 */
package com.alravia.dbs.layout.ui.editors;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.ButtonResources;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.diagram.model.ColumnProvider;
import com.alravia.dbs.diagram.model.Diagram;
import com.alravia.dbs.diagram.model.EditorDialog;
import com.alravia.dbs.diagram.util.swing.PaddedTableLayout;
import com.alravia.dbs.diagram.util.swing.ValidatingHints;
import com.alravia.dbs.diagram.util.swing.casefilter.CaseFilter;
import com.alravia.dbs.diagram.util.swing.titled.TipLabel;
import com.alravia.dbs.diagram.util.common.TextUtils;
import com.alravia.dbs.layout.model.Routine;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.preferences.HelpTopic;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.rdbms.sync.ui.AbstractSyncDiff;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class SequenceDialog extends AbstractSyncDiff implements EditorDialog {

    private final Schema schema;
    /**
     * The routine the dialog was opened with, or null when creating one; execute passes it to
     * addDiff as the old version.
     */
    private Routine sequence;
    /**
     * Fixed at construction, and true exactly when no existing sequence was passed.
     */
    private final boolean newSequence;

    private final JTextField nameField = new JTextField();
    private final JTextField startField = new JTextField();

    // -2.0 = preferred size, -1.0 = fill
    private final JPanel namePanel = new JPanel(new PaddedTableLayout(new double[][]{{-2.0, -1.0}, {-2.0, -1.0}}));
    private final JPanel startPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 3));
    private final JTextArea descriptionArea = new JTextArea();
    private final JScrollPane descriptionScroll = new JScrollPane(descriptionArea);

    private final TipLabel nameHint = new TipLabel("Name", "<html>Some databases uses by default lower or upper letter cases. Mixed cases can are forced using commas.<br>Using commas will make SQLs difficult to edit and read. To avoid this we convert new names to database preferred cases.<br>Automatic letter conversion can be disabled from the application Edit menu.");

    public SequenceDialog(Workspace workspace, Schema schema) {
        this(workspace, schema, null);
    }

    public SequenceDialog(Workspace workspace, Routine sequence) {
        this(workspace, sequence.getSchema(), sequence);
    }

    public SequenceDialog(Workspace workspace, Schema schema, Routine existingSequence) {
        super(workspace, existingSequence == null ? "New Sequence" : "Edit sequence", true);
        this.schema = schema;
        sequence = existingSequence;
        newSequence = existingSequence == null;
        pack();
        setLocationRelativeTo(workspace.getFrame());
        // Because the dialog is modal, this call blocks, so the constructor returns only after the
        // dialog closes.
        setVisible(true);
    }

    @Override
    public JComponent createBannerPanel() {
        return null;
    }

    public JComponent createContentPanel() {
        setForeground(Color.BLACK);
        startField.setColumns(10);

        namePanel.add(nameHint, "0, 0, r, c");
        namePanel.add(nameField, "1, 0, f, c");
        namePanel.add(new JLabel("Description"), "0, 1, r, c");
        namePanel.add(descriptionScroll, "1, 1, f, f");
        descriptionScroll.setPreferredSize(new Dimension(300,150));

        startPanel.setBorder(BorderFactory.createTitledBorder("Properties"));
        startPanel.add(new JLabel("Start with  "));
        startPanel.add(startField);

        if (sequence != null) {
            nameField.setText(sequence.getDisplayName());
            // In the edit branch the name is set before the case filter is installed, while in the
            // new branch the filter is installed first; both branches use the dialect's letter
            // case.
            if (workspace.isFlagAutoLetterCases()) CaseFilter.install(nameField, schema.project.getDbType().getLetterCase());
            startField.setText(sequence.getValue() + "");
            descriptionArea.setText(sequence.getDescription());
        } else {
            if (workspace.isFlagAutoLetterCases()) CaseFilter.install(nameField, schema.project.getDbType().getLetterCase());
            // A new sequence starts at 1 unless the user changes it.
            startField.setText("1");
            // The dialect puts the prefix in its letter case and the schema then makes the name
            // unique.
            nameField.setText(schema.uniqueSequenceName(schema.project.getDbType().toIdentifierCase("Seq_")));
            // The generated name is preselected and focused, so typing replaces it.
            nameField.selectAll();
            setInitFocusedComponent(nameField);
        }

        ValidatingHints.install(startField);

        JPanel main = new JPanel(new BorderLayout(10, 10));
        main.add(namePanel, BorderLayout.NORTH);
        main.add(startPanel, BorderLayout.CENTER);
        main.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        return main;
    }

    public ButtonPanel createButtonPanel() {
        ButtonPanel buttonPanel = new ButtonPanel();
        final JButton okBtn = new JButton();
        final JButton cancelBtn = new JButton();
        final JButton helpBtn = new JButton();

        okBtn.setName("OK");
        cancelBtn.setName("CANCEL");
        helpBtn.setName("HELP");

        buttonPanel.addButton(okBtn, ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonPanel.addButton(cancelBtn, ButtonPanel.CANCEL_BUTTON);
        buttonPanel.addButton(helpBtn, ButtonPanel.HELP_BUTTON);

        okBtn.setAction(new AbstractAction(UIDefaultsLookup.getString("OptionPane.okButtonText")) {
            public void actionPerformed(ActionEvent e) {
                // Confirming goes through submit() instead of closing the dialog directly.
                submit();
            }
        });

        cancelBtn.setAction(new AbstractAction(UIDefaultsLookup.getString("OptionPane.cancelButtonText")) {
            public void actionPerformed(ActionEvent e) {
                setDialogResult(RESULT_CANCELLED);
                setVisible(false);
                dispose();
            }
        });

        ResourceBundle resource = ButtonResources.getResourceBundle(Locale.getDefault());
        helpBtn.setAction(new AbstractAction(resource.getString("Button.help")) {
            public void actionPerformed(ActionEvent e) {
                HelpTopic.databaseSequence.show(SequenceDialog.this);
            }
        });
        // The mnemonic is the first character of the resource string.
        helpBtn.setMnemonic(resource.getString("Button.help.mnemonic").charAt(0));

        // Cancel becomes the default cancel action, and OK becomes both the default action and the
        // root pane's default button.
        setDefaultCancelAction(cancelBtn.getAction());
        setDefaultAction(okBtn.getAction());

        getRootPane().setDefaultButton(okBtn);

        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        buttonPanel.setSizeConstraint(ButtonPanel.NO_LESS_THAN);
        return buttonPanel;
    }

    @Override
    public boolean checkInput() {
        String name = nameField.getText();
        String start = startField.getText();

        // The checks run in order, and the first failure shows an error and returns false: a blank
        // name, then a start that does not parse as an int, then a name already used in the
        // schema's sequences. For example "10" passes, while "1.5", an empty field or a value
        // beyond the int range fails. Only the name checks move focus back to the name field.
        if (TextUtils.isBlank(name)) {
            JOptionPane.showMessageDialog(this, "Please set the sequence name.", "Error", JOptionPane.ERROR_MESSAGE);
            nameField.requestFocus();
            return false;
        } else {
            try {
                Integer.parseInt(start);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, "The start value has to be a number. Please check it", "Error", JOptionPane.ERROR_MESSAGE);
                return false;
            }

            // The edited sequence is passed along with the name, and it is null for a new
            // sequence.
            if (!schema.sequences.isNameAvailable(name, sequence)) {
                JOptionPane.showMessageDialog(this, "Please choose a different name.\n A sequence with this name already exists.", "Error", JOptionPane.ERROR_MESSAGE);
                nameField.requestFocus();
                return false;
            }
        }
        return true;
    }

    @Override
    public void execute() {
        // Falls back to 1 and logs the failure when the start text does not parse, so execute
        // still completes.
        int start = 1;
        String name = nameField.getText();
        String startText = startField.getText();
        try {
            start = Integer.parseInt(startText);
        } catch (Exception e) {
            Logger.logFailure(e);
        }
        // With diffEnabled a fresh Routine is built and the original is left untouched for
        // comparison; otherwise the existing sequence is changed in place, or a new one is created
        // in the schema. The rename that follows is applied even to a routine that was just built
        // with that name.
        Routine alteredSequence = diffEnabled ? new Routine(schema, name) : sequence != null ? sequence : schema.newSequence(name);
        alteredSequence.rename(name);
        alteredSequence.setValue(start);
        alteredSequence.setDescription(descriptionArea.getText());
        // For a new sequence the old version passed here is null.
        addDiff(schema, sequence, alteredSequence);
    }

    public Diagram getSequence() {
        // Still null after a new sequence is created, since execute never assigns this field.
        return sequence;
    }

    public void close() {
       dispose();
    }

    @Override
    public ColumnProvider getItem() {
        return getSequence();
    }
}
