package com.alravia.dbs.rdbms.reverseEngineer.ui;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.alravia.dbs.diagram.util.swing.SwingBorders;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.rdbms.reverseEngineer.tasks.ReverseEngineerTask;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;

/**
 * Non-modal window showing the progress of a reverse engineering task: a progress bar and the log
 * of its messages. The task closes the window when it ends; Cancel stops the task and closes it.
 */
public class ReverseEngineerProgressDialog extends StandardDialog {

    private final ReverseEngineerTask task;
    private final JProgressBar progressBar = new JProgressBar();
    private final DefaultListModel messageModel = new DefaultListModel();
    private final JList messageList = new JList(messageModel);

    public ReverseEngineerProgressDialog(Workspace workspace, ReverseEngineerTask task) {
        super(workspace.getFrame(), "Reverse engineering", false);
        this.task = task;
        progressBar.setIndeterminate(true);
        progressBar.setStringPainted(false);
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
        JScrollPane scrollPane = new JScrollPane(messageList);
        scrollPane.setPreferredSize(new Dimension(450, 200));
        JPanel panel = new JPanel(new BorderLayout(5, 10));
        panel.add(progressBar, BorderLayout.NORTH);
        panel.add(scrollPane, BorderLayout.CENTER);
        panel.setBorder(SwingBorders.titledBorderWithMargin("Loading the schemes"));
        return panel;
    }

    @Override
    public ButtonPanel createButtonPanel() {
        ButtonPanel buttonPanel = new ButtonPanel();
        JButton cancelButton = new JButton(new AbstractAction(UIDefaultsLookup.getString("OptionPane.cancelButtonText")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A cancelled task does not reach its failure handling, which closes this window
                // otherwise, so it is closed here.
                task.cancel(true);
                close();
            }
        });
        buttonPanel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);
        setDefaultCancelAction(cancelButton.getAction());
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        buttonPanel.setSizeConstraint(ButtonPanel.NO_LESS_THAN);
        return buttonPanel;
    }

    /**
     * Appends a message to the log and scrolls to it.
     */
    public void addMessage(String message) {
        messageModel.addElement(message);
        messageList.ensureIndexIsVisible(messageModel.getSize() - 1);
    }

    /**
     * The bar leaves its indeterminate state with the first known progress.
     */
    public void setProgress(int value, int min, int max) {
        progressBar.setIndeterminate(false);
        progressBar.setMinimum(min);
        progressBar.setMaximum(max);
        progressBar.setValue(value);
    }

    public void close() {
        setVisible(false);
        dispose();
    }
}
