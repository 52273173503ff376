/*
 * Exercises the comparison tree against an H2 and a SQLite database created per test, and against
 * a second project read from XML. The database tests follow one cycle: reverse engineer the
 * database into the project, edit the model or the database, then build a SyncRow from the project
 * and a freshly reverse-engineered copy. Next they choose a direction and either commit the DDL to
 * the database or apply the database side to the model, then compare again. compareWithDatabase
 * builds the right side. rows flattens the tree, statements collapses script whitespace, and
 * projectFile with load turns XML text into a project.
 */
package com.alravia.dbs.rdbms.sync.compare.tree;

import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.layout.model.Index;
import com.alravia.dbs.layout.model.IndexType;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.project.xml.SaxProjectLoader;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.InProcessDatabase;
import com.alravia.dbs.rdbms.connect.config.DatabaseConnection;
import com.alravia.dbs.rdbms.connect.config.ConnectionSession;
import com.alravia.dbs.rdbms.reverseEngineer.tasks.LoadSchemaTask;
import com.alravia.dbs.rdbms.sync.actions.SqlStatement;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SyncRowTest {

    /**
     * JUnit gives each test a new empty directory, so the database files made under it never carry
     * tables over from another test.
     */
    @TempDir
    Path dir;

    /**
     * Compare with the database, as the workspace's synchronization task does: the project's
     * schemas are read into a copy and compared with the project. Objects on one side only and a
     * changed column type are the differences; their DDL, run on the database, leaves none.
     */
    @Test
    void committedDifferencesLeaveNoneOnTheNextCompare() throws Exception {
        DatabaseConnection connection = InProcessDatabase.connect("H2", dir.resolve("db"));
        // These objects exist before the import, so the project starts with them and they are not
        // differences.
        InProcessDatabase.sql(connection,
                "create table customer(id int primary key, name varchar(20))",
                "create table orders(id int primary key, note varchar(200))",
                "create index ix_orders_note on orders(note)");
        Project project = connection.project;
        // H2 puts unqualified tables in its default schema PUBLIC, so the project schema is named
        // to match.
        Schema schema = project.addScheme("PUBLIC", null, "PUBLIC");
        ConnectionSession session = connection.openSession("Import");
        LoadSchemaTask.reverseEngineerSchema(schema, session);
        // The import session is released before more SQL runs on the same connection.
        session.release();

        // Created after the import, these exist only in the database and become the two drops at
        // the top of the expected script.
        InProcessDatabase.sql(connection,
                "create table audit(id int)",
                "create index ix_orders_id_note on orders(id, note)");
        DatabaseDialect dialect = project.getDbType();
        // ADDED exists only in the project, so it is created with its primary key inline.
        TableLayout added = schema.newTable("ADDED");
        Column id = added.addColumn("ID", dialect.getIntegerType());
        id.setMandatory(true);
        Index primaryKey = added.addIndex("PK_ADDED");
        primaryKey.setType(IndexType.PRIMARY_KEY);
        primaryKey.addColumn(id);
        TableLayout customer = schema.tables.getByName("CUSTOMER");
        Column email = customer.addColumn("EMAIL", dialect.getVarcharType());
        email.setLength(50);
        customer.addIndex("IX_CUSTOMER_EMAIL").addColumn(email);
        // The database still has 200, so the column differs and yields the ALTER COLUMN to 400.
        schema.tables.getByName("ORDERS").columns.getByName("NOTE").setLength(400);

        SyncRow diff = compareWithDatabase(project, connection);
        // Setting the action on the root sets it for the whole tree: every difference below shows
        // up in the toRight script, with left, the project, as the source.
        diff.setAction(SyncAction.toRight);
        // The expected order puts the drops first, then the new table, then the column and index
        // changes per table.
        assertEquals(List.of(
                "DROP TABLE PUBLIC.AUDIT",
                "DROP INDEX IX_ORDERS_ID_NOTE",
                "CREATE TABLE PUBLIC.ADDED ( ID INTEGER NOT NULL, CONSTRAINT PK_ADDED PRIMARY KEY ( ID ) )",
                "ALTER TABLE PUBLIC.CUSTOMER ADD EMAIL VARCHAR(50)",
                "CREATE INDEX IX_CUSTOMER_EMAIL ON PUBLIC.CUSTOMER ( EMAIL )",
                "ALTER TABLE PUBLIC.ORDERS ALTER COLUMN NOTE VARCHAR(400)"),
                statements(diff, dialect));
        // The DDL runs on the live database here, not only as text.
        diff.commit(SyncSide.left, SyncAction.toRight, connection);

        // The second compare reverse-engineers a fresh copy, so zero differences shows that every
        // committed statement had its effect.
        assertEquals(0, compareWithDatabase(project, connection).countDiffs());
    }

    /**
     * A unique key dropped from the project is dropped from SQLite by its index name, and a table
     * applied to the project alone gets no key to a table left out of it.
     */
    @Test
    void sqliteDropsAUniqueKeyAndTheModelTakesNoKeyToAMissingTable() throws Exception {
        DatabaseConnection connection = InProcessDatabase.connect("Sqlite", dir.resolve("lite.db"));
        InProcessDatabase.sql(connection,
                "create table customer(id integer primary key, email text)",
                "create unique index uq_customer_email on customer(email)",
                "create table orders(id integer primary key, customer_id integer references customer(id))");
        Project project = connection.project;
        // SQLite gets the dialect's default schema rather than a named one as in the H2 test.
        Schema schema = project.getDbType().createDefaultSchema(project, null);
        ConnectionSession session = connection.openSession("Import");
        LoadSchemaTask.reverseEngineerSchema(schema, session);
        session.release();

        TableLayout customer = schema.tables.getByName("customer");
        // After this mark and the refresh, the compare treats the unique index as absent from the
        // project, so toRight drops it from SQLite by the name uq_customer_email.
        customer.getIndexes().getByName("uq_customer_email").markModified();
        project.refresh();
        SyncRow diff = compareWithDatabase(project, connection);
        diff.setAction(SyncAction.toRight);
        diff.commit(SyncSide.left, SyncAction.toRight, connection);
        assertEquals(0, compareWithDatabase(project, connection).countDiffs());

        // Both tables now differ, but only the orders row is given an action below; the customer
        // row keeps none.
        schema.tables.getByName("orders").markModified();
        customer.markModified();
        project.refresh();
        diff = compareWithDatabase(project, connection);
        // rows walks the whole tree, because a table row can sit below schema rows rather than at
        // the root.
        for (SyncRow row : rows(diff)) {
            // The right side is the database copy, so this matches the row of the database's
            // orders table.
            if (row.getEntity(SyncSide.right) instanceof TableLayout table && table.getName().equals("orders")) {
                row.setAction(SyncAction.toLeft);
            }
        }
        // apply changes the model only, taking the right side into the left for rows marked
        // toLeft.
        diff.apply(SyncSide.left, SyncAction.toLeft);
        // The foreign key of orders points to customer, whose row was not applied, so the orders
        // table taken into the project ends with no foreign keys.
        assertEquals(List.of(), List.copyOf(schema.tables.getByName("orders").getForeignKeys()));
    }

    /**
     * Compare with a project file, with no connection: schemas pair by name, and the script
     * makes the other side like the project.
     */
    @Test
    void comparesWithAProjectFile() throws Exception {
        // The project has note at length 40 and an extra table added; the other file has note at
        // 20 and no added table.
        Project project = load(projectFile("<column name=\"note\" type=\"VARCHAR\" jt=\"12\" length=\"40\"/>",
                "<table name=\"added\"><column name=\"id\" type=\"INTEGER\" jt=\"4\"/></table>"));
        Project other = load(projectFile("<column name=\"note\" type=\"VARCHAR\" jt=\"12\" length=\"20\"/>", ""));

        // The null selection stands where a connection's selection goes, so only the two projects
        // are compared.
        SyncRow diff = new SyncRow(project, null, other);
        diff.setAction(SyncAction.toRight);
        StringWriter script = new StringWriter();
        diff.writeScript(project.getDbType(), SyncAction.toRight, SyncSide.left, new PrintWriter(script));

        // Two differences: the table only the project has, and the changed length of note.
        assertEquals(2, diff.countDiffs());
        // Collapsing whitespace makes the assertion independent of the script's line breaks and
        // tabs.
        assertEquals("CREATE TABLE s.added ( id INTEGER ) ; ALTER TABLE s.orders ALTER COLUMN note VARCHAR(40);",
                script.toString().replaceAll("\\s+", " ").trim());
    }

    private static SyncRow compareWithDatabase(Project project, DatabaseConnection connection) {
        // The copy is the right side, so reverse engineering into it leaves the project itself
        // untouched.
        Project database = project.copy();
        ConnectionSession session = connection.openSession("Compare with database");
        for (Schema schema : project.schemes) {
            // copyScheme gives one schema of the copy per project schema, filled from the database
            // through one shared session.
            LoadSchemaTask.reverseEngineerSchema(database.copyScheme(schema), session);
        }
        session.release();
        return new SyncRow(project, connection.selection, database);
    }

    /**
     * Pre-order flattening: the row itself first, then each child's subtree, e.g. root, schema,
     * table.
     */
    private static List<SyncRow> rows(SyncRow row) {
        List<SyncRow> rows = new ArrayList<>(List.of(row));
        for (Object child : row.getChildren()) {
            rows.addAll(rows((SyncRow) child));
        }
        return rows;
    }

    private static List<String> statements(SyncRow diff, DatabaseDialect dialect) {
        List<String> statements = new ArrayList<>();
        // The statements list holds plain Objects, hence the cast to SqlStatement.
        for (Object statement : diff.buildScript(dialect, SyncAction.toRight, SyncSide.left).statements) {
            // Each statement is collapsed to single spaces, e.g. "CREATE TABLE X (\n\tID INTEGER
            // )" becomes "CREATE TABLE X ( ID INTEGER )".
            statements.add(((SqlStatement) statement).toString().replaceAll("\\s+", " ").trim());
        }
        return statements;
    }

    /**
     * Builds an H2 project with schema s and table orders: a mandatory id, the given note column,
     * then any extra table XML after orders.
     */
    private static String projectFile(String noteColumn, String otherTable) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<project name=\"p\" database=\"H2\">\n"
                + "<schema name=\"s\" schemaname=\"s\">\n<table name=\"orders\">\n"
                + "<column name=\"id\" type=\"INTEGER\" jt=\"4\" mandatory=\"y\"/>\n" + noteColumn + "</table>\n"
                + otherTable + "</schema>\n</project>\n";
    }

    private static Project load(String file) throws Exception {
        // The file text is encoded as UTF-8 to match the declared encoding, and the loader reads
        // it from memory.
        return new SaxProjectLoader(null, new ByteArrayInputStream(file.getBytes(StandardCharsets.UTF_8))).getProject();
    }
}
