/*
 * Builds the view dialog around a working ViewLayout. The create constructor gives that copy a
 * fresh name from the schema, and the edit constructor copies the original's name, script and
 * columns into it; both then pack, centre and show the dialog. The content panel holds the name
 * field, the description pane and the script area, with a button that starts or stops a
 * ViewTestTask on the working copy. checkInput guards the name and script, and execute writes the
 * fields into the working copy and passes it with the original to addDiff.
 */
package com.alravia.dbs.layout.ui.editors;

import com.jidesoft.dialog.ButtonPanel;
import com.alravia.dbs.diagram.model.ColumnProvider;
import com.alravia.dbs.diagram.model.Diagram;
import com.alravia.dbs.diagram.model.EditorDialog;
import com.alravia.dbs.diagram.util.common.TextUtils;
import com.alravia.dbs.diagram.util.swing.PaddedTableLayout;
import com.alravia.dbs.diagram.util.swing.casefilter.CaseFilter;
import com.alravia.dbs.diagram.util.swing.titled.TipLabel;
import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.layout.model.ViewLayout;
import com.alravia.dbs.preferences.HelpTopic;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.rdbms.sync.ui.AbstractSyncDiff;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;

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

/**
 * Dialog for creating or editing a view: its name, its SQL script and its description. The edits
 * go to a detached working copy, which the test fills with the columns the database reports for
 * the script, and which is recorded as a diff against the original view on OK.
 */
public class ViewEditor extends AbstractSyncDiff implements EditorDialog {

    /**
     * The view's schema: its tables and views are searched for name clashes, and its project's
     * dialect gives the letter case of the name field.
     */
    private final Schema schema;
    /**
     * Null when a new view is created.
     */
    private final ViewLayout view;
    /**
     * The copy that is tested and finally diffed against view.
     */
    private final ViewLayout workView;
    /**
     * True only for the create constructor; it decides which field gets the first focus.
     */
    private final boolean creating;

    private final JTextField nameField = new JTextField();
    private final JTextArea scriptArea = new JTextArea();
    /**
     * Bound to the working copy when creating and to the original view when editing; execute
     * copies its text into the working copy either way.
     */
    private final CommentEditPanel descriptionPane;
    /**
     * Its action runs testView, so the one button both starts a test and stops the running one.
     */
    final JButton testButton = new JButton();
    /**
     * The running test, or null; set and cleared by ViewTestTask.
     */
    ViewTestTask testTask;

    public ViewEditor(Workspace workspace, Schema schema) {
        super(workspace, "New view in schema " + schema.getName(), true);
        this.schema = schema;
        this.view = null;
        this.creating = true;
        // The proposed name comes from the schema's uniqueName with the prefix View_, so a new
        // view starts without a name clash.
        workView = new ViewLayout(schema, schema.uniqueName("View_", new Class[]{ViewLayout.class}));
        descriptionPane = new CommentEditPanel(workspace, workView);
        nameField.setText(workView.getName());
        // Selecting the proposed name lets the first keystroke replace it.
        nameField.selectAll();

        pack();
        setLocationRelativeTo(workspace.getFrame());
        setVisible(true);
    }

    public ViewEditor(Workspace workspace, ViewLayout view) {
        super(workspace, "Edit view in schema " + view.getSchema().getName(), true);
        this.schema = view.getSchema();
        this.view = view;
        this.creating = false;
        // A new ViewLayout under the original's name, so testing and execute change this copy
        // rather than the original view.
        workView = new ViewLayout(schema, view.getName());
        workView.setScript(view.getScript());
        // The copy keeps the known columns, so a view saved without a new test still has them.
        for (Object column : view.getColumns()) {
            // Each column is added by name first, then given the original column's other settings
            // through copyFrom.
            workView.addColumn(((Column) column).getName()).copyFrom((Column) column);
        }
        descriptionPane = new CommentEditPanel(workspace, view);
        nameField.setText(view.getName());
        scriptArea.setText(view.getScript());

        pack();
        setLocationRelativeTo(workspace.getFrame());
        setVisible(true);
    }

    @Override
    public JComponent createContentPanel() {
        setForeground(Color.BLACK);
        nameField.setColumns(30);
        // The case filter is installed only when the workspace flag is on, and it takes its letter
        // case from the project's dialect.
        if (workspace.isFlagAutoLetterCases()) {
            CaseFilter.install(nameField, schema.project.getDbType().getLetterCase());
        }

        JPanel namePanel = new JPanel(new PaddedTableLayout(new double[][]{{-2, -1}, {-2, -2}}));
        namePanel.add(new TipLabel("View name", "<html>The name of the view, unique among the tables and views of the schema."), "0, 0, r, c");
        namePanel.add(nameField, "1, 0, f, c");
        namePanel.add(new JLabel("Description"), "0, 1, r, t");
        // A fixed preferred size of 400 by 60 keeps the description a short strip beside its
        // label.
        descriptionPane.scrollPane.setPreferredSize(new Dimension(400, 60));
        namePanel.add(descriptionPane, "1, 1, f, f");

        scriptArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        scriptArea.setTabSize(4);
        JScrollPane scriptScroll = new JScrollPane(scriptArea);
        scriptScroll.setPreferredSize(new Dimension(600, 250));

        testButton.setAction(new AbstractAction("Test view script") {
            @Override
            public void actionPerformed(ActionEvent e) {
                testView();
            }
        });

        JPanel scriptPanel = new JPanel(new BorderLayout(5, 5));
        scriptPanel.setBorder(BorderFactory.createTitledBorder("View script ( SELECT ... )"));
        scriptPanel.add(scriptScroll, BorderLayout.CENTER);
        JPanel testPanel = new JPanel(new BorderLayout());
        testPanel.add(testButton, BorderLayout.WEST);
        scriptPanel.add(testPanel, BorderLayout.SOUTH);

        JPanel panel = new JPanel(new BorderLayout(10, 10));
        panel.add(namePanel, BorderLayout.NORTH);
        panel.add(scriptPanel, BorderLayout.CENTER);
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        // A new view starts in the name field and an existing one in the script area.
        setInitFocusedComponent(creating ? nameField : scriptArea);
        return panel;
    }

    @Override
    public ButtonPanel createButtonPanel() {
        return createOkCancelHelpPanel(HelpTopic.databaseView);
    }

    /**
     * A view test still running is stopped with the dialog.
     */
    @Override
    protected void closeCancelled() {
        if (testTask != null) {
            testTask.cancel(true);
        }
        super.closeCancelled();
    }

    /**
     * Starts the test of the current script on the working copy, or stops the running test.
     */
    final void testView() {
        // A click while testTask is set only cancels the running test; no new test starts on that
        // click.
        if (testTask != null) {
            testTask.cancel(true);
            return;
        }
        if (TextUtils.isBlank(scriptArea.getText())) {
            JOptionPane.showMessageDialog(this, "Please write the view script first.", "Error", JOptionPane.ERROR_MESSAGE);
            scriptArea.requestFocus();
            return;
        }
        // The working copy gets the current text first, so the test runs the script as it now
        // stands in the area, not as it was loaded.
        workView.setScript(scriptArea.getText());
        testTask = new ViewTestTask(this, workView);
        // Without a connection the task is never started and so never finishes.
        if (testTask.connection == null) {
            // Clearing the field and restoring the action's label leave the button ready to start
            // a test again.
            testTask = null;
            testButton.setText("Test view script");
        }
    }

    @Override
    public boolean checkInput() {
        String name = nameField.getText();
        if (TextUtils.isBlank(name)) {
            JOptionPane.showMessageDialog(this, "Please set the view name.", "Error", JOptionPane.ERROR_MESSAGE);
            nameField.requestFocus();
            return false;
        }
        // Like the table editor, a table or another view with the same name is a clash.
        Diagram other = schema.tables.getByName(name);
        // Tables are searched first; views are looked up only when no table has the name.
        if (other == null) {
            other = schema.views.getByName(name);
        }
        // Comparing with view lets an edited view keep its own name; when creating, view is null,
        // so any match is a clash.
        if (other != null && other != view) {
            JOptionPane.showMessageDialog(this, "Please choose a different name.\n A table or view with this name already exists.", "Error", JOptionPane.ERROR_MESSAGE);
            nameField.requestFocus();
            return false;
        }
        if (TextUtils.isBlank(scriptArea.getText())) {
            JOptionPane.showMessageDialog(this, "Please set the view script.", "Error", JOptionPane.ERROR_MESSAGE);
            scriptArea.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public void execute() {
        // Name, script and description are copied into the working copy before addDiff, so the
        // diff sees the dialog's final state; when creating, the original passed is null.
        workView.rename(nameField.getText());
        workView.setScript(scriptArea.getText());
        workView.setDescription(descriptionPane.getText());
        addDiff(schema, view, workView);
    }

    public ViewLayout getView() {
        return view;
    }

    @Override
    public ColumnProvider getItem() {
        // Null while creating, because only the edit constructor sets view.
        return getView();
    }
}
