package com.alravia.dbs.data.ui;

import com.alravia.dbs.data.result.ResultTableModel;
import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.preferences.TextStylePreference;
import com.alravia.dbs.sql.ui.SqlColors;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Output of a script run: each statement's text, its result message or error, and the rows of
 * each query printed as text columns, in the script result styles.
 */
public class ScriptResultPane extends JPanel {

    final DataEditor editor;
    private final ResultTableModel resultModel = new ScriptResultListener(this);
    private final JTextPane textPane = new JTextPane();
    private final JLabel messageLabel = new JLabel(" ");
    private boolean idle = true;
    /**
     * Rows of the result model already printed, and the column names printed last, so each
     * refresh prints only new rows and a header when a new query starts.
     */
    private int printedRows = 0;
    private String[] printedColumns;

    public ScriptResultPane(DataEditor editor) {
        super(new BorderLayout());
        this.editor = editor;
        textPane.setEditable(false);
        textPane.setFont(SqlColors.resultFont.getFont());
        add(messageLabel, BorderLayout.NORTH);
        add(new JScrollPane(textPane), BorderLayout.CENTER);
    }

    public ResultTableModel getResultModel() {
        return resultModel;
    }

    public void showMessage(String message) {
        messageLabel.setForeground(Color.BLACK);
        messageLabel.setText(message);
    }

    public void showErrorMessage(String message, int offset) {
        messageLabel.setForeground(Color.RED);
        messageLabel.setText(message);
    }

    public void setIdle(boolean idle) {
        boolean oldValue = this.idle;
        this.idle = idle;
        firePropertyChange("idle", oldValue, idle);
    }

    public boolean isIdle() {
        return idle;
    }

    /**
     * Comment-only statements and other plain text.
     */
    public void appendText(String text) {
        append(text, SqlColors.commentStyle);
    }

    public void appendResult(String text) {
        append(text, SqlColors.dataStyle);
    }

    public void appendError(String text) {
        append(text, SqlColors.errorStyle);
    }

    /**
     * Called by the result model each time pending rows are applied, on the timer or on the
     * script thread. The text is built here, while the rows are stable, and added to the document
     * on the event thread.
     */
    void refreshResults() {
        final StringBuilder header = new StringBuilder();
        final StringBuilder data = new StringBuilder();
        final int columnCount = resultModel.getColumnCount();
        if (resultModel.getRowCount() < printedRows) {
            printedRows = 0;
        }
        if (columnCount > 0 && resultModel.getRowCount() > printedRows) {
            String[] columns = new String[columnCount];
            for (int c = 0; c < columnCount; c++) {
                columns[c] = resultModel.getColumnName(c);
            }
            if (!java.util.Arrays.equals(columns, printedColumns)) {
                printedColumns = columns;
                for (int c = 0; c < columnCount; c++) {
                    header.append(c > 0 ? "\t" : "").append(columns[c]);
                }
            }
            for (int r = printedRows; r < resultModel.getRowCount(); r++) {
                Object[] row = resultModel.getRow(r);
                for (int c = 0; c < row.length; c++) {
                    data.append(c > 0 ? "\t" : "").append(row[c]);
                }
                data.append('\n');
            }
            printedRows = resultModel.getRowCount();
        }
        if (header.length() > 0 || data.length() > 0) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    if (header.length() > 0) {
                        append(header.toString(), SqlColors.dataHeaderStyle);
                    }
                    if (data.length() > 0) {
                        append(data.toString(), SqlColors.dataStyle);
                    }
                }
            });
        }
    }

    /**
     * Adds the text as a new line in the given style and scrolls to it.
     */
    private void append(String text, TextStylePreference style) {
        if (text == null) {
            return;
        }
        SimpleAttributeSet attributes = new SimpleAttributeSet();
        StyleConstants.setForeground(attributes, style.getColor());
        StyleConstants.setBold(attributes, style.isBold());
        StyleConstants.setItalic(attributes, style.isItalic());
        StyledDocument doc = textPane.getStyledDocument();
        try {
            doc.insertString(doc.getLength(), text.endsWith("\n") ? text : text + "\n", attributes);
        } catch (BadLocationException ex) {
            Logger.logErrorThrowable(ex);
        }
        textPane.setCaretPosition(doc.getLength());
    }
}
