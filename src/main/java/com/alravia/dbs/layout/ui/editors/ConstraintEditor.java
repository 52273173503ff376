/*
 * Either constructor fills the fields (a suggested unique name for a new constraint, the stored
 * name, condition and description when editing) and then packs, centres and shows the dialog.
 * checkInput rejects a blank name, a name already used by another constraint of the table and a
 * blank condition. execute then writes the three fields into a constraint and hands the original
 * and the result to addDiff. The name field and the two text areas are shared by the panel
 * builder, the validation and execute.
 */
package com.alravia.dbs.layout.ui.editors;

import com.jidesoft.dialog.ButtonPanel;
import com.alravia.dbs.diagram.model.ColumnProvider;
import com.alravia.dbs.diagram.model.EditorDialog;
import com.alravia.dbs.diagram.util.common.TextUtils;
import com.alravia.dbs.diagram.util.swing.PaddedTableLayout;
import com.alravia.dbs.diagram.util.swing.casefilter.CaseFilter;
import com.alravia.dbs.diagram.util.swing.titled.TipLabel;
import com.alravia.dbs.layout.model.Constraint;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.preferences.HelpTopic;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.rdbms.sync.ui.AbstractSyncDiff;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Dialog for creating or editing a check constraint of a table: its name and its check
 * expression (the constraint's text). With diffEnabled the change is
 * recorded as a diff between the old and the new constraint.
 */
public class ConstraintEditor extends AbstractSyncDiff implements EditorDialog {

    /**
     * Null when a new constraint is created.
     */
    private final Constraint constraint;
    private final TableLayout table;

    private final JTextField nameField = new JTextField();
    private final JTextArea checkArea = new JTextArea();
    private final JTextArea descriptionArea = new JTextArea();

    public ConstraintEditor(Workspace workspace, TableLayout table, boolean diffEnabled) {
        super(workspace, "Create constraint on table " + table.getName(), diffEnabled);
        this.constraint = null;
        this.table = table;
        // The suggestion starts from Ck_ plus the table name, e.g. Ck_orders for a table orders,
        // and the table's constraint list makes it unique; selecting it lets the first keystroke
        // replace it.
        nameField.setText(table.constraints.uniqueName("Ck_" + table.getName()));
        nameField.selectAll();
        // With the workspace flag on, typed names are filtered to the letter case of the project's
        // database type; the edit constructor installs the same filter.
        if (workspace.isFlagAutoLetterCases()) {
            CaseFilter.install(nameField, table.schema.project.getDbType().getLetterCase());
        }
        setInitFocusedComponent(nameField);

        pack();
        setLocationRelativeTo(workspace.getFrame());
        setVisible(true);
    }

    public ConstraintEditor(Workspace workspace, Constraint constraint, boolean diffEnabled) {
        super(workspace, "Edit constraint on table " + constraint.getOwner().getName(), diffEnabled);
        this.constraint = constraint;
        this.table = constraint.getOwner();
        nameField.setText(constraint.getDisplayName());
        if (workspace.isFlagAutoLetterCases()) {
            CaseFilter.install(nameField, table.schema.project.getDbType().getLetterCase());
        }
        checkArea.setText(constraint.getText());
        descriptionArea.setText(constraint.getDescription());
        // Editing starts with focus on the condition, while creating starts on the name.
        setInitFocusedComponent(checkArea);

        pack();
        setLocationRelativeTo(workspace.getFrame());
        setVisible(true);
    }

    @Override
    public JComponent createContentPanel() {
        setForeground(Color.BLACK);
        nameField.setColumns(20);

        JPanel panel = new JPanel(new PaddedTableLayout(new double[][]{{-2, -1}, {-2, -1, -2}}));
        panel.add(new TipLabel("Name", "<html>The constraint name, unique in the table."), "0, 0, r, c");
        panel.add(nameField, "1, 0, f, c");
        panel.add(new TipLabel("Check", "<html>The condition each row has to meet, for example <b>price &gt; 0</b>."), "0, 1, r, t");
        JScrollPane checkScroll = new JScrollPane(checkArea);
        checkScroll.setPreferredSize(new Dimension(400, 120));
        panel.add(checkScroll, "1, 1, f, f");
        panel.add(new JLabel("Description"), "0, 2, r, t");
        descriptionArea.setRows(4);
        panel.add(new JScrollPane(descriptionArea), "1, 2, f, f");
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        return panel;
    }

    @Override
    public ButtonPanel createButtonPanel() {
        ButtonPanel buttonPanel = createOkCancelHelpPanel(HelpTopic.databaseConstraint);
        // OK becomes the default button, so Enter in the name field submits; the two text areas
        // take Enter as a newline instead.
        getRootPane().setDefaultButton((JButton) buttonPanel.getButtonByName("OK"));
        return buttonPanel;
    }

    @Override
    public boolean checkInput() {
        // The checks run in order, and the first one that fails shows its message, focuses the
        // field at fault and stops the dialog from closing.
        String name = nameField.getText();
        if (TextUtils.isBlank(name)) {
            JOptionPane.showMessageDialog(this, "Please set the constraint name.", "Error", JOptionPane.ERROR_MESSAGE);
            nameField.requestFocus();
            return false;
        }
        // The constraint being edited is passed, so it may keep its own name.
        if (!table.constraints.isNameAvailable(name, constraint)) {
            JOptionPane.showMessageDialog(this, "Please choose a different name.\n A constraint with this name already exists.", "Error", JOptionPane.ERROR_MESSAGE);
            nameField.requestFocus();
            return false;
        }
        if (TextUtils.isBlank(checkArea.getText())) {
            JOptionPane.showMessageDialog(this, "Please set the check condition.", "Error", JOptionPane.ERROR_MESSAGE);
            checkArea.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * In diff mode a detached constraint is built and diffed against the original. Otherwise the
     * constraint is changed in place, or added to the table when creating.
     */
    @Override
    public void execute() {
        String name = nameField.getText();
        // The chain picks diff mode first, then editing, then creating, so in diff mode a new
        // detached constraint is built even when an existing one is edited.
        Constraint alteredConstraint = diffEnabled ? new Constraint(table, name) : constraint != null ? constraint : table.addConstraint(name);
        // rename runs on every path; for the two new constraints the name is already the same, for
        // an edited one it applies the typed name.
        alteredConstraint.rename(name);
        alteredConstraint.setText(checkArea.getText());
        alteredConstraint.setDescription(descriptionArea.getText());
        // When creating, constraint is null, so addDiff gets null as the old side; when editing in
        // place both sides are the same object.
        addDiff(table, constraint, alteredConstraint);
    }

    public Constraint getConstraint() {
        return constraint;
    }

    @Override
    public ColumnProvider getItem() {
        // Stays null for a new constraint even after execute added one, because the field is final
        // and is set only by the edit constructor.
        return getConstraint();
    }
}
