/*
 * Reverse-engineers a new SQLite file in a JUnit temporary folder through the same steps the
 * import uses. A session is attached to the project, each schema's tables are listed, then
 * SchemaReverser reads all the listed schemas, with a progress monitor that never cancels. The
 * session is released and the connection dropped before the checks, which read only the project
 * model.
 */
package com.alravia.dbs.rdbms.reverseEngineer.schema;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alravia.dbs.diagram.model.NodeSet;
import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.layout.model.IndexType;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.rdbms.connect.config.DatabaseConnection;
import com.alravia.dbs.rdbms.connect.config.ConnectionSession;
import com.alravia.dbs.rdbms.connect.config.DatabaseNames;
import com.alravia.dbs.rdbms.connect.config.DriverRegistry;
import com.alravia.dbs.rdbms.connect.config.JdbcDriver;
import com.alravia.dbs.rdbms.connect.config.ProgressMonitor;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PrimaryKeyImportTest {

    @TempDir
    Path folder;

    /**
     * SQLite reports the columns of a primary key as nullable; read from the database, the keys
     * stay primary keys over NOT NULL columns once the project is refreshed, and the unique
     * constraint stays unique.
     */
    @Test
    void sqlitePrimaryKeysStayPrimaryKeys() throws Exception {
        Project project = new Project("rev", DatabaseNames.getTemplate("Sqlite"));
        JdbcDriver driver = (JdbcDriver) DriverRegistry.getDrivers("Sqlite").get(0);
        // The connection is built directly on the first SQLite driver; its database file is set on
        // the next line, before any session opens.
        DatabaseConnection sqlite = new DatabaseConnection(project, "sqlite", "Sqlite", driver, null, 0, null, null, false);
        sqlite.setDatabase(folder.resolve("keys.db").toString());
        ConnectionSession session = sqlite.openSession("reverse engineer");
        try {
            // item has a one-column key and a named unique constraint; line has a composite key,
            // so both key shapes are checked.
            session.execute("CREATE TABLE item ( id INTEGER PRIMARY KEY, code TEXT, CONSTRAINT unq_code UNIQUE ( code ) )");
            session.execute("CREATE TABLE line ( item_id INTEGER, pos INTEGER, PRIMARY KEY ( item_id, pos ) )");
            // Attaching fills project.schemes, which the loop below walks.
            session.attachProject(project);
            // Every schema is listed and added to the node set, so reverseSchemas reads all of
            // them.
            NodeSet nodes = new NodeSet();
            for (Schema schema : project.schemes) {
                SchemaReverser.listTablesAndViews(session, schema);
                nodes.addNode(schema);
            }
            // A monitor that never cancels lets the read run to the end; messages are dropped.
            SchemaReverser.reverseSchemas(project, nodes, session, new ProgressMonitor() {
                public void setMessage(String message) {
                }

                public void complete() {
                }

                public boolean isCancelled() {
                    return false;
                }
            });
        } finally {
            // The session is released before the connection is dropped, even if a statement fails.
            session.release();
            sqlite.disconnect();
        }
        Schema schema = project.schemes.get(0);
        TableLayout item = schema.findTable("item");
        assertEquals(IndexType.PRIMARY_KEY, item.getPrimaryKey().getType());
        // The key column must come out mandatory even though SQLite reports it as nullable.
        assertEquals(true, item.findColumn("id").isMandatory());
        // Index order matters here: the primary key comes first, then the unique constraint.
        assertEquals(List.of(IndexType.PRIMARY_KEY, IndexType.UNIQUE), item.indexes.stream().map(i -> i.getType()).toList());
        TableLayout line = schema.findTable("line");
        // The composite key keeps its columns in declared order: item_id, then pos.
        assertEquals(List.of("item_id", "pos"), line.getPrimaryKey().getColumns().stream().map(Column::getName).toList());
    }
}
