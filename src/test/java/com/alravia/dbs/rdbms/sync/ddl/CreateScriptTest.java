/*
 * Checks the create scripts that ShopProject produces for PostgreSQL, MySQL and H2, and for the
 * sample project loaded from disk. Most checks look for substrings of the generated text. The
 * Oracle test checks an index-rename statement from the dialect's index DDL. The H2 test runs the
 * script through a DatabaseSession and reads the resulting schemas, constraints, index columns,
 * view and sequence back from INFORMATION_SCHEMA. assertContains reports the first missing piece
 * with the whole script, and rows reads the first column of a query.
 */
package com.alravia.dbs.rdbms.sync.ddl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.layout.model.Index;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.project.xml.SaxProjectLoader;
import com.alravia.dbs.project.xml.ShopProject;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.connect.config.DatabaseNames;
import com.alravia.dbs.rdbms.connect.config.DatabaseConnection;
import com.alravia.dbs.rdbms.connect.config.DatabaseSession;
import com.alravia.dbs.rdbms.connect.config.DriverRegistry;
import com.alravia.dbs.rdbms.connect.config.JdbcDriver;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CreateScriptTest {

    /**
     * JUnit gives each test its own empty folder, so the H2 file database starts empty.
     */
    @TempDir
    Path folder;

    /**
     * The create script of the project comes out in each database's own syntax: its quotes, its
     * auto-increment, its comments, the keys inline and the foreign key with both actions.
     */
    @Test
    void createScriptInEachDialectsSyntax() throws Exception {
        // PostgreSQL quotes the reserved word order with double quotes. It writes comments as
        // COMMENT ON statements and adds the foreign key later by ALTER TABLE with both
        // referential actions.
        Project postgres = ShopProject.build("PostgreSQL");
        String pg = ShopProject.createScript(postgres, postgres.getDbType());
        assertContains(pg, "CREATE SCHEMA hr;", "CREATE SCHEMA sales;",
                "CREATE SEQUENCE sales.seq_emp START WITH 100;",
                "\tid                   integer NOT NULL,",
                "\tsalary               decimal(10,2) DEFAULT 0,",
                "\t\"order\"              integer,",
                "CONSTRAINT pk_employees PRIMARY KEY ( id ),\n\tCONSTRAINT unq_email UNIQUE ( email )\n )",
                "COMMENT ON TABLE sales.employees IS 'Staff'",
                "COMMENT ON COLUMN sales.employees.email IS 'Work address'",
                "CREATE INDEX idx_hired ON sales.employees ( hired, \"order\" )",
                "CREATE VIEW sales.v_emp AS SELECT id, email FROM sales.employees;",
                "ALTER TABLE sales.employees ADD CONSTRAINT fk_emp_dept FOREIGN KEY ( dept_id ) REFERENCES hr.departments( id ) ON DELETE CASCADE ON UPDATE SET NULL;");

        // MySQL quotes with backticks and marks the id AUTO_INCREMENT. It sets the table comment
        // by ALTER TABLE and the column comment by MODIFY with the column's full type.
        Project mysqlProject = ShopProject.build("MySql");
        String mysql = ShopProject.createScript(mysqlProject, mysqlProject.getDbType());
        assertContains(mysql, "CREATE SCHEMA hr;",
                "\tid                   INT NOT NULL AUTO_INCREMENT,",
                "\tsalary               DECIMAL(10,2) DEFAULT 0,",
                "\t`order`              INT,",
                "CONSTRAINT pk_employees PRIMARY KEY ( id ),\n\tCONSTRAINT unq_email UNIQUE ( email )\n )",
                "ALTER TABLE sales.employees COMMENT 'Staff'",
                "ALTER TABLE sales.employees MODIFY email VARCHAR(100) COMMENT 'Work address';",
                "CREATE INDEX idx_hired ON sales.employees ( hired, `order` )",
                "REFERENCES hr.departments( id ) ON DELETE CASCADE ON UPDATE SET NULL;");
        // every table comes before the foreign key that refers to it
        assertTrue(mysql.indexOf("CREATE TABLE hr.departments") < mysql.indexOf("FOREIGN KEY"), mysql);
    }

    /**
     * An index renamed in an Oracle project is altered in its schema, in Oracle's syntax.
     */
    @Test
    void renamedIndexInOracleSyntax() {
        // The Oracle dialect comes from the named templates; no database is needed, only the
        // generated text.
        DatabaseDialect oracle = DatabaseNames.getTemplate("Oracle");
        TableLayout orders = new Project("Orders", oracle).addScheme("sales", null, "sales").newTable("orders");
        orders.addColumn("placed", oracle.getDateType());
        Index placed = orders.addIndex("idx_placed");
        // The old index is named with its schema in the output while the new name stays bare, as
        // the expected text sales.idx_placed ... idx_day shows.
        String sql = oracle.indexDdl().renameIndex(null, placed, new Index(orders, "idx_day")).toString();
        assertTrue(sql.contains("ALTER INDEX sales.idx_placed RENAME TO idx_day"), sql);
    }

    /**
     * The H2 script runs in an H2 database through the program's own session and leaves the
     * schemas, tables, keys, view and sequence there.
     */
    @Test
    void h2ScriptRunsInH2() throws Exception {
        Project project = ShopProject.build("H2");
        String script = ShopProject.createScript(project, project.getDbType());
        // The first H2 driver in the registry is used.
        JdbcDriver driver = (JdbcDriver) DriverRegistry.getDrivers("H2").get(0);
        DatabaseConnection h2 = new DatabaseConnection(project, "h2", "H2", driver, null, 0, "sa", "", false);
        // The database lives in a file under the test folder, so nothing outlives the test.
        h2.setDatabase(folder.resolve("shop").toString());
        DatabaseSession session = h2.openSession("create script");
        try {
            // The script ends each statement with a semicolon and a blank line; pieces that are
            // only whitespace, such as after the last separator, are skipped.
            for (String statement : script.split(";\n\n")) {
                if (!statement.isBlank()) {
                    session.execute(statement);
                }
            }
            session.commit();
            // H2 stores unquoted names in upper case, so hr.departments reads back as
            // HR.DEPARTMENTS; ORDER BY 1 fixes the list order.
            assertEquals(List.of("HR.DEPARTMENTS", "SALES.EMPLOYEES", "SALES.V_EMP"),
                rows(session, "SELECT TABLE_SCHEMA || '.' || TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA IN ('HR', 'SALES') ORDER BY 1"));
            assertEquals(List.of("FK_EMP_DEPT FOREIGN KEY", "PK_EMPLOYEES PRIMARY KEY", "UNQ_EMAIL UNIQUE"),
                rows(session, "SELECT CONSTRAINT_NAME || ' ' || CONSTRAINT_TYPE FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS WHERE TABLE_NAME = 'EMPLOYEES' ORDER BY 1"));
            // The column created as quoted "order" keeps its lower case, unlike hired, which
            // becomes HIRED.
            assertEquals(List.of("HIRED", "order"),
                rows(session, "SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.INDEX_COLUMNS WHERE INDEX_NAME = 'IDX_HIRED' ORDER BY ORDINAL_POSITION"));
            session.execute("INSERT INTO hr.departments ( id, name ) VALUES ( 1, 'Sales' )");
            // The insert gives no id, so the view's single row shows the id the database generated
            // for it, 1.
            session.execute("INSERT INTO sales.employees ( dept_id, email ) VALUES ( 1, 'a@b.c' )");
            assertEquals(List.of("1"), rows(session, "SELECT id FROM sales.v_emp"));
            // The sequence was created START WITH 100, so its first value is 100.
            assertEquals(List.of("100"), rows(session, "SELECT NEXT VALUE FOR sales.seq_emp"));
        } finally {
            // The finally block releases the session and closes the connection even when an
            // assertion fails.
            session.release();
            h2.disconnect();
        }
    }

    /**
     * The sample project shipped in samples/ opens and its create script comes out for its
     * database.
     */
    @Test
    void sampleProjectOpensAndItsScriptComesOut() throws Exception {
        // The sample is read from the directory named by Logger.samplesDir.
        File sample = new File(new File(Logger.samplesDir), "Sample Project.dbs");
        Project project = new SaxProjectLoader(null, new FileInputStream(sample)).getProject();
        String script = ShopProject.createScript(project, project.getDbType());
        assertContains(script, "CREATE SCHEMA shop;", "CREATE TABLE shop.customers (", "CREATE TABLE shop.orders (",
                "CREATE TABLE shop.products (", "CREATE TABLE shop.order_items (", "CREATE VIEW shop.customer_orders AS",
                "CONSTRAINT pk_order_items PRIMARY KEY ( order_id, product_id )",
                "FOREIGN KEY ( customer_id ) REFERENCES shop.customers( id ) ON DELETE CASCADE");
    }

    private static void assertContains(String script, String... parts) {
        for (String part : parts) {
            // The message supplier is built only when the check fails, so the whole script is
            // formatted just then.
            assertTrue(script.contains(part), () -> "missing: " + part + "\nin:\n" + script);
        }
    }

    /**
     * Collects column 1 of each row as a string, then releases the statement the raw query left
     * open.
     */
    private static List<String> rows(DatabaseSession session, String sql) throws Exception {
        List<String> rows = new ArrayList<>();
        ResultSet rs = session.executeRaw(sql);
        while (rs.next()) {
            rows.add(rs.getString(1));
        }
        session.releaseStatement();
        return rows;
    }
}
