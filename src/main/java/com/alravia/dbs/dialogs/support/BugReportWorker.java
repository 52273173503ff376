/*
 * Shows a modal form in the constructor that asks for a problem description and an optional email.
 * Only when the user presses OK with a description that is not blank does the worker start itself.
 * The background step hands both texts to BugReport.post, which adds the log and the system
 * details. done then reports the outcome on the event thread, with either a thank-you or a warning
 * that names the report address and the cause.
 */
package com.alravia.dbs.dialogs.support;

import com.alravia.dbs.deadlock.Logger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.concurrent.ExecutionException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingWorker;

/**
 * Asks the user to describe the problem, then sends it as a bug report with the output log; when
 * nothing answers at the report site, the user is told.
 */
public class BugReportWorker extends SwingWorker<Void, Void> {

    private final Frame parent;
    /**
     * These are read from the form once the dialog closes and are final, so the values the
     * background thread uses are fixed before execute starts it.
     */
    private final String problem;
    private final String email;

    public BugReportWorker(Frame parent) {
        this.parent = parent;
        JTextArea problemArea = new JTextArea(8, 50);
        problemArea.setLineWrap(true);
        problemArea.setWrapStyleWord(true);
        JTextField emailField = new JTextField(30);
        JPanel panel = new JPanel(new BorderLayout(5, 5));
        panel.add(new JLabel("<html>Describe the problem and the steps that lead to it.<br>The output logs are sent with the report."), BorderLayout.NORTH);
        JScrollPane scroll = new JScrollPane(problemArea);
        scroll.setPreferredSize(new Dimension(500, 180));
        panel.add(scroll, BorderLayout.CENTER);
        JPanel emailPanel = new JPanel(new BorderLayout(5, 5));
        emailPanel.add(new JLabel("Email for the answer (optional)"), BorderLayout.WEST);
        emailPanel.add(emailField, BorderLayout.CENTER);
        panel.add(emailPanel, BorderLayout.SOUTH);
        // This blocks until the user closes the dialog, so the texts below are the ones the user
        // left when closing.
        int answer = JOptionPane.showConfirmDialog(parent, panel, "Report a bug", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        this.problem = problemArea.getText();
        this.email = emailField.getText();
        // Cancel, closing the window, or a description of only spaces sends nothing, and the
        // worker is never executed. An empty email still goes out as an empty parameter.
        if (answer == JOptionPane.OK_OPTION && problem.trim().length() > 0) {
            execute();
        }
    }

    @Override
    protected Void doInBackground() throws Exception {
        Thread.currentThread().setName("DbSchema: report bug");
        // Any exception from post ends the work here and reaches done through get.
        BugReport.post(problem, email);
        return null;
    }

    @Override
    protected void done() {
        try {
            get();
            Logger.logInfo("Bug report sent");
            JOptionPane.showMessageDialog(parent, "The report was sent. Thank you.", "Report a bug", JOptionPane.INFORMATION_MESSAGE);
        } catch (InterruptedException e) {
            Logger.logErrorThrowable(e);
        } catch (ExecutionException e) {
            // The cause is the exception thrown by BugReport.post, for example a timeout once its
            // 15 s connect limit passes.
            Logger.logErrorWithThrowable("Bug report failed", e.getCause());
            JOptionPane.showMessageDialog(parent, "The report could not be sent to " + BugReport.REPORTS_URL + "\n" + e.getCause(), "Report a bug", JOptionPane.WARNING_MESSAGE);
        }
    }
}
