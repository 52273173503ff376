/*
 * Collects a project name, a target database chosen from the names DatabaseNames lists, and a
 * first schema name in a modal dialog. On OK it builds a new Project from the chosen database's
 * template, with that one schema and one layout named after it. The constructor fills and
 * preselects the combo and then shows the dialog. The OK, Cancel and Help buttons get their
 * actions by method name from the application context's action map, so the annotated methods ok,
 * cancel and help are what the buttons run.
 */
package com.alravia.dbs.layout.ui.editors;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.StandardDialog;
import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.diagram.util.common.TextUtils;
import com.alravia.dbs.diagram.util.swing.PaddedTableLayout;
import com.alravia.dbs.diagram.util.swing.SwingBorders;
import com.alravia.dbs.diagram.util.swing.titled.TipLabel;
import com.alravia.dbs.preferences.HelpTopic;
import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.rdbms.connect.config.DatabaseNames;

import info.clearthought.layout.TableLayout;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Second step of the new project wizard for a project designed without a database: asks for the
 * project name, the target database and the first schema, then opens the new empty project with
 * one layout for that schema.
 */
public class OfflineProject extends StandardDialog {

    private final Workspace workspace;

    /**
     * The default names are only a starting point; ok rejects either field if the user clears it
     * to blank.
     */
    private final JTextField projectNameField = new JTextField("New Project", 25);
    private final JComboBox rdbmsCombo = new JComboBox();
    private final JTextField schemaNameField = new JTextField("Schema_1", 25);

    public OfflineProject(Workspace workspace) {
        // Modal and owned by the workspace frame, so the frame is blocked while the dialog is
        // open.
        super(workspace.getFrame(), "New Project", true);
        this.workspace = workspace;
        for (Object name : DatabaseNames.getNames()) {
            rdbmsCombo.addItem(name);
        }
        // Preselects the default database so that OK works without the user touching the combo.
        rdbmsCombo.setSelectedItem(DatabaseNames.getDefaultName());
        pack();
        setLocationRelativeTo(null);
        // Because the dialog is modal, this call blocks until ok or cancel hides it, so the
        // constructor returns only after the dialog has closed.
        setVisible(true);
    }

    @Override
    public JComponent createBannerPanel() {
        // No banner is wanted here, so null is returned in place of a panel.
        return null;
    }

    public JComponent createContentPanel() {
        // Two columns hold right-aligned labels at their preferred width and fields that take the
        // rest; there is one row each for name, database and schema.
        JPanel panel = new JPanel(new PaddedTableLayout(new double[][]{{TableLayout.PREFERRED, TableLayout.FILL},
                {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
        panel.add(new JLabel("Project name"), "0,0,r,c");
        panel.add(projectNameField, "1,0,f,c");
        panel.add(new TipLabel("Database", "<html>The database type the project is designed for.<br>" +
                "It decides the data types and the SQL generated for the schema."), "0,1,r,c");
        panel.add(rdbmsCombo, "1,1,l,c");
        panel.add(new TipLabel("Schema", "<html>The name of the first schema of the project.<br>More schemas can be added later."), "0,2,r,c");
        panel.add(schemaNameField, "1,2,f,c");
        panel.setBorder(SwingBorders.titledBorderWithMargin("Offline project"));
        setInitFocusedComponent(projectNameField);
        return panel;
    }

    public ButtonPanel createButtonPanel() {
        ButtonPanel buttonPanel = new ButtonPanel();

        // Each button is built from the action of the same name, which binds it to the annotated
        // method.
        JButton bOk = new JButton(getAction("ok"));
        JButton bCancel = new JButton(getAction("cancel"));
        JButton bHelp = new JButton(getAction("help"));

        buttonPanel.addButton(bOk, ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonPanel.addButton(bCancel, ButtonPanel.CANCEL_BUTTON);
        buttonPanel.addButton(bHelp, ButtonPanel.HELP_BUTTON);

        // Escape runs cancel and Enter runs ok through these default actions.
        setDefaultCancelAction(bCancel.getAction());
        setDefaultAction(bOk.getAction());
        getRootPane().setDefaultButton(bOk);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        buttonPanel.setSizeConstraint(ButtonPanel.NO_LESS_THAN);
        return buttonPanel;
    }

    public Action getAction(String name) {
        // The action map is built for this dialog instance, so the names must match the methods
        // annotated with the application Action annotation.
        return workspace.getContext().getActionMap(this).get(name);
    }

    /**
     * The project opens only when the workspace accepts its version, as for projects imported
     * from a database.
     */
    @org.jdesktop.application.Action
    public void ok() {
        String projectName = projectNameField.getText();
        String schemaName = schemaNameField.getText();
        // On invalid input the dialog stays open and focus goes back to the empty field, so the
        // user can correct it without losing the other values.
        if (TextUtils.isBlank(projectName)) {
            JOptionPane.showMessageDialog(this, "Please set the project name.", "Error", JOptionPane.ERROR_MESSAGE);
            projectNameField.requestFocus();
            return;
        }
        if (TextUtils.isBlank(schemaName)) {
            JOptionPane.showMessageDialog(this, "Please set the schema name.", "Error", JOptionPane.ERROR_MESSAGE);
            schemaNameField.requestFocus();
            return;
        }
        // The dialog is closed before the project is built, so it is gone whether the project
        // opens or the limit warning shows.
        setDialogResult(RESULT_AFFIRMED);
        setVisible(false);
        dispose();

        // The combo holds only the names from DatabaseNames, and the cast relies on them being
        // strings.
        String rdbmsName = (String) rdbmsCombo.getSelectedItem();
        Logger.logInfo("Create offline project for " + rdbmsName);
        Project project = new Project(projectName, DatabaseNames.getTemplate(rdbmsName));
        project.addScheme(schemaName, null, schemaName);
        // The layout takes the schema's name, so the new project opens on a diagram of its only
        // schema.
        project.addLayout(schemaName);
        // Flags the new project as changed, since it has no saved file yet.
        project.modified = true;
        if (workspace.isVersionSupported(project)) {
            Workspace.launchProject(project);
        } else {
            // If the version is not supported, the built project is dropped and only the warning
            // is shown.
            workspace.showProjectLimitWarning();
        }
    }

    @org.jdesktop.application.Action
    public void cancel() {
        setDialogResult(RESULT_CANCELLED);
        setVisible(false);
        dispose();
    }

    @org.jdesktop.application.Action
    public void help() {
        HelpTopic.getStarted.show(this);
    }
}
