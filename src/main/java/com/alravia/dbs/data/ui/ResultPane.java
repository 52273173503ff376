package com.alravia.dbs.data.ui;

import com.jidesoft.combobox.MultilineStringExComboBox;
import com.jidesoft.grid.CellStyleTable;
import com.alravia.dbs.data.result.ResultTableModel;
import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.dialogs.FileChooserTask;
import com.alravia.dbs.dialogs.FileDialogMode;
import com.alravia.dbs.diagram.util.swing.PaddedTableLayout;
import com.alravia.dbs.sql.ui.SqlColors;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.jdesktop.application.Action;

/**
 * Shows the rows of one query in a table, with the last message above it. With an export file
 * set, the query's rows are written to that file as they arrive instead of being kept in the
 * table.
 */
public class ResultPane extends JPanel {

    final DataEditor editor;
    /**
     * Loads the rows of runQuery; while exporting it hands each row to writeRow.
     */
    public final ResultTableModel resultModel = new ResultExportListener(this) {
        @Override
        public void beginLoad(String[] headers, int[] types) {
            // Kept for the XML and Excel exports, which name the columns in each row or header.
            exportColumns = headers;
            super.beginLoad(headers, types);
        }
    };
    private final MultilineStringExComboBox messageCombo = new MultilineStringExComboBox();
    private final JTable table = new CellStyleTable();
    private String sql;
    private boolean idle = true;

    PrintWriter exportWriter;
    ExportFormat exportFormat;
    private File exportFile;
    private String[] exportColumns;
    private boolean exportHeaderWritten;

    public ResultPane(DataEditor editor) {
        super(new BorderLayout());
        this.editor = editor;
        messageCombo.setToolTipText("Double-click to read the complete message");
        table.setModel(resultModel);
        table.setFont(SqlColors.resultFont.getFont());
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        JPanel messagePanel = new JPanel(new PaddedTableLayout(5, 0, new double[][]{
                {5, -1.0, -2.0},
                {1, -2.0, 2}
        }));
        messagePanel.add(messageCombo, "1,1,f,c");
        messagePanel.add(new JButton(getAction("saveToFile")), "2,1,r,c");
        add(messagePanel, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    public javax.swing.Action getAction(String name) {
        return editor.getWorkspace().getContext().getActionMap(this).get(name);
    }

    public ResultTableModel getResultModel() {
        return resultModel;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public String getSql() {
        return sql;
    }

    public void showMessage(String message) {
        messageCombo.setSelectedItem(message);
        messageCombo.setForeground(Color.BLACK);
    }

    /**
     * Shows the message in red; an offset above -1 is the error position within the statement,
     * passed to the editor so it can mark it.
     */
    public void showErrorMessage(String message, int offset) {
        messageCombo.setSelectedItem(message);
        messageCombo.setForeground(Color.RED);
        editor.setStatus(offset, message);
    }

    /**
     * An event is fired only when the value actually changes.
     */
    public void setIdle(boolean idle) {
        boolean oldValue = this.idle;
        this.idle = idle;
        firePropertyChange("idle", oldValue, idle);
    }

    public boolean isIdle() {
        return idle;
    }

    public boolean isSavingToFile() {
        return exportWriter != null;
    }

    /**
     * Asks for a format and a file, then runs the pane's statement again with every row written
     * to that file.
     */
    @Action
    public void saveToFile() {
        if (sql == null) {
            showMessage("Run a query first.");
            return;
        }
        JComboBox formatCombo = new JComboBox(ExportFormat.values());
        if (JOptionPane.showConfirmDialog(this, formatCombo, "Save result as", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
            return;
        }
        final ExportFormat format = (ExportFormat) formatCombo.getSelectedItem();
        new FileChooserTask(this, "Save result to file", format.fileType, FileDialogMode.save) {
            @Override
            protected void onFileChosen(File file) {
                try {
                    openExportFile(file, format);
                    editor.runQuery(sql, ResultPane.this);
                } catch (IOException ex) {
                    Logger.logErrorWithThrowable("Error opening export file", ex);
                    showErrorMessage(ex.toString(), -1);
                }
            }
        };
    }

    void openExportFile(File file, ExportFormat format) throws IOException {
        if (exportWriter != null && !idle) {
            throw new IOException("An export to " + exportFile + " is still running");
        }
        // A writer left by a save whose query never started (no session) is ended and closed.
        closeExportFile();
        exportFile = file;
        exportFormat = format;
        exportHeaderWritten = false;
        exportColumns = null;
        exportWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)));
        switch (format) {
            case xml:
                exportWriter.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<result>\n");
                break;
            case excel2003:
            case excel2007:
                exportWriter.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<?mso-application progid=\"Excel.Sheet\"?>\n"
                        + "<Workbook xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\" xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\">\n"
                        + "<Worksheet ss:Name=\"Result\">\n<Table>\n");
                break;
            default:
                break;
        }
    }

    /**
     * Writes one row in the export format; called from the loading thread. The CSV header is
     * written by the result model, the Excel header row here before the first row.
     */
    void writeRow(Object[] values) {
        if (exportWriter == null) {
            return;
        }
        switch (exportFormat) {
            case xml: {
                StringBuilder sb = new StringBuilder("  <row>\n");
                for (int i = 0; i < values.length; i++) {
                    String name = exportColumns != null && i < exportColumns.length ? exportColumns[i] : "column" + (i + 1);
                    sb.append("    <column name=\"").append(escapeXml(name)).append('"');
                    if (values[i] == null) {
                        sb.append("/>\n");
                    } else {
                        sb.append('>').append(escapeXml(String.valueOf(values[i]))).append("</column>\n");
                    }
                }
                exportWriter.write(sb.append("  </row>\n").toString());
                break;
            }
            case excel2003:
            case excel2007:
                writeExcelHeader();
                exportWriter.write(excelRow(values));
                break;
            default: {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < values.length; i++) {
                    if (i > 0) {
                        sb.append(exportFormat.delimiter);
                    }
                    sb.append(csvValue(values[i]));
                }
                exportWriter.write(sb.append('\n').toString());
                break;
            }
        }
    }

    private void writeExcelHeader() {
        if (!exportHeaderWritten && exportColumns != null) {
            exportWriter.write(excelRow(exportColumns));
        }
        exportHeaderWritten = true;
    }

    private static String excelRow(Object[] values) {
        StringBuilder sb = new StringBuilder("<Row>");
        for (Object value : values) {
            if (value == null) {
                sb.append("<Cell/>");
            } else {
                String type = value instanceof Number ? "Number" : "String";
                sb.append("<Cell><Data ss:Type=\"").append(type).append("\">").append(escapeXml(String.valueOf(value))).append("</Data></Cell>");
            }
        }
        return sb.append("</Row>\n").toString();
    }

    /**
     * Values holding the delimiter, a quote or a line break are quoted, with quotes doubled.
     */
    private String csvValue(Object value) {
        if (value == null) {
            return "";
        }
        String text = String.valueOf(value);
        if (text.contains(exportFormat.delimiter) || text.indexOf('"') > -1 || text.indexOf('\n') > -1 || text.indexOf('\r') > -1) {
            return '"' + text.replace("\"", "\"\"") + '"';
        }
        return text;
    }

    private static String escapeXml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Ends and closes the export file, if one is open; the pane shows rows on screen again after.
     */
    void closeExportFile() {
        if (exportWriter == null) {
            return;
        }
        switch (exportFormat) {
            case xml:
                exportWriter.write("</result>\n");
                break;
            case excel2003:
            case excel2007:
                writeExcelHeader();
                exportWriter.write("</Table>\n</Worksheet>\n</Workbook>\n");
                break;
            default:
                break;
        }
        exportWriter.close();
        if (exportWriter.checkError()) {
            Logger.logError("Error writing export file " + exportFile);
        }
        exportWriter = null;
    }
}
