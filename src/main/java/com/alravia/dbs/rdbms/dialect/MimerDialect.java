/*
 * Adapts a generic database tool to Mimer SQL. It does three jobs: it runs and shapes explain
 * plans, it reads schema objects from the INFORMATION_SCHEMA views, and it supplies DDL templates.
 * Plan rows from explain are reordered into the caller's model. parentIndexes and nodeText then
 * read that model to build one tree entry per row. Every import query binds the schema name to its
 * first ? placeholder. Procedure, function and trigger sources are fetched one object at a time
 * from ext_source_definition. The DDL builders combine fixed SQL text with SqlKey tokens and pass
 * null for the operations this dialect leaves without a template.
 */
package com.alravia.dbs.rdbms.dialect;

import com.alravia.dbs.data.result.ColumnReorderer;
import com.alravia.dbs.data.result.ResultTableModel;
import com.alravia.dbs.diagram.model.NodeSet;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.connect.config.ConnectionSession;
import com.alravia.dbs.rdbms.connect.config.ProgressMonitor;
import com.alravia.dbs.rdbms.connect.config.SqlQuery;
import com.alravia.dbs.rdbms.reverseEngineer.schema.ConstraintReader;
import com.alravia.dbs.rdbms.reverseEngineer.schema.ProcedureReader;
import com.alravia.dbs.rdbms.reverseEngineer.schema.ViewImporter;
import com.alravia.dbs.rdbms.sync.ddl.ColumnSql;
import com.alravia.dbs.rdbms.sync.ddl.ConstraintSql;
import com.alravia.dbs.rdbms.sync.ddl.ForeignKeySql;
import com.alravia.dbs.rdbms.sync.ddl.SchemaDdl;
import com.alravia.dbs.rdbms.sync.ddl.IndexSql;
import com.alravia.dbs.rdbms.sync.ddl.PrimaryKeyDdl;
import com.alravia.dbs.rdbms.sync.ddl.SequenceDdl;
import com.alravia.dbs.rdbms.sync.ddl.SqlKey;
import com.alravia.dbs.rdbms.sync.ddl.TableDdl;
import com.alravia.dbs.rdbms.sync.ddl.UniqueConstraintDdl;
import com.alravia.dbs.rdbms.sync.ddl.ViewDdl;
import com.alravia.dbs.sql.statement.FunctionNode;
import com.alravia.dbs.sql.statement.ProcedureNode;
import com.alravia.dbs.sql.statement.Trigger;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;

/**
 * Supplies the Mimer-specific SQL and metadata queries through overrides of DatabaseDialect; it
 * declares no fields of its own.
 */
public class MimerDialect extends DatabaseDialect {

    /**
     * The name "Mimer" is handed to the base constructor, which is the only state this class sets.
     */
    public MimerDialect() {
        super("Mimer");
    }

    /**
     * Reports that explain plans are available, which is what makes the explain, parentIndexes and
     * nodeText overrides below relevant.
     */
    @Override
    public boolean supportsExplainPlan() {
        return true;
    }

    @Override
    public void explain(ConnectionSession connection, String sql, ResultTableModel plan) {
        // A separate model receives the raw explain output, so the caller's plan model is filled
        // only through reorderColumns with the four listed names.
        ResultTableModel resultTableModel = new ResultTableModel();
        // The statement is prefixed with the explain keyword and sent as given, without extra
        // quoting.
        connection.execute("explain " + sql, resultTableModel);
        ColumnReorderer.reorderColumns(resultTableModel, plan, new String[]{"OPERATION", "TABLE", "INDEX", "ALIAS"});
    }

    /**
     * Starts from the base parent mapping and overwrites only the entries whose PARENT cell holds
     * a Number; rows with a null or non-numeric cell keep the base value.
     */
    @Override
    public int[] parentIndexes(ResultTableModel plan) {
        int[] parents = super.parentIndexes(plan);
        // The explain output carries each row's parent in the PARENT column
        int parentCol = plan.findColumnIgnoreCase("PARENT");
        if (parentCol > -1) {
            // The loop is bounded by both the array length and the row count, so a size mismatch
            // between the two never reads past either.
            for (int i = 0; i < parents.length && i < plan.getRowCount(); i++) {
                Object parentValue = plan.getValueAt(i, parentCol);
                if (parentValue instanceof Number) {
                    // The PARENT value is taken as it stands, with no shift between 1-based and
                    // 0-based numbering.
                    int parentRow = ((Number) parentValue).intValue();
                    parents[i] = parentRow;
                }
            }
        }
        return parents;
    }

    @Override
    public String nodeText(ResultTableModel plan, int rowIndex) {
        // Cells are read by position 0, 1 and 2, the same order as the first three names
        // (OPERATION, TABLE, INDEX) passed to reorderColumns in explain.
        Object type = plan.getRow(rowIndex)[0];
        Object table = plan.getRow(rowIndex)[1];
        Object index = plan.getRow(rowIndex)[2];
        // Null cells are skipped, and the parts are joined as type, then index, then table; for
        // example, SCAN, null, T1 gives "SCAN T1", while SORT with null index and table gives
        // "SORT " with a trailing space.
        StringBuilder expression = new StringBuilder();
        if (type != null) expression.append(type).append(" ");
        if (index != null) expression.append(index).append(" ");
        if (table != null) expression.append(table);
        return expression.toString();
    }


    /**
     * The driver's own SQLException subclass is loaded through the connection's class loader,
     * because the driver may sit in a different loader than this class; the 1-based position it
     * reports is turned into a 0-based offset, so position 1 gives 0, and -1 means no offset is
     * known.
     */
    @Override
    public int getErrorPosition(java.sql.SQLException e, String statement, java.sql.Statement stmt, ConnectionSession connection) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException, SQLException {
        // The Mimer driver exposes a 1-based error position on its own SQLException class
        Class exceptionClass = connection.connector.getDriver().loadDriver().getClass().getClassLoader().loadClass("com.mimer.jdbc.SQLException");
        if (exceptionClass != null) {
            // getDeclaredMethod finds only a method declared on the loaded class itself and throws
            // NoSuchMethodException when it is absent; that exception propagates through the
            // throws clause.
            Method positionMethod = exceptionClass.getDeclaredMethod("getErrorPosition", (Class[]) null);
            if (positionMethod != null) {
                // The invoke call needs e to be an instance of the loaded driver class, because
                // Method.invoke throws IllegalArgumentException for a receiver of another type.
                Object pos = positionMethod.invoke(e, (Object[]) null);
                // Only an Integer result is used; any other value falls through to -1.
                if (pos instanceof Integer) {
                    return ((Integer) pos) - 1;
                }
            }
        }
        return -1;
    }

    @Override
    public void importConstraints(ConnectionSession connection, Schema schema, NodeSet nodeSet, ProgressMonitor monitor) {
        // Check constraints are joined to CONSTRAINT_TABLE_USAGE on schema, catalog and name
        // together, so each row pairs one constraint with its owning table. Each row comes back as
        // table_name, constraint_name and check_clause, and the schema name fills the single
        // placeholder.
        ConstraintReader.readConstraints(monitor, connection, schema, new SqlQuery(
                "SELECT u.table_name, k.constraint_name, k.check_clause\n" +
                        "    FROM INFORMATION_SCHEMA.CHECK_CONSTRAINTS k " +
                        "    JOIN INFORMATION_SCHEMA.CONSTRAINT_TABLE_USAGE u on\n" +
                        "       ( k.constraint_schema=u.constraint_schema and " +
                        "         k.constraint_catalog=u.constraint_catalog and " +
                        "         k.constraint_name=u.constraint_name " +
                        "       ) " +
                        "    WHERE k.constraint_schema=?", schema.getName())
        );
    }

    @Override
    public void importViews(ConnectionSession connection, Schema schema, NodeSet nodeSet, ProgressMonitor monitor) throws IOException, SQLException {
        // Views are read only when the node set holds children related to the schema node;
        // otherwise the query is skipped.
        if (nodeSet.hasRelatedChildren(schema.views)) {
            // Each row holds the view name and its stored source_definition, filtered to
            // object_type VIEW within the schema.
            new ViewImporter().importViews(monitor, connection, schema, nodeSet, new SqlQuery(
                    "SELECT object_name, source_definition FROM information_schema.ext_source_definition " +
                            " WHERE object_type='VIEW' AND object_schema=?", schema.getName())
            );
        }
    }

    @Override
    public void loadSequences(ConnectionSession connection, Schema schema) {
        // Sequence names come with their initial_value, the same quantity that sequenceDdl writes
        // after START WITH.
        ProcedureReader.listSequences(connection, schema, new SqlQuery(
                        "SELECT sequence_name, initial_value FROM INFORMATION_SCHEMA.EXT_SEQUENCES WHERE sequence_schema=?",
                        schema.getName())
        );
    }

    @Override
    public void importProcedures(ConnectionSession connection, Schema schema, NodeSet nodeSet, ProgressMonitor monitor) throws IOException, SQLException {
        // Only procedures the node set marks as related are queried, one query per procedure, and
        // the monitor message is set before each fetch starts.
        for (ProcedureNode node : schema.procedures) {
            if (nodeSet.isRelated(node)) {
                monitor.setMessage("Procedure " + node);
                // ORDER BY line_number returns a procedure's source rows in line order, so the
                // stored text comes back in sequence.
                ProcedureReader.extractSql(connection, node, new SqlQuery("SELECT source_definition FROM information_schema.ext_source_definition " +
                        "  WHERE object_type='PROCEDURE' AND object_schema=? AND object_name=? " +
                        " ORDER BY line_number", schema.getName(), node.getName()));
            }
        }
    }

    @Override
    public void importFunctions(ConnectionSession connection, Schema schema, NodeSet nodeSet, ProgressMonitor monitor) throws IOException, SQLException {
        // Functions follow the same per-object loop as procedures, with object_type FUNCTION
        // selecting the source rows.
        for (FunctionNode function : schema.functions) {
            if (nodeSet.isRelated(function)) {
                monitor.setMessage("Function " + function);
                ProcedureReader.extractSql(connection, function, new SqlQuery("SELECT source_definition FROM information_schema.ext_source_definition " +
                        "  WHERE object_type='FUNCTION' AND object_schema=? AND object_name=? " +
                        " ORDER BY line_number", schema.getName(), function.getName()));
            }
        }
    }


    @Override
    public void loadTriggerNames(ConnectionSession connection, Schema schema) {
        // DISTINCT is needed because one trigger can span several source rows, as the line_number
        // ordering in importTriggers shows; without it a name would be listed once per row.
        ProcedureReader.listTriggers(connection, schema,
                new SqlQuery(
                        "SELECT DISTINCT object_name FROM information_schema.ext_source_definition " +
                                " WHERE object_type='TRIGGER' AND object_schema=?", schema.getName())
        );
    }


    @Override
    public void importTriggers(ConnectionSession connection, Schema schema, NodeSet nodeSet, ProgressMonitor monitor) throws IOException, SQLException {
        // Only triggers whose names were listed by loadTriggerNames and that the node set marks as
        // related have their source fetched, again in line_number order.
        for (Trigger trigger : schema.triggers) {
            if (nodeSet.isRelated(trigger)) {
                monitor.setMessage("Trigger " + trigger);
                ProcedureReader.extractSql(connection, trigger, new SqlQuery("SELECT source_definition FROM information_schema.ext_source_definition " +
                        "  WHERE object_type='TRIGGER' AND object_schema=? AND object_name=? ORDER BY line_number", schema.getName(), trigger.getName()));
            }
        }
    }

    @Override
    public SchemaDdl schemaDdl() {
        // A null rename template is passed, so no schema rename SQL is set for this dialect.
        return new SchemaDdl(this)
                .setCreateSql("CREATE SCHEMA " + SqlKey.name)
                .setRenameSql(null)
                .setDropSql("DROP SCHEMA " + SqlKey.name);
    }

    @Override
    public TableDdl tableDdl() {
        // Table comments and renames are given null templates, while the create template keeps
        // SqlKey.suffix after the closing parenthesis for any table options.
        return new TableDdl(this)
                .setCreateSql("CREATE TABLE " + SqlKey.table + " ( " + SqlKey.body + " ) " + SqlKey.suffix)
                .setRenameSql(null)
                .setCommentSql(null)
                .setDropSql("DROP TABLE " + SqlKey.name);
    }

    @Override
    public ColumnSql columnDdl() {
        // The column pieces are joined with no separators, so each keyword below starts with its
        // own space. A NOT NULL column with a default gives, for example, type + " NOT NULL" + "
        // DEFAULT " + value.
        return new ColumnSql(this)
                .setColumnStatement(SqlKey.column + " " + SqlKey.type + SqlKey.unsigned + SqlKey.mandatory + SqlKey.defo + SqlKey.identity)
                .setAddColumnStatement("ALTER TABLE " + SqlKey.table + " ADD COLUMN " + SqlKey.column + " " + SqlKey.type + SqlKey.unsigned + SqlKey.mandatory + SqlKey.defo + SqlKey.identity)
                .setChangeColumnStatement(null)
                .setCommentColumnStatement(null)
                .setDefaultStatement("ALTER TABLE " + SqlKey.table + " ALTER " + SqlKey.column + " SET DEFAULT " + SqlKey.defo + "")
                .setDropDefaultStatement("ALTER TABLE " + SqlKey.table + " ALTER " + SqlKey.column + " DROP DEFAULT")
                .setModifyColumnStatement("ALTER TABLE " + SqlKey.table + " ALTER " + SqlKey.column + " " + SqlKey.type)
                .setNotNullStatement("ALTER TABLE " + SqlKey.table + " ALTER " + SqlKey.column + " " + SqlKey.type + " NOT NULL")
                .setNullableStatement("ALTER TABLE " + SqlKey.table + " ALTER " + SqlKey.column + " " + SqlKey.type + " NULL")
                .setDropColumnStatement("ALTER TABLE " + SqlKey.table + " DROP COLUMN " + SqlKey.column)
                .setNotNullKeyword(" NOT NULL")
                .setNullKeyword(" NULL")
                .setNullableKeyword("")
                .setUnsignedKeyword(" UNSIGNED")
                .setAutoIncrementKeyword(null)
                .setDefaultKeyword(" DEFAULT " + SqlKey.defo);
    }

    @Override
    public PrimaryKeyDdl primaryKeyDdl() {
        // The add form runs as a standalone ALTER TABLE, while the inline form carries the same
        // constraint text inside CREATE TABLE.
        return new PrimaryKeyDdl(this)
                .setAddSql("ALTER TABLE " + SqlKey.table + " ADD CONSTRAINT " + SqlKey.name + " PRIMARY KEY ( " + SqlKey.columns + " ) " + SqlKey.suffix)
                .setInlineSql("CONSTRAINT " + SqlKey.name + " PRIMARY KEY ( " + SqlKey.columns + " )")
                .setRenameSql(null)
                .setDropSql("ALTER TABLE " + SqlKey.table + " DROP CONSTRAINT " + SqlKey.name);
    }

    @Override
    public UniqueConstraintDdl uniqueDdl() {
        // Unique constraints mirror the primary key templates, changing only the UNIQUE keyword.
        return new UniqueConstraintDdl(this)
                .setAddSql("ALTER TABLE " + SqlKey.table + " ADD CONSTRAINT " + SqlKey.name + " UNIQUE ( " + SqlKey.columns + " ) " + SqlKey.suffix)
                .setInlineSql("CONSTRAINT " + SqlKey.name + " UNIQUE ( " + SqlKey.columns + " )")
                .setRenameSql(null)
                .setDropSql("ALTER TABLE " + SqlKey.table + " DROP CONSTRAINT " + SqlKey.name);
    }

    @Override
    public IndexSql indexDdl() {
        // Index names are dropped without the table name, and index renames have no template.
        return new IndexSql(this)
                .setCreateIndexStatement("CREATE INDEX " + SqlKey.name + " ON " + SqlKey.table + " ( " + SqlKey.columns + " ) " + SqlKey.suffix)
                .setRenameIndexStatement(null)
                .setDropIndexStatement("DROP INDEX " + SqlKey.name);
    }

    @Override
    public ConstraintSql constraintDdl() {
        // Check constraints are the only constraint kind here given a rename template, using
        // SqlKey.new_name as the target.
        return new ConstraintSql(this)
                .setConstraintStatement("ALTER TABLE " + SqlKey.table + " ADD CONSTRAINT " + SqlKey.name + " CHECK ( " + SqlKey.body + " ) ")
                .setRenameConstraintStatement("ALTER TABLE " + SqlKey.table + " RENAME CONSTRAINT " + SqlKey.name + " TO " + SqlKey.new_name)
                .setDropConstraintStatement("ALTER TABLE " + SqlKey.table + " DROP CONSTRAINT " + SqlKey.name);
    }

    @Override
    public ForeignKeySql foreignKeyDdl() {
        // The delete and update actions are appended after the referenced columns with one space
        // between them. No inline clause is set, so foreign keys are written only as separate
        // ALTER TABLE statements.
        return new ForeignKeySql(this)
                .setAddForeignKeyStatement("ALTER TABLE " + SqlKey.table + " ADD CONSTRAINT " + SqlKey.name + " FOREIGN KEY ( " + SqlKey.columns + " ) REFERENCES "
                        + SqlKey.target_table + "( " + SqlKey.target_columns + " ) " + SqlKey.delete_action + " " + SqlKey.update_action)
                .setForeignKeyClause(null)
                .setRenameForeignKeyStatement(null)
                .setDropForeignKeyStatement("ALTER TABLE " + SqlKey.table + " DROP CONSTRAINT " + SqlKey.name)
                .setOnDeleteCascade("ON DELETE CASCADE")
                .setOnDeleteRestrict("ON DELETE RESTRICT")
                .setOnDeleteSetNull("ON DELETE SET NULL")
                .setOnDeleteNoAction("ON DELETE NO ACTION")
                .setOnUpdateCascade("ON UPDATE CASCADE")
                .setOnUpdateRestrict("ON UPDATE RESTRICT")
                .setOnUpdateSetNull("ON UPDATE SET NULL")
                .setOnUpdateNoAction("ON UPDATE NO ACTION");
    }


    @Override
    public SequenceDdl sequenceDdl() {
        // The START WITH value is filled from SqlKey.start_with, and no increment or other option
        // is written.
        return new SequenceDdl(this)
                .setCreateSql("CREATE SEQUENCE " + SqlKey.name + " START WITH " + SqlKey.start_with)
                .setDropSql("DROP SEQUENCE " + SqlKey.name);
    }

    @Override
    public ViewDdl viewDdl() {
        // The view body is inserted after AS from SqlKey.text, the same kind of source text
        // importViews reads from source_definition.
        return new ViewDdl(this)
                .setCreateSql("CREATE VIEW " + SqlKey.name + " AS " + SqlKey.text)
                .setDropSql("DROP VIEW " + SqlKey.name);
    }

}
