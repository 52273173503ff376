/*
 * Asks whether a new project should start from a live database or offline, then hands off to the
 * matching flow. The constructor creates two mutually exclusive radio buttons with online
 * preselected, all before pack(), and then centers and shows the dialog. createContentPanel places
 * those buttons with their descriptions. The OK, Cancel and Help buttons get their actions from
 * the framework action map by method name. OK closes the wizard first and then starts the database
 * flow or opens an OfflineProject. Cancel only closes, and Help opens the database-templates
 * topic.
 */
package com.alravia.dbs.layout.ui.editors;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.StandardDialog;
import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.diagram.util.swing.PaddedTableLayout;
import com.alravia.dbs.diagram.util.swing.SwingBorders;
import com.alravia.dbs.preferences.HelpTopic;
import com.alravia.dbs.project.ui.frame.Workspace;

import info.clearthought.layout.TableLayout;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Create new Project wizard, where the user can specify if the database is online or offline.
 */
public class ProjectWizard extends StandardDialog {
    /**
     * It supplies the resource map, the action map and the parent frame, and it is handed to
     * whichever project flow OK starts.
     */
    private final Workspace workspace;

    private final JRadioButton onlineOption;
    private final JRadioButton offlineOption;

    public ProjectWizard(Workspace workspace) {
        super(workspace.getFrame(), "Create New Project Wizard");
        this.workspace = workspace;

        // Labels come from this class's resource map under online.title and offline.title.
        onlineOption = new JRadioButton(workspace.getContext().getResourceMap(ProjectWizard.class).getString("online.title"));
        offlineOption = new JRadioButton(workspace.getContext().getResourceMap(ProjectWizard.class).getString("offline.title"));

        // The group makes the options exclusive, and online is the default choice.
        ButtonGroup group = new ButtonGroup();
        group.add(onlineOption);
        group.add(offlineOption);
        onlineOption.setSelected(true);
        pack();
        // A null parent centers the dialog on the screen.
        setLocationRelativeTo(null);
        setVisible(true);
    }

    @Override
    public JComponent createBannerPanel() {
        // Returning null means no banner area.
        return null;
    }

    public JComponent createContentPanel() {
        // The 30-pixel first column indents each description under its option, and each option's
        // constraint spans both columns.
        JPanel panel = new JPanel(new PaddedTableLayout(new double[][]{{30, TableLayout.FILL}, {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
        panel.add(onlineOption, "0,0,1,0,l,c");
        panel.add(new JLabel(workspace.getContext().getResourceMap(ProjectWizard.class).getString("online.description")), "1,1,l,c");
        panel.add(offlineOption, "0,2,1,2,l,c");
        panel.add(new JLabel(workspace.getContext().getResourceMap(ProjectWizard.class).getString("offline.description")), "1,3,l,c");
        setInitFocusedComponent(onlineOption);
        panel.setBorder(SwingBorders.titledBorderWithMargin("Create Options"));
        return panel;
    }

    public ButtonPanel createButtonPanel() {
        ButtonPanel buttonPanel = new ButtonPanel();

        // The names resolve to the ok, cancel and help methods below.
        JButton bOk = new JButton(getAction("ok"));
        JButton bCancel = new JButton(getAction("cancel"));
        JButton bHelp = new JButton(getAction("help"));

        buttonPanel.addButton(bOk, ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonPanel.addButton(bCancel, ButtonPanel.CANCEL_BUTTON);
        buttonPanel.addButton(bHelp, ButtonPanel.HELP_BUTTON);

        setDefaultCancelAction(bCancel.getAction());
        setDefaultAction(bOk.getAction());
        getRootPane().setDefaultButton(bOk);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        buttonPanel.setSizeConstraint(ButtonPanel.NO_LESS_THAN);

        return buttonPanel;
    }

    public Action getAction(String name) {
        return workspace.getContext().getActionMap(this).get(name);
    }

    @org.jdesktop.application.Action
    public void ok() {
        setDialogResult(RESULT_AFFIRMED);
        setVisible(false);
        dispose();
        // Online calls the workspace's database flow; otherwise an OfflineProject is opened with
        // the same workspace.
        if (onlineOption.isSelected()) {
            workspace.newProjectFromDb();
        } else {
            Logger.logDebug("Create offline project");
            new OfflineProject(workspace);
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
        // Opens the database-templates help topic, not the layout topic.
        HelpTopic.databaseTemplates.show(this);
    }

}
