/*
 * Shows a project's name, file, content summary, target database and description in a modal
 * SyncDialog, and lets the user change the name, description and database. The constructor loads
 * the current values into the fields and preselects the current database name. checkInput rejects
 * a blank name. execute writes the name and description straight to the project and marks it
 * modified. When another database is selected, execute opens ChangeRdbmsDialog, then refreshes the
 * workspace frame. getItem hands the project out as the dialog's edited item.
 */
package com.alravia.dbs.layout.ui.editors;

import com.jidesoft.dialog.ButtonPanel;
import com.alravia.dbs.diagram.model.ColumnProvider;
import com.alravia.dbs.diagram.model.EditorDialog;
import com.alravia.dbs.diagram.util.common.TextUtils;
import com.alravia.dbs.diagram.util.swing.PaddedTableLayout;
import com.alravia.dbs.diagram.util.swing.titled.TipLabel;
import com.alravia.dbs.dialogs.ChangeRdbmsDialog;
import com.alravia.dbs.preferences.HelpTopic;
import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.connect.config.DatabaseNames;
import com.alravia.dbs.rdbms.sync.ui.SyncDialog;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Dialog with the project properties: name, description and the target database. Choosing another
 * database opens the conversion of the column data types, which switches the project to it.
 */
public class ProjectEditor extends SyncDialog implements EditorDialog {

    /**
     * The project is edited in place: execute writes to it directly, with no copy or diff.
     */
    private final Project project;

    private final JTextField nameField = new JTextField();
    private final JComboBox rdbmsCombo = new JComboBox();
    private final JTextArea descriptionArea = new JTextArea();

    public ProjectEditor(Workspace workspace, Project project) {
        // The workspace goes to the SyncDialog base; execute later uses the inherited workspace
        // field.
        super(workspace, "Project Properties", true);
        this.project = project;
        nameField.setText(project.getDisplayName());
        descriptionArea.setText(project.getDescription());
        for (Object name : DatabaseNames.getNames()) {
            rdbmsCombo.addItem(name);
        }
        // Selecting the current type's name means execute sees no change, and starts no
        // conversion, unless the user picks another database.
        rdbmsCombo.setSelectedItem(project.getDbType().getName());

        pack();
        setLocationRelativeTo(workspace.getFrame());
        setVisible(true);
    }

    @Override
    public JComponent createBannerPanel() {
        return null;
    }

    @Override
    public JComponent createContentPanel() {
        setForeground(Color.BLACK);
        nameField.setColumns(30);

        // In TableLayout, -2 is the preferred size and -1 fills the space left. The first four
        // rows take their preferred height and the last row, the description, grows with the
        // dialog.
        JPanel panel = new JPanel(new PaddedTableLayout(new double[][]{{-2, -1}, {-2, -2, -2, -2, -1}}));
        panel.add(new JLabel("Project name"), "0, 0, r, c");
        panel.add(nameField, "1, 0, f, c");
        panel.add(new JLabel("File"), "0, 1, r, c");
        // A project without a file shows "not saved" in place of a path.
        panel.add(new JLabel(project.hasFile() ? project.getFile().getPath() : "not saved"), "1, 1, l, c");
        panel.add(new JLabel("Content"), "0, 2, r, c");
        panel.add(new JLabel(project.getSummary()), "1, 2, l, c");
        panel.add(new TipLabel("Database", "<html>The database type the project is designed for.<br>" +
                "Changing it converts the column data types to the types of the new database."), "0, 3, r, c");
        panel.add(rdbmsCombo, "1, 3, l, c");
        panel.add(new JLabel("Description"), "0, 4, r, t");
        JScrollPane descriptionScroll = new JScrollPane(descriptionArea);
        descriptionScroll.setPreferredSize(new Dimension(350, 120));
        panel.add(descriptionScroll, "1, 4, f, f");
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        setInitFocusedComponent(nameField);
        return panel;
    }

    @Override
    public ButtonPanel createButtonPanel() {
        // The base class builds the OK, Cancel and Help buttons, with Help opening the concepts
        // topic.
        ButtonPanel buttonPanel = createOkCancelHelpPanel(HelpTopic.concepts);
        // Makes Enter press OK; the button is found by its name "OK".
        getRootPane().setDefaultButton((JButton) buttonPanel.getButtonByName("OK"));
        return buttonPanel;
    }

    @Override
    public boolean checkInput() {
        // A blank name returns false with focus back on the field, so nothing is applied.
        if (TextUtils.isBlank(nameField.getText())) {
            JOptionPane.showMessageDialog(this, "Please set the project name.", "Error", JOptionPane.ERROR_MESSAGE);
            nameField.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Name and description are applied first; the conversion dialog for another database is modal
     * and sets the new database on the project only when the user confirms it.
     */
    @Override
    public void execute() {
        project.rename(nameField.getText());
        project.setDescription(descriptionArea.getText());
        // The project is marked modified on every OK, even when name and description did not
        // change.
        project.modified = true;
        String rdbmsName = (String) rdbmsCombo.getSelectedItem();
        // The null check covers an empty selection. Comparing against the current type name means
        // the conversion dialog opens only when the user actually chose a different database.
        if (rdbmsName != null && !rdbmsName.equals(project.getDbType().getName())) {
            DatabaseDialect targetRdbms = DatabaseNames.getTemplate(rdbmsName);
            // The dialog is created only for its effect; no reference to it is kept.
            new ChangeRdbmsDialog(workspace, project, targetRdbms);
        }
        // Runs after any conversion dialog has closed, so the frame redraws with the new name and
        // whichever database the project ended up with.
        workspace.getFrame().refresh();
    }

    public Project getProject() {
        return project;
    }

    @Override
    public ColumnProvider getItem() {
        // The project is the dialog's ColumnProvider item, as EditorDialog requires.
        return getProject();
    }
}
