/*
 * Modal dialog that shows a SyncSchemaPanel over a SyncRow tree and applies the chosen actions
 * when the user confirms. The static synchronize entry point picks a path: report no differences,
 * apply everything to the project at once, ask first in REFRESH mode, or open the dialog. On
 * apply, toLeft actions change the local project. toRight actions either go as a script into a new
 * SQL editor or, when the script option is off and a connection exists, as statements to an upload
 * dialog. After an import into a project without layouts, a default layout is created and
 * arranged.
 */
package com.alravia.dbs.rdbms.sync.ui;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.JideOptionPane;
import com.jidesoft.dialog.StandardDialog;
import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.diagram.model.DiagramNode;
import com.alravia.dbs.diagram.util.swing.PaddedTableLayout;
import com.alravia.dbs.diagram.util.swing.titled.OptionCheckBox;
import com.alravia.dbs.layout.ui.DiagramPane;
import com.alravia.dbs.layout.ui.editors.EditorFactory;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.rdbms.connect.config.DatabaseConnection;
import com.alravia.dbs.rdbms.reverseEngineer.tasks.ImportMode;
import com.alravia.dbs.rdbms.sync.actions.StatementList;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncAction;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncRow;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncSide;
import com.alravia.dbs.sql.ui.SqlEditor;
import com.alravia.dbs.sql.ui.SqlUploadDialog;
import com.alravia.dbs.tips.tips.Tip;
import com.alravia.dbs.tips.ui.TipBanner;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.jdesktop.application.Action;
import org.jdesktop.application.ResourceMap;

public class SynchronizationDialog extends StandardDialog {


    private final Workspace workspace;
    private final SyncRow diffModel;
    private final String rightTitle;

    /**
     * When checked, database-bound changes become a script instead of being run, and database
     * drops are not counted in the confirmation.
     */
    private final OptionCheckBox checkScriptBox;

    public SynchronizationDialog(Workspace workspace, SyncRow diffModel, boolean onlyScriptLocally, String rightTitle) {
        // Modal, so the setVisible call at the end of this constructor blocks until the dialog is
        // disposed.
        super(workspace.getFrame(), "Compare & merge schemas", true);
        this.workspace = workspace;
        this.diffModel = diffModel;
        this.rightTitle = rightTitle;
        // getResourceMap reads the workspace field, so that field must be assigned before this
        // line runs.
        checkScriptBox = new OptionCheckBox(getResourceMap().getString("checkScript.text"), getResourceMap().getString("checkScript.tip"), false);
        // Locks the checkbox on, so database changes can only be produced as a script.
        if (onlyScriptLocally) {
            checkScriptBox.setChecked(true);
            checkScriptBox.setEnabled(false);
        }
        // Without changes, the dialog is never shown and only a message box appears.
        if (diffModel.hasChanges()) {
            pack();
            setLocationRelativeTo(null);
            setResizable(true);
            setVisible(true);
        } else {
            JOptionPane.showMessageDialog(workspace.getFrame(), "No differences found", "Synchronization message", JOptionPane.INFORMATION_MESSAGE);
        }
    }


    public JComponent createBannerPanel() {
        return new TipBanner(getResourceMap().getString("bannerTip.text"));
    }

    public JComponent createContentPanel() {
        JPanel auxPanel = new JPanel(new PaddedTableLayout(2, 2, new double[][]{{TableLayout.PREFERRED, TableLayout.FILL}, {TableLayout.PREFERRED}}));
        auxPanel.add(checkScriptBox, "0,0,l,c");

        JPanel panel = new JPanel(new BorderLayout());
        // The schema panel writes the user's choices into the same diffModel that apply later
        // reads.
        panel.add(new SyncSchemaPanel(workspace, diffModel, rightTitle), BorderLayout.CENTER);
        panel.add(auxPanel, BorderLayout.SOUTH);
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        return panel;
    }

    public ButtonPanel createButtonPanel() {
        ButtonPanel buttonPanel = new ButtonPanel();
        buttonPanel.addButton(new JButton(getAction("apply")), ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonPanel.addButton(new JButton(getAction("cancel")), ButtonPanel.CANCEL_BUTTON);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        buttonPanel.setSizeConstraint(ButtonPanel.NO_LESS_THAN);
        return buttonPanel;
    }

    @Action
    public void apply() {

        boolean canApplyLocal = diffModel.hasAction(SyncAction.toLeft);
        boolean canApplyDatabase = diffModel.hasAction(SyncAction.toRight);

        // Counts from countMatching are reported as drops. Database drops count as zero in script
        // mode, since nothing runs against the database then.
        int dropsCountLocal = diffModel.countMatching(SyncAction.toLeft, SyncSide.left, false);
        int dropsCountDatabase = checkScriptBox.isChecked() ? 0 : diffModel.countMatching(SyncAction.toRight, SyncSide.right, true);

        if ((dropsCountLocal > 0 || dropsCountDatabase > 0)) {
            StringBuilder message = new StringBuilder();

            // E.g. 2 database drops and 1 local drop give "2 elements will be dropped in database
            // and 1 elements will be dropped in the local project ".
            if (dropsCountDatabase > 0) {
                message.append(dropsCountDatabase).append(" elements will be dropped in database ");
            }

            if (dropsCountDatabase > 0 && dropsCountLocal > 0) {
                message.append(" and ");
            }

            if (dropsCountLocal > 0) {
                message.append(dropsCountLocal).append(" elements will be dropped in the local project ");
            }

            Object[] options = {"Continue", "Cancel"};
            // Only index 0 ("Continue") proceeds; "Cancel" or closing the dialog (-1) returns and
            // leaves everything unchanged.
            if (JOptionPane.showOptionDialog(this, message.toString(), "Confirmation dialog", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]) != 0) {
                return;
            }

        } else if (!canApplyLocal && !canApplyDatabase) {
            JOptionPane.showMessageDialog(this, "Please select at least one operation by clicking the buttons in the table.");
            return;
        }

        if (canApplyLocal) {
            // when importing into an empty project
            boolean hadNoLayouts = workspace.getProject() != null && workspace.getProject().layouts.isEmpty();
            diffModel.applyWithPane(SyncSide.left, SyncAction.toLeft, workspace.getLayoutPane());
            if (hadNoLayouts) {
                workspace.getProject().createDefaultLayout();
            }
            // The success message is skipped when a database step follows, since that step shows
            // its own message or dialog.
            if (!canApplyDatabase) {
                JOptionPane.showMessageDialog(this, "Modifications successfully applied.");
            }
        }

        if (canApplyDatabase) {
            if (checkScriptBox.isChecked()) {
                StringWriter stringWriter = new StringWriter();
                PrintWriter writer = new PrintWriter(stringWriter);
                try {
                    diffModel.writeScript(workspace.getProject().getDbType(), SyncAction.toRight, SyncSide.left, writer);
                } catch (IOException e) {
                    // After a write failure the error is logged and the editor still opens with
                    // whatever part of the script was written.
                    Logger.logErrorWithThrowable("Error generating synchronization scripts", e);
                }
                SqlEditor editor = (SqlEditor) EditorFactory.createEditor(workspace, workspace.getLayout().sqlEditors);
                editor.setText(stringWriter.toString());
                JOptionPane.showMessageDialog(this, "Script successfully generated");
            } else {
                DatabaseConnection connection = workspace.getConnection();
                if (connection != null) {
                    // Built with the connection's dialect rather than the project's database type;
                    // with no connection, no statements are built or run.
                    StatementList statements = diffModel.buildScript(connection.getDialect(), SyncAction.toRight, SyncSide.left);
                    new SqlUploadDialog(workspace, connection, statements);
                }
            }
        }
        // Runs on every path that gets past the checks, so the dialog closes after the local and
        // database steps.
        dispose();
    }

    @Action
    public void cancel() {
        dispose();
    }

    public javax.swing.Action getAction(String name) {
        return workspace.getContext().getActionMap(SynchronizationDialog.this).get(name);
    }


    /**
     * Each of the four branches sets at most one of the two flags; a REFRESH answer of Cancel, or
     * closing the box, sets neither.
     */
    public static void synchronize(Workspace workspace, SyncRow diffModel, ImportMode mode, boolean forceCheckScriptBox, String dialogName) {

        boolean reviewChangesDialog = false;
        boolean applyWithPane = false;
        int diffsSize = diffModel.countDiffs();
        if (diffsSize == 0) {
            JOptionPane.showMessageDialog(workspace.getFrame(), "No differences found", "Synchronization message", JOptionPane.INFORMATION_MESSAGE);
        } else if (workspace.getProject().getSchemaCount() == 0) {
            applyWithPane = true;
        } else if (mode == ImportMode.REFRESH) {
            String[] buttons = {"Review changes", "Refresh", "Cancel"};
            // Buttons map to answers 0, 1 and 2, and "Refresh" (index 1) is the default.
            int answer = JideOptionPane.showOptionDialog(workspace.getFrame(), diffsSize + " changes were found. Do you want to review them before merging ?", "Refresh Schema", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttons, buttons[1]);
            if (answer == 0) {
                reviewChangesDialog = true;
            } else if (answer == 1) {
                applyWithPane = true;
            }
        } else {
            reviewChangesDialog = true;
        }

        if (applyWithPane) {
            // Marks the whole tree toLeft first, so that applyWithPane applies every difference to
            // the project.
            diffModel.setAction(SyncAction.toLeft);
            diffModel.applyWithPane(SyncSide.left, SyncAction.toLeft, workspace.getLayoutPane());
        }

        if (reviewChangesDialog) {
            // The dialog is modal and shown from its constructor, so the layout check below runs
            // only after it closes.
            new SynchronizationDialog(workspace, diffModel, forceCheckScriptBox, dialogName);
        }

        // After an import into a project without layouts, a default layout with the tables opens,
        // is arranged and scrolls to its first node.
        if (workspace.getProject() != null && workspace.getProject().layouts.isEmpty()) {
            workspace.getProject().createDefaultLayout();
            DiagramPane diagramPane = workspace.ensureLayoutPane().diagramPane;
            diagramPane.getModel().autoLayout();
            // An empty node list yields null, so the tip and scrolling are skipped when the layout
            // has no nodes.
            DiagramNode firstNode = diagramPane.getModel().nodes.isEmpty() ? null : diagramPane.getModel().nodes.get(0);
            if (firstNode != null) {
                if (Tip.isEnabled("tipCreateProjectOnline.text")) {
                    diagramPane.showTip(workspace.getContext().getResourceMap(SynchronizationDialog.class).getString("tipCreateProjectOnline.text"), diagramPane.toViewPoint(firstNode.getPosition()));
                }
                diagramPane.scrollToPosition(firstNode.getPosition());
            }
            workspace.getFrame().refreshTitle();
        }
        // Reached on every path, including "no differences" and cancel.
        workspace.releaseResources();
    }


    /**
     * Looks up resources under SynchronizationDialog, which holds the checkbox, banner and tip
     * texts used above.
     */
    private org.jdesktop.application.ResourceMap getResourceMap() {
        return workspace.getContext().getResourceMap(SynchronizationDialog.class);
    }


}
