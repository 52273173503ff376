/*
 * Background task behind the generate scripts dialog: the constructor copies the dialog's choices
 * into fields, hides the dialog and hands itself to the task service. In the background the CREATE
 * statements and/or the table rows as INSERTs go to one PrintWriter, over either a UTF-8 file
 * stream or a string buffer. On success the file path is reported or the buffered text opens in a
 * new SQL editor; on failure the error is shown and the hidden dialog appears again.
 */
package com.alravia.dbs.dialogs;

import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.layout.ui.LayoutPane;
import com.alravia.dbs.rdbms.connect.config.DatabaseSession;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncRow;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncSide;
import com.alravia.dbs.sql.statement.SqlScriptNode;
import com.alravia.dbs.sql.ui.SqlEditor;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import org.jdesktop.application.Task;

/**
 * Writes the script chosen in the generate scripts dialog: the CREATE statements of the project's
 * schemas and/or INSERT statements with the rows of its tables read from the database, into a
 * new SQL editor or into the chosen file. Starts itself.
 */
class ExportTask extends Task {

    private final GenerateSchemaScriptsDialog dialog;
    private final boolean schema;
    private final boolean data;
    private final boolean toFile;
    private final boolean delayForeignKeys;
    /**
     * Buffered script text, set on the background thread for succeeded to open; it stays null when
     * writing to a file.
     */
    private String script;
    /**
     * Count of INSERT statements written over all tables, only reported in the log.
     */
    private int rows;

    ExportTask(GenerateSchemaScriptsDialog dialog) {
        super(dialog.workspace);
        this.dialog = dialog;
        // The choices are read here, before the dialog is hidden, so the background work does not
        // read the dialog's controls.
        this.schema = dialog.schemaCheckBox.isSelected();
        this.data = dialog.dataCheckBox.isSelected();
        this.toFile = dialog.fileRadio.isSelected();
        this.delayForeignKeys = dialog.delayForeignKeysOption.isChecked();
        setMessage("Generate script");
        dialog.setVisible(false);
        // Executing comes last, so every field is set before the background thread can start.
        dialog.workspace.getContext().getTaskService().execute(this);
    }

    @Override
    protected Object doInBackground() throws Exception {
        Thread.currentThread().setName("DbSchema: generate script");
        StringWriter buffer = new StringWriter();
        // When writing to a file the buffer stays unused; closing the PrintWriter at the end of
        // the try also closes the file stream.
        Writer out = toFile ? new OutputStreamWriter(new FileOutputStream(dialog.outputFile), StandardCharsets.UTF_8) : buffer;
        try (PrintWriter writer = new PrintWriter(out)) {
            if (schema) {
                writeSchemaScript(writer);
            }
            if (data) {
                writeData(writer);
            }
            // PrintWriter keeps write errors to itself, so checkError, which also flushes, is
            // where a failed write turns into an exception and sends the task to failed.
            if (writer.checkError()) {
                throw new IOException("Error writing " + (toFile ? dialog.outputFile : "script"));
            }
        }
        script = toFile ? null : buffer.toString();
        return null;
    }

    /**
     * The CREATE script of every schema. With 'delay foreign keys' the statements creating foreign
     * keys come after all the others, so each refers to tables that already exist.
     */
    private void writeSchemaScript(PrintWriter writer) throws IOException {
        StringWriter text = new StringWriter();
        for (Schema schemaItem : dialog.project.schemes) {
            // All schemas are written into one text first, so that foreign key statements can be
            // moved to the end across schemas.
            new SyncRow(null, schemaItem).writeScript(dialog.project.getDbType(), null, SyncSide.right, new PrintWriter(text));
        }
        // Statements are split at a semicolon followed by a blank line, and each is written back
        // with that separator; pieces holding only whitespace are dropped.
        String[] statements = text.toString().split(";\n\n");
        List<String> foreignKeys = new ArrayList<String>();
        for (String statement : statements) {
            if (statement.trim().length() == 0) {
                continue;
            }
            // Only ALTER statements mentioning FOREIGN KEY are delayed; a foreign key declared
            // inside a CREATE TABLE stays where it is.
            if (delayForeignKeys && statement.toUpperCase().contains("FOREIGN KEY") && statement.trim().toUpperCase().startsWith("ALTER")) {
                foreignKeys.add(statement);
            } else {
                writer.print(statement + ";\n\n");
            }
        }
        for (String statement : foreignKeys) {
            writer.print(statement + ";\n\n");
        }
    }

    /**
     * One INSERT per row of every table of the project, read through a session of the active
     * connection.
     */
    private void writeData(PrintWriter writer) throws Exception {
        DatabaseSession session = dialog.workspace.connectToDatabase("Export data");
        if (session == null) {
            // Throwing here sends the task to failed, which shows this message.
            throw new Exception("No database connection");
        }
        try {
            Connection connection = session.getNativeConnection();
            for (Schema schemaItem : dialog.project.schemes) {
                for (TableLayout table : schemaItem.tables) {
                    setMessage("Export " + table.getName());
                    String name = table.getQualifiedName();
                    // Each table gets its own statement and result set, closed before the next
                    // table is read.
                    try (Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery("SELECT * FROM " + name)) {
                        ResultSetMetaData meta = rs.getMetaData();
                        StringBuilder columns = new StringBuilder();
                        // The column list is built once per table from the metadata; JDBC columns
                        // count from 1.
                        for (int i = 1; i <= meta.getColumnCount(); i++) {
                            columns.append(i > 1 ? ", " : "").append(meta.getColumnName(i));
                        }
                        while (rs.next()) {
                            StringBuilder values = new StringBuilder();
                            for (int i = 1; i <= meta.getColumnCount(); i++) {
                                values.append(i > 1 ? ", " : "").append(literal(rs.getObject(i), meta.getColumnType(i)));
                            }
                            // A row (1, O'Neil) of table s.t with columns ID and NAME, of types
                            // INTEGER and VARCHAR, gives INSERT INTO s.t ( ID, NAME ) VALUES ( 1,
                            // 'O''Neil' ); with the name quoted and its quote doubled.
                            writer.print("INSERT INTO " + name + " ( " + columns + " ) VALUES ( " + values + " );\n");
                            rows++;
                        }
                        writer.print("\n");
                    }
                }
            }
            // The session is released after the last table, or released with the error before the
            // error is rethrown.
            session.release();
        } catch (Exception e) {
            session.releaseOnError(e);
            throw e;
        }
    }

    /**
     * Numbers and booleans as they are, null as NULL, byte arrays and BLOBs as hex literals, CLOBs
     * by their text, anything else quoted with its quotes doubled.
     */
    private static String literal(Object value, int sqlType) throws SQLException {
        if (value == null) {
            return "NULL";
        }
        if (value instanceof Blob) {
            // LOBs are read whole from position 1, then written as bytes or as quoted text.
            value = ((Blob) value).getBytes(1, (int) ((Blob) value).length());
        } else if (value instanceof Clob) {
            value = ((Clob) value).getSubString(1, (int) ((Clob) value).length());
        }
        if (value instanceof byte[]) {
            StringBuilder hex = new StringBuilder("X'");
            for (byte b : (byte[]) value) {
                // Each byte becomes two hex digits; masking with 0xFF keeps a negative byte from
                // widening, so -1 gives FF.
                hex.append(String.format("%02X", b & 0xFF));
            }
            return hex.append("'").toString();
        }
        // The column's SQL type decides the quoting: a DECIMAL 12.50 is written 12.50, while a
        // DATE or the text of a CLOB column is quoted.
        switch (sqlType) {
            case Types.BIT:
            case Types.BOOLEAN:
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
            case Types.DECIMAL:
            case Types.NUMERIC:
                return String.valueOf(value);
            default:
                return "'" + String.valueOf(value).replace("'", "''") + "'";
        }
    }

    @Override
    protected void succeeded(Object result) {
        Logger.logInfo("Generated script" + (data ? " with " + rows + " rows" : ""));
        // The dialog is disposed only on success; failed shows it again instead.
        dialog.dispose();
        if (toFile) {
            JOptionPane.showMessageDialog(dialog.workspace.getFrame(), "Script written to " + dialog.outputFile);
        } else {
            // The script opens in a new SQL editor of the layout pane, with the whole buffered
            // text set at once.
            LayoutPane pane = dialog.workspace.ensureLayoutPane();
            SqlScriptNode node = pane.layoutModel.newSqlEditor("Generated script");
            SqlEditor editor = (SqlEditor) pane.openEditor(node);
            editor.setText(script);
        }
    }

    @Override
    protected void failed(Throwable cause) {
        Logger.logErrorWithThrowable("Error generating script", cause);
        ErrorDialogs.showError(dialog.workspace.getFrame(), "Error generating script", cause.toString());
        // The dialog was only hidden, so it can be shown again for another attempt.
        dialog.setVisible(true);
    }
}
