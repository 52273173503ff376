/*
 * Modal Swing dialog that steps through a list of statements, keeping the one shown in the editor
 * at index step. Execute and Execute all each start a SqlUploadTask on this dialog, Skip moves
 * step on by one, and Cancel disposes the dialog. Every move goes through advanceStatement, which
 * refreshes the editor and then calls updateState, so the buttons and the label follow step and
 * running. Closing the window releases any session held in session.
 */
package com.alravia.dbs.sql.ui;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.StandardDialog;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.rdbms.connect.config.DatabaseConnection;
import com.alravia.dbs.rdbms.connect.config.DatabaseSession;
import com.alravia.dbs.rdbms.sync.actions.StatementList;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.jdesktop.application.Application;

/**
 * Runs a list of statements, such as a synchronization script, on a database one by one: the current statement is shown in an
 * editor, where it can be changed before it runs, and can be run, run with all the rest, or
 * skipped. The session opened by the first run is released when the dialog closes.
 */
public class SqlUploadDialog extends StandardDialog {

    final Application application;
    final DatabaseConnection connector;
    /**
     * Not assigned in this class; the close listener releases it and sets it back to null.
     */
    DatabaseSession session;
    /**
     * Read by updateState: while true, every button, Cancel included, is disabled.
     */
    boolean running = false;
    /**
     * Index of the statement shown in the editor; equals the count once all are done.
     */
    int step = 0;
    final SqlCodeEditor statementEditor;
    final JTextArea messageArea = new JTextArea(4, 60);
    final JButton cancelButton = new JButton();
    private final List<String> statements = new ArrayList<>();
    private final JButton runButton = new JButton();
    private final JButton runAllButton = new JButton();
    private final JButton skipButton = new JButton();
    private final JLabel stepLabel = new JLabel();

    public SqlUploadDialog(Workspace workspace, DatabaseConnection connector, StatementList statementList) {
        // The true argument makes the dialog modal, so setVisible at the end of the constructor
        // blocks until the dialog closes.
        super(workspace.getFrame(), "Execute statements on " + connector, true);
        this.application = workspace;
        this.connector = connector;
        // Each statement is copied as its String.valueOf text, so a null entry becomes the text
        // null and later changes to the source list are not seen here.
        for (Object statement : statementList.statements) {
            statements.add(String.valueOf(statement));
        }
        statementEditor = new SqlCodeEditor(workspace, workspace.getProject().getAllDiagrams(), connector.getDialect(), false);
        messageArea.setEditable(false);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                // Covers the case where nothing ran; setting null after release keeps a second
                // close event from releasing again.
                if (session != null) {
                    session.release();
                    session = null;
                }
            }
        });
        // An offset of 0 only refreshes: it shows the first statement and sets the label and the
        // buttons.
        advanceStatement(0);
        pack();
        setLocationRelativeTo(workspace.getFrame());
        setVisible(true);
    }

    @Override
    public JComponent createBannerPanel() {
        // Null leaves the dialog without a banner.
        return null;
    }

    @Override
    public JComponent createContentPanel() {
        // The label goes on top, the editor in the centre at 600 by 250, and the four-row message
        // area below.
        JScrollPane editorScroll = new JScrollPane(statementEditor);
        editorScroll.setPreferredSize(new Dimension(600, 250));
        JPanel panel = new JPanel(new BorderLayout(5, 5));
        panel.add(stepLabel, BorderLayout.NORTH);
        panel.add(editorScroll, BorderLayout.CENTER);
        panel.add(new JScrollPane(messageArea), BorderLayout.SOUTH);
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        return panel;
    }

    @Override
    public ButtonPanel createButtonPanel() {
        ButtonPanel buttonPanel = new ButtonPanel();
        runButton.setAction(new AbstractAction("Execute") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The Execute all action differs only in passing true.
                new SqlUploadTask(SqlUploadDialog.this, false);
            }
        });
        runAllButton.setAction(new AbstractAction("Execute all") {
            @Override
            public void actionPerformed(ActionEvent e) {
                new SqlUploadTask(SqlUploadDialog.this, true);
            }
        });
        skipButton.setAction(new AbstractAction("Skip") {
            @Override
            public void actionPerformed(ActionEvent e) {
                advanceStatement(1);
            }
        });
        cancelButton.setAction(new AbstractAction("Cancel") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // dispose closes the window, which fires windowClosed and so releases the session.
                dispose();
            }
        });
        buttonPanel.addButton(runButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonPanel.addButton(runAllButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonPanel.addButton(skipButton, ButtonPanel.OTHER_BUTTON);
        buttonPanel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        return buttonPanel;
    }

    public boolean hasNextStatement() {
        // False once step reaches the count, and from the start for an empty list.
        return step < statements.size();
    }

    /**
     * Moves by the given number of statements and shows the one reached in the editor.
     */
    void advanceStatement(int count) {
        // Clamped at the count: with 3 statements and step 2, a skip gives min(3, 3) = 3, the
        // editor is emptied and the label reads All 3 statements done.
        step = Math.min(statements.size(), step + count);
        statementEditor.setText(hasNextStatement() ? statements.get(step) : "");
        updateState();
    }

    /**
     * The run buttons are enabled only between runs and while statements remain.
     */
    void updateState() {
        // Skip shares the run condition, so nothing can move step while a run is going.
        boolean canRun = !running && hasNextStatement();
        runButton.setEnabled(canRun);
        runAllButton.setEnabled(canRun);
        skipButton.setEnabled(canRun);
        // Cancel stays disabled while running, so the dialog cannot be closed from its button
        // during a run.
        cancelButton.setEnabled(!running);
        // Step is zero-based, so the label adds one: step 0 of 5 reads Statement 1 of 5.
        stepLabel.setText(hasNextStatement() ? "Statement " + (step + 1) + " of " + statements.size() : "All " + statements.size() + " statements done");
    }
}
