package com.alravia.dbs.layout.ui.editors;

import com.jidesoft.dialog.ButtonPanel;
import com.alravia.dbs.diagram.model.ColumnProvider;
import com.alravia.dbs.diagram.model.EditorDialog;
import com.alravia.dbs.diagram.util.common.TextUtils;
import com.alravia.dbs.diagram.util.swing.PaddedTableLayout;
import com.alravia.dbs.diagram.util.swing.casefilter.CaseFilter;
import com.alravia.dbs.diagram.util.swing.titled.TipLabel;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.preferences.HelpTopic;
import com.alravia.dbs.project.recent.Project;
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
 * Dialog for creating or renaming a schema of the project. The change is recorded as a diff of the
 * project, so on a connected workspace the schema is created or renamed in the database too.
 */
public class SchemaEditor extends AbstractSyncDiff implements EditorDialog {

    private final Project project;
    /**
     * Null when a new schema is created.
     */
    private final Schema schema;

    private final JTextField nameField = new JTextField();
    private final JTextArea descriptionArea = new JTextArea();

    public SchemaEditor(Workspace workspace, Project project) {
        super(workspace, "New Schema", true);
        this.project = project;
        this.schema = null;
        nameField.setText(project.schemes.uniqueName("Schema_1"));
        nameField.selectAll();

        pack();
        setLocationRelativeTo(workspace.getFrame());
        setVisible(true);
    }

    public SchemaEditor(Workspace workspace, Schema schema) {
        super(workspace, "Edit Schema", true);
        this.project = schema.project;
        this.schema = schema;
        nameField.setText(schema.getName());
        descriptionArea.setText(schema.getDescription());

        pack();
        setLocationRelativeTo(workspace.getFrame());
        setVisible(true);
    }

    @Override
    public JComponent createContentPanel() {
        setForeground(Color.BLACK);
        nameField.setColumns(25);
        if (workspace.isFlagAutoLetterCases()) {
            CaseFilter.install(nameField, project.getDbType().getLetterCase());
        }

        JPanel panel = new JPanel(new PaddedTableLayout(new double[][]{{-2, -1}, {-2, -1}}));
        panel.add(new TipLabel("Schema name", "<html>The schema or catalog name, as used in the database.<br>" +
                "Some databases use by default lower or upper letter cases."), "0, 0, r, c");
        panel.add(nameField, "1, 0, f, c");
        panel.add(new JLabel("Description"), "0, 1, r, t");
        JScrollPane descriptionScroll = new JScrollPane(descriptionArea);
        descriptionScroll.setPreferredSize(new Dimension(300, 120));
        panel.add(descriptionScroll, "1, 1, f, f");
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        setInitFocusedComponent(nameField);
        return panel;
    }

    @Override
    public ButtonPanel createButtonPanel() {
        ButtonPanel buttonPanel = createOkCancelHelpPanel(HelpTopic.conceptsSchema);
        getRootPane().setDefaultButton((JButton) buttonPanel.getButtonByName("OK"));
        return buttonPanel;
    }

    @Override
    public boolean checkInput() {
        String name = nameField.getText();
        if (TextUtils.isBlank(name)) {
            JOptionPane.showMessageDialog(this, "Please set the schema name.", "Error", JOptionPane.ERROR_MESSAGE);
            nameField.requestFocus();
            return false;
        }
        // The schema being edited is passed, so it may keep its own name.
        if (!project.schemes.isNameAvailable(name, schema)) {
            JOptionPane.showMessageDialog(this, "Please choose a different name.\n A schema with this name already exists.", "Error", JOptionPane.ERROR_MESSAGE);
            nameField.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * The detached copy keeps the catalog and schema name of the original, and rename sets the new
     * name on the same one of them that Schema.rename would. A new schema takes the schema kind of
     * the project's dialect, as Project.addScheme gives it.
     */
    @Override
    public void execute() {
        String name = nameField.getText();
        Schema alteredSchema;
        if (schema != null) {
            alteredSchema = new Schema(project, schema.getName(), schema.getCatalog(), schema.getSchemaName());
        } else {
            alteredSchema = new Schema(project, name, null, null);
            alteredSchema.setSchemaKind(project.getDbType().getSchemaKind());
        }
        alteredSchema.rename(name);
        alteredSchema.setDescription(descriptionArea.getText());
        addDiff(project, schema, alteredSchema);
    }

    public Schema getSchema() {
        return schema;
    }

    @Override
    public ColumnProvider getItem() {
        return getSchema();
    }
}
