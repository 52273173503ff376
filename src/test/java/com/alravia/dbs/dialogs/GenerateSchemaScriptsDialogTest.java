/*
 * Creates an H2 project table ITEM and fills a matching database table with two rows, one quoted
 * text with bytes and one of nulls. The test runs the schema and data script action to a file,
 * then replays the script on a second, empty database. Reading the rows back checks that quoting,
 * binary data and nulls survive the round trip.
 */
package com.alravia.dbs.dialogs;

import static com.alravia.dbs.layout.ui.editors.EditorDesk.*;
import static org.junit.jupiter.api.Assertions.*;

import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.project.ui.frame.Workspace;
import com.alravia.dbs.rdbms.connect.config.DatabaseConnection;
import com.alravia.dbs.rdbms.connect.config.ConnectionSession;
import com.alravia.dbs.rdbms.connect.config.ResultSetWrapper;
import com.alravia.dbs.rdbms.connect.config.SqlQuery;

import java.io.File;
import java.nio.file.Files;
import java.sql.Blob;
import java.util.concurrent.CompletableFuture;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class GenerateSchemaScriptsDialogTest {

    @AfterEach
    void close() {
        closeWindows();
    }

    /**
     * Tools > Generate schema and data scripts, to a file: the script creates the project's table
     * and inserts the database's rows; run on an empty database it gives the same table and rows.
     */
    @Test
    void schemaAndDataScriptToAFileRebuildsTheDatabase() throws Exception {
        Project project = project("scripts", "H2");
        TableLayout item = project.schemes.get(0).newTable("ITEM");
        item.addColumn("ID", project.getDbType().getIntegerType());
        item.addColumn("NAME", project.getDbType().getVarcharType()).setLength(20);
        item.addColumn("DATA", project.getDbType().getDataType("BLOB"));
        DatabaseConnection db = h2(project, "scriptdb", "");
        project.connections.add(db);
        // The doubled quote in 'it''s' and the two-byte hex literal test escaping and binary
        // output; the second row tests nulls.
        sql(db, "create schema APP", "create table APP.ITEM(ID int, NAME varchar(20), DATA blob)", "insert into APP.ITEM values (1, 'it''s', X'CAFE')", "insert into APP.ITEM values (2, null, null)");
        Workspace ws = open(project);
        File file = new File(Files.createTempDirectory("scripts").toFile(), "all.sql");

        CompletableFuture<Void> done = action(ws, "generateSchemaAndDataScripts");
        GenerateSchemaScriptsDialog dialog = window(GenerateSchemaScriptsDialog.class);
        edt(() -> {
            dialog.dataCheckBox.setSelected(true);
            // The file radio is selected before the choose button is clicked, and pickFile answers
            // the chooser the click opens.
            dialog.fileRadio.doClick();
            dialog.chooseFileButton.doClick();
        });
        pickFile(file);
        // outputFile is set only after the chooser returns, so the test waits for it before
        // pressing OK.
        waitFor(() -> file.equals(dialog.outputFile), "the chosen file");
        // The OK button is found by its component name, not its label.
        edt(() -> find(dialog, AbstractButton.class, b -> "OK".equals(b.getName())).doClick());
        assertEquals("Script written to " + file, answer(0));
        await(done);

        String script = Files.readString(file.toPath());
        DatabaseConnection copy = h2(new Project("copy"), "scriptcopy", "");
        // The script is split at each semicolon followed by whitespace and a newline, so
        // "...);\n\nINSERT" splits, while the quoted text stays whole.
        sql(copy, script.split(";\\s*\\n"));
        // A separate project and database name ensure the script runs on an empty database.
        ConnectionSession session = copy.openSession("check");
        try {
            ResultSetWrapper rs = session.executeQuery(new SqlQuery("SELECT NAME, DATA FROM APP.ITEM ORDER BY ID"));
            assertTrue(rs.next());
            assertEquals("it's", rs.getString(1));
            // a binary value goes into the script as its bytes
            assertArrayEquals(new byte[]{(byte) 0xCA, (byte) 0xFE}, ((Blob) rs.getObject(2)).getBytes(1, 2));
            assertTrue(rs.next());
            assertNull(rs.getString(1));
            assertFalse(rs.next());
            rs.close();
        } finally {
            // The session is released in finally, even when a check fails.
            session.release();
        }
    }
}
