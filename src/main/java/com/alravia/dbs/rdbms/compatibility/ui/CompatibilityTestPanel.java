/*
 * Builds a form for running database compatibility checks: a heading, a schema chooser, a
 * scrolling output area and an Execute button. Pressing Execute checks that the workspace is both
 * connected and online, then creates a CompatibilityTestTask. That task starts itself, reads the
 * chosen schema and writes its progress into the output area through the package-visible fields.
 */
package com.alravia.dbs.rdbms.compatibility.ui;

import com.alravia.dbs.diagram.util.swing.PaddedTableLayout;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.project.ui.frame.Workspace;

import info.clearthought.layout.TableLayout;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.jdesktop.application.ResourceMap;

public class CompatibilityTestPanel  extends JPanel  {
    final Workspace workspace;
    final JTextArea outputArea = new JTextArea();
    /**
     * Filled once in the constructor from the project's schemes. The task reads its selection when
     * Execute is pressed, and that selection is null if there was no project or it had no schemes.
     */
    final JComboBox schemaCombo = new JComboBox();


    public CompatibilityTestPanel(Workspace workspace) {
        // The middle column and the third row take the spare space, so the output area grows with
        // the panel.
        super(new PaddedTableLayout(new double[][]{
                        {TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED}, // Columns
                        {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED}}));  // Rows
        this.workspace = workspace;

        final JPanel southPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
        southPanel.add(new JButton(new AbstractAction("Execute") {
            public void actionPerformed(ActionEvent e) {
                // Both conditions must hold; otherwise a dialog explains the requirement and no
                // task is created.
                if (!workspace.isConnected() || !workspace.isOnline()) {
                    JOptionPane.showMessageDialog(CompatibilityTestPanel.this, "This test requires a connection to the database");
                } else {
                    new CompatibilityTestTask(CompatibilityTestPanel.this);
                }
            }
        }));

        if (workspace.getProject() != null) {
            for (Schema schema : workspace.getProject().schemes) {
                schemaCombo.addItem(schema);
            }
        }
        // TableLayout constraints read column, row, end column, end row, then horizontal and
        // vertical alignment, so the heading and the output area span all three columns.
        add(new JLabel(getResourceMap().getString("compatibilityLabel.text")), "0,0,2,0,f,c");
        add(new JLabel("Create test tables in schema"), "0,1,l,c");
        add(schemaCombo, "1,1,l,c");
        add(new JScrollPane(outputArea), "0,2,2,2,f,f");
        add(southPanel, "2,3,r,c");
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    }

    public ResourceMap getResourceMap() {
        return workspace.getContext().getResourceMap(CompatibilityTestPanel.class);
    }
}
