/*
 * Builds small databases in a JUnit temporary folder with InProcessDatabase and reads them into
 * each connection's own project. The first test checks columns, indexes, constraints, keys, views,
 * sequences and functions after a filtered read. The second checks the foreign keys
 * ForeignKeyGenerator deduces from names, and the third checks SQLite's unnamed foreign keys. The
 * helpers loadSchema, keys, assertIndex and names turn model objects into ordered or sorted
 * strings, so the assertions compare plain lists.
 */
package com.alravia.dbs.rdbms.reverseEngineer.schema;

import com.alravia.dbs.diagram.model.NodeSet;
import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.layout.model.Constraint;
import com.alravia.dbs.layout.model.ForeignKey;
import com.alravia.dbs.layout.model.Index;
import com.alravia.dbs.layout.model.IndexType;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.layout.model.ViewLayout;
import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.rdbms.InProcessDatabase;
import com.alravia.dbs.rdbms.connect.config.DatabaseConnection;
import com.alravia.dbs.rdbms.connect.config.ConnectionSession;
import com.alravia.dbs.rdbms.connect.config.ProgressMonitor;
import com.alravia.dbs.rdbms.reverseEngineer.tasks.LoadSchemaTask;
import com.alravia.dbs.rdbms.sync.compare.SyncTreeHelper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * New project from database, as ReverseEngineerTask runs it without its windows: the session
 * attached to the new project gives it the database's schemas, the schema dialog loads the one
 * the user opens (LoadSchemaTask), and the objects the user checks are read (SchemaReverser) and
 * the others pruned.
 */
class SchemaReverserTest {

    @TempDir
    Path dir;

    /**
     * A shared monitor that never cancels, so every read runs to the end.
     */
    private static final ProgressMonitor MONITOR = new ProgressMonitor() {
        public void setMessage(String message) {
        }

        public void complete() {
        }

        public boolean isCancelled() {
            return false;
        }
    };

    @Test
    void readsTheCheckedObjectsOfASchema() {
        // H2 upper-cases unquoted names, which is why lookups below use APP, CUSTOMER and the
        // like.
        DatabaseConnection connection = InProcessDatabase.connect("H2", dir.resolve("db"));
        InProcessDatabase.sql(connection,
                "create schema app",
                "create table app.customer(id int primary key, code varchar(10) not null, amount decimal(10,2) default 5,"
                        + " constraint unq_code unique(code), constraint ck_amount check (amount >= 0))",
                "create table app.orders(id int primary key, customer_id int, note varchar(200),"
                        + " constraint fk_orders_customer foreign key (customer_id) references app.customer(id))",
                "create index ix_orders_note on app.orders(note)",
                "create view app.v_orders as select id, note from app.orders",
                "create sequence app.seq_orders",
                "create alias app.abs_value for 'java.lang.Math.abs(int)'",
                "create table app.skipped(id int)");
        Project project = connection.project;

        ConnectionSession session = connection.openSession("Reverse Engineering Task");
        session.attachProject(project);
        // Attaching gives the project every schema, PUBLIC included, before any of them is read.
        assertNotNull(project.schemes.getByName("PUBLIC"));
        Schema app = project.schemes.getByName("APP");
        // Loading APP fills its object lists, so the getByName calls below can find the objects to
        // check.
        LoadSchemaTask.reverseEngineerSchema(app, session);
        NodeSet checked = new NodeSet();
        for (String name : new String[]{"CUSTOMER", "ORDERS"}) {
            checked.addNode(app.tables.getByName(name));
        }
        checked.addNode(app.views.getByName("V_ORDERS"));
        checked.addNode(app.sequences.getByName("SEQ_ORDERS"));
        checked.addNode(app.functions.getByName("ABS_VALUE"));
        // Only the checked objects are read. applyFilter then prunes the rest, which removes
        // SKIPPED and the PUBLIC schema, since nothing in it was checked.
        SchemaReverser.reverseSchemas(project, checked, session, MONITOR);
        SyncTreeHelper.applyFilter(project, checked);
        session.release();

        assertEquals(List.of("APP"), names(project.schemes));
        assertEquals(List.of("CUSTOMER", "ORDERS"), names(app.tables));
        TableLayout customer = app.tables.getByName("CUSTOMER");
        assertEquals(List.of("ID", "CODE", "AMOUNT"), names(customer.columns));
        Column code = customer.columns.getByName("CODE");
        assertEquals("VARCHAR(10)", code.getTypeText());
        assertTrue(code.isMandatory());
        Column amount = customer.columns.getByName("AMOUNT");
        // Type text and default are joined into one string, DECIMAL(10,2) 5, so a single
        // comparison covers both.
        assertEquals("DECIMAL(10,2) 5", amount.getTypeText() + " " + amount.getDefaultValue());
        assertIndex(customer, IndexType.PRIMARY_KEY, "ID");
        assertIndex(customer, IndexType.UNIQUE, "CODE");
        Constraint check = customer.constraints.getByName("CK_AMOUNT");
        // Only the start of the check text is pinned: the column name in quotes followed by >=.
        assertTrue(check.getText().startsWith("\"AMOUNT\" >= "), check.getText());

        TableLayout orders = app.tables.getByName("ORDERS");
        assertIndex(orders, IndexType.NORMAL, "NOTE");
        ForeignKey foreignKey = orders.getForeignKeys().getByName("FK_ORDERS_CUSTOMER");
        // assertSame shows the key points at the very TableLayout read for CUSTOMER, not at a
        // table of the same name.
        assertSame(customer, foreignKey.getTargetTable());
        assertEquals("CUSTOMER_ID", foreignKey.getColumnNames());

        ViewLayout view = app.views.getByName("V_ORDERS");
        assertEquals(List.of("ID", "NOTE"), names(view.getColumns()));
        // Runs of whitespace are collapsed first, so line breaks in the stored script do not
        // affect the match at its end.
        assertTrue(view.getScript().replaceAll("\\s+", " ").endsWith("FROM \"APP\".\"ORDERS\""), view.getScript());
        assertEquals(List.of("SEQ_ORDERS"), names(app.sequences));
        assertEquals(List.of("ABS_VALUE"), names(app.functions));
    }

    /**
     * Imported without foreign keys, the project may get keys deduced from column names
     * (ReverseEngineerTask offers it): a column named after a table and its one-column key, or
     * named as a key other than ID, of the key's type, and not the table's own key.
     */
    @Test
    void deducesForeignKeysFromColumnNames() {
        DatabaseConnection connection = InProcessDatabase.connect("H2", dir.resolve("db"));
        InProcessDatabase.sql(connection,
                "create table customer(id int primary key)",
                "create table product(product_no varchar(10) primary key)",
                "create table orders(id int primary key, customer_id int, customerid bigint)",
                "create table item(orders_id int primary key, product_no varchar(10), customerid int)");
        Project project = connection.project;
        // The schema is only loaded, not read through reverseSchemas, so it has no foreign keys
        // yet and every key below comes from the generator.
        Schema schema = loadSchema(connection, "PUBLIC");

        // 3 keys are deduced. ORDERS.CUSTOMER_ID (int) matches CUSTOMER.ID. ORDERS.CUSTOMERID is
        // bigint against an int key, so it gets none. ITEM.ORDERS_ID is ITEM's own key, so it gets
        // none. ITEM.PRODUCT_NO matches PRODUCT's key name and type, and ITEM.CUSTOMERID (int)
        // matches CUSTOMER plus ID.
        assertEquals(3, ForeignKeyGenerator.generate(project, false));
        assertEquals(List.of("CUSTOMER_ID>CUSTOMER"), keys(schema.tables.getByName("ORDERS")));
        assertEquals(List.of("CUSTOMERID>CUSTOMER", "PRODUCT_NO>PRODUCT"), keys(schema.tables.getByName("ITEM")));
    }

    /**
     * SQLite names no foreign key: each gets a name of its own, so keys to two tables, or two
     * keys to the same table, stay apart.
     */
    @Test
    void unnamedSqliteForeignKeysStayApart() {
        DatabaseConnection connection = InProcessDatabase.connect("Sqlite", dir.resolve("lite.db"));
        InProcessDatabase.sql(connection,
                "create table customer(id integer primary key)",
                "create table product(code text primary key)",
                "create table orders(id integer primary key, customer_id integer references customer(id),"
                        + " billed_to integer references customer(id), product text references product(code))");
        // SQLite's only schema comes in under the name Default.
        Schema schema = loadSchema(connection, "Default");

        TableLayout orders = schema.tables.getByName("orders");
        // billed_to has no name linking it to customer; it gets a key only because the table
        // declares one.
        assertEquals(List.of("billed_to>customer", "customer_id>customer", "product>product"), keys(orders));
        // Three distinct names for three keys, two of which target the same table.
        assertEquals(3, new HashSet<>(names(orders.getForeignKeys())).size());
    }

    /**
     * The schema of the connection's project, loaded whole as the schema dialog loads it.
     */
    private static Schema loadSchema(DatabaseConnection connection, String name) {
        // The same session steps the schema dialog takes: attach, then load the named schema
        // whole.
        ConnectionSession session = connection.openSession("Reverse Engineering Task");
        session.attachProject(connection.project);
        Schema schema = connection.project.schemes.getByName(name);
        LoadSchemaTask.reverseEngineerSchema(schema, session);
        // The session is released before returning; the schema object keeps what was loaded.
        session.release();
        return schema;
    }

    private static List<String> keys(TableLayout table) {
        List<String> keys = new ArrayList<>();
        for (ForeignKey key : table.getForeignKeys()) {
            // Each key becomes columns>target, with the target table written through its toString.
            keys.add(key.getColumnNames() + ">" + key.getTargetTable());
        }
        // A null comparator sorts in natural String order, so the order in which keys were read
        // does not matter.
        keys.sort(null);
        return keys;
    }

    private static void assertIndex(TableLayout table, IndexType type, String columns) {
        for (Index index : table.getIndexes()) {
            // A match needs both the type and exactly one column with that name.
            if (index.getType() == type && names(index.getColumns()).equals(List.of(columns))) {
                return;
            }
        }
        // The failure message lists the indexes the table does have.
        throw new AssertionError("No " + type + " index on " + columns + " in " + names(table.getIndexes()));
    }

    private static List<String> names(List<?> items) {
        List<String> names = new ArrayList<>();
        for (Object item : items) {
            // Relies on each item's toString giving its name, which every list comparison in this
            // class depends on.
            names.add(item.toString());
        }
        return names;
    }
}
