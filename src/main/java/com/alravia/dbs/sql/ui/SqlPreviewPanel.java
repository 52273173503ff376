/*
 * Shows generated SQL in a read-only editor without line numbers inside a scroll pane. The
 * constructor wires a PropertyHandler onto the workspace frame, which feeds preview text in
 * through setPreviewText, and a popup listener onto the editor painter for copying.
 */
package com.alravia.dbs.sql.ui;

import com.alravia.dbs.project.ui.frame.Workspace;

import java.awt.BorderLayout;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class SqlPreviewPanel extends JPanel {

    public static final String PREVIEW_FRAME_NAME = "Preview";

    /**
     * Package-private so the copy action and the scroll runnable can reach it.
     */
    final SqlCodeEditor editor;

    public SqlPreviewPanel(final Workspace workspace) {
        super(new BorderLayout());
        editor = new SqlCodeEditor(workspace, workspace.getProject().getAllDiagrams(), workspace.getProject().getDbType(), false);
        editor.setEditable(false);
        editor.setLineNumberVisible(false);
        workspace.getFrame().addPropertyChangeListener(new PropertyHandler(this, workspace));
        editor.getPainter().addMouseListener(new PopupMouseListener(this));
        add(new JScrollPane(editor), BorderLayout.CENTER);
    }

    public void setPreviewText(String text) {
        final Rectangle rect = editor.getVisibleRect();
        editor.setText(text);
        // restore the previous scroll position once the new text is laid out
        SwingUtilities.invokeLater(new ScrollRunnable(this, rect));
    }



}
