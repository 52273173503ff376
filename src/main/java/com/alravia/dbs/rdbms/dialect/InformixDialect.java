/*
 * Adapts the generic database dialect to an Informix server. It supplies the catalog queries that
 * read views and procedures out of the informix system tables, and the DDL templates used to
 * generate schema changes. It also handles connection details such as the default port, labels,
 * error positions and friendlier error messages. The templates are built from SqlKey placeholders;
 * several are set to null. importProcedures only extracts bodies for procedures already held in
 * schema.procedures and never adds to that list.
 */
package com.alravia.dbs.rdbms.dialect;

import com.alravia.dbs.diagram.model.NodeSet;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.connect.config.ConnectionSession;
import com.alravia.dbs.rdbms.connect.config.DatabaseConnection;
import com.alravia.dbs.rdbms.connect.config.ProgressMonitor;
import com.alravia.dbs.rdbms.connect.config.SqlQuery;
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
import com.alravia.dbs.sql.statement.ProcedureNode;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.sql.Statement;

public class InformixDialect extends DatabaseDialect {


    /**
     * Registers the dialect with the base class under the name "Informix".
     */
    public InformixDialect() {
        super("Informix");
    }
    
    @Override
    public String[] getSchemas(ConnectionSession databaseConnection) throws SQLException {
        // Falls back to a single "Default" schema when the base lookup yields null or an empty
        // array, so callers get at least one entry; for example, an empty result becomes
        // {"Default"}.
        String[] result = super.getSchemas(databaseConnection);
        return result != null && result.length != 0 ? result : new String[] {"Default"};
    }

    @Override
    public String[] getCatalogs(ConnectionSession connection) {
        // Gives no catalog list: null is returned rather than an empty array.
        return null;
    }

    @Override
    public void importViews(ConnectionSession connection, Schema schema, NodeSet filter, ProgressMonitor progressMonitor)
            throws IOException, SQLException {
        // Skips the catalog query entirely when the filter selects none of this schema's views.
        if (!filter.hasRelatedChildren(schema.views)) {
            return;
        }
        ViewImporter viewImporter = new ViewImporter();
        // Views are matched by schema name as owner, while procedures use schema.getSchemaName(); rows
        // are ordered by seqno so a view's text pieces arrive in sequence.
        viewImporter.importViews(
                progressMonitor,
                connection,
                schema,
                filter,
                new SqlQuery(
                        "SELECT tabname, viewtext" +
                                " FROM informix.systables t join informix.sysviews v on ( t.tabid=v.tabid )" +
                                " WHERE t.tabtype = 'V' and t.owner=?" +
                                " ORDER BY seqno",
                        schema.getName()
                )
        );
    }

    @Override
    public void loadRoutineNames(ConnectionSession connection, Schema schema)
    {
        // DISTINCT collapses the several sysprocbody rows a procedure can have into one name. Only
        // procedures with body rows whose datakey is 'T' are listed; importProcedures reads back
        // those same rows, so each listed name has text to extract.
        ProcedureReader.listProcedures(
                connection,
                schema,
                new SqlQuery(
                        "SELECT DISTINCT d.procname" +
                                " FROM informix.sysprocedures d" +
                                " ,informix.sysprocbody b" +
                                " WHERE d.procid=b.procid" +
                                " AND b.datakey='T'" +
                                " AND d.owner=?",
                        schema.getSchemaName()
                )
        );
    }

    @Override
    public void importProcedures(ConnectionSession connection, Schema schema, NodeSet filter, ProgressMonitor progressMonitor)
            throws IOException, SQLException {
        // Runs one query per procedure that the filter relates to. Unrelated procedures are
        // skipped without touching the connection.
        for ( ProcedureNode procedure : schema.procedures) {
            if (filter.isRelated(procedure)) {
                // The progress message is updated before the query, so a slow extraction shows
                // which procedure is being read.
                progressMonitor.setMessage("Procedure " + procedure);
                // Matches on owner and procedure name, and orders by seqno ascending so the body
                // pieces arrive in sequence.
                ProcedureReader.extractSql(
                        connection,
                        procedure,
                        new SqlQuery(
                                "SELECT b.data" +
                                        " FROM informix.sysprocedures d" +
                                        ", informix.sysprocbody b" +
                                        " WHERE d.procid=b.procid" +
                                        " AND d.owner=?" +
                                        " AND b.datakey='T'" +
                                        " and d.procname=?" +
                                        " ORDER BY b.seqno ASC",
                                schema.getSchemaName(),
                                procedure.getName()
                        )
                );
            }
        }
    }


    @Override
    public int getDefaultPort() {
        // Port offered when the user gives none.
        return 9088;
    }


    @Override
    public int getErrorPosition(SQLException e, String sql, Statement statement, ConnectionSession databaseConnection) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException, SQLException {
        // Stays -1 when the driver reports no integer offset.
        int offset = -1;
        // The Informix driver exposes the error position only through its own connection class.
        Class connectionClass = databaseConnection.connector.getDriver().loadDriver().getClass().getClassLoader().loadClass("com.informix.jdbc.IfmxConnection");
        if (connectionClass != null) {
            Method method = connectionClass.getDeclaredMethod("getSQLStatementOffset", (Class[]) null);
            if (method != null) {
                // Calls the vendor method reflectively on the underlying native connection, not on
                // the session wrapper.
                Object result = method.invoke(databaseConnection.getNativeConnection(), (Object[]) null);
                if (result instanceof Integer) {
                    // The driver's offset is treated as 1-based and shifted to 0-based; a reported
                    // 5 becomes 4.
                    offset = (Integer) result - 1;
                }
            }
            // The native connection is released once the offset has been read.
            databaseConnection.release();
        }
        return offset;
    }

   @Override
   public SchemaDdl schemaDdl() {
       // Only schema creation has a template; rename and drop are null.
       return new SchemaDdl(this).
               setCreateSql("CREATE SCHEMA AUTHORIZATION "+ SqlKey.name).
               setRenameSql(null).
               setDropSql(null);
   }

    @Override
    public TableDdl tableDdl() {
        // Renaming uses the RENAME TABLE statement rather than an ALTER TABLE clause, and table
        // comments are null.
        return new TableDdl(this).
                setCreateSql("CREATE TABLE "+SqlKey.table+" ( "+SqlKey.body+" ) "+SqlKey.suffix).
                setRenameSql("RENAME TABLE "+ SqlKey.table +" TO "+SqlKey.new_name).
                setCommentSql(null).
                setDropSql("DROP TABLE "+SqlKey.name);
    }

    @Override
    public ColumnSql columnDdl() {
        // In the plain column definition and in MODIFY the default comes before the NOT NULL
        // keyword; keep this order when editing.
        return new ColumnSql(this).
                setColumnStatement(SqlKey.column +" "+SqlKey.type+SqlKey.defo+SqlKey.mandatory).
                setAddColumnStatement("ALTER TABLE "+SqlKey.table+" ADD "+SqlKey.column+" "+SqlKey.type+SqlKey.defo+SqlKey.mandatory+SqlKey.identity).
                setChangeColumnStatement("RENAME COLUMN "+SqlKey.table+"."+SqlKey.column+" TO "+SqlKey.new_name).
                setCommentColumnStatement(null).
                setDefaultStatement("ALTER TABLE "+SqlKey.table+" ALTER COLUMN "+SqlKey.column+" SET DEFAULT "+SqlKey.defo+"").
                setDropDefaultStatement("ALTER TABLE "+SqlKey.table+" ALTER COLUMN "+SqlKey.column+" DROP DEFAULT").
                setModifyColumnStatement("ALTER TABLE "+SqlKey.table+" MODIFY "+SqlKey.column+" "+SqlKey.type+SqlKey.defo+SqlKey.mandatory).
                setNotNullStatement(null).
                setNullableStatement(null).
                setDropColumnStatement("ALTER TABLE "+SqlKey.table+" DROP COLUMN "+SqlKey.column).
                setNotNullKeyword(" NOT NULL").
                setNullKeyword(null).
                setNullableKeyword("").
                setUnsignedKeyword(null).
                setAutoIncrementKeyword(null).
                setDefaultKeyword(" DEFAULT "+SqlKey.defo);
    }

    @Override
    public PrimaryKeyDdl primaryKeyDdl() {
        // The constraint name follows the key definition after a trailing CONSTRAINT keyword. The
        // inline form carries no name. Drop needs no name because a table has one primary key.
        return new PrimaryKeyDdl(this).
                setAddSql("ALTER TABLE "+SqlKey.table+" ADD CONSTRAINT PRIMARY KEY ( "+SqlKey.columns+" ) CONSTRAINT "+SqlKey.name+" "+SqlKey.suffix).
                setInlineSql(" PRIMARY KEY ( "+SqlKey.columns+" )").
                setRenameSql(null).
                setDropSql("ALTER TABLE "+SqlKey.table+" DROP PRIMARY KEY ");
    }

    @Override
    public UniqueConstraintDdl uniqueDdl() {
        // The unique constraint is removed with DROP INDEX by its name, while the inline form puts
        // the name before UNIQUE.
        return new UniqueConstraintDdl(this).
                setAddSql("ALTER TABLE "+SqlKey.table+" ADD CONSTRAINT UNIQUE ( "+SqlKey.columns+" ) CONSTRAINT "+SqlKey.name+" "+SqlKey.suffix).
                setInlineSql("CONSTRAINT "+SqlKey.name+" UNIQUE ( "+SqlKey.columns+" )").
                setRenameSql(null).
                setDropSql("ALTER TABLE "+SqlKey.table+" DROP INDEX "+SqlKey.name);
    }

    @Override
    public IndexSql indexDdl() {
        // Both rename and drop address the index by name; drop also names the table.
        return new IndexSql(this)
                .setCreateIndexStatement("CREATE INDEX "+SqlKey.name+" ON "+SqlKey.table+" ( "+SqlKey.columns+" ) "+SqlKey.suffix)
                .setRenameIndexStatement("RENAME INDEX "+SqlKey.name+" TO "+SqlKey.new_name)
                .setDropIndexStatement("DROP INDEX "+SqlKey.name+" ON "+SqlKey.table);
    }

    @Override
    public ConstraintSql constraintDdl() {
        // Generic constraint statements are all null.
        return new ConstraintSql(this).
                setConstraintStatement(null).
                setRenameConstraintStatement(null).
                setDropConstraintStatement(null);
    }

    @Override
    public ForeignKeySql foreignKeyDdl() {
        // As with the primary and unique keys, the name comes last after CONSTRAINT. The delete
        // and update action placeholders sit between REFERENCES and CONSTRAINT, while every
        // individual action keyword is null.
        return new ForeignKeySql(this).
                setAddForeignKeyStatement("ALTER TABLE "+SqlKey.table+" ADD CONSTRAINT FOREIGN KEY ( "+SqlKey.columns+" ) REFERENCES "+SqlKey.target_table+"( "+SqlKey.target_columns+" ) "+SqlKey.delete_action+" "+SqlKey.update_action+" CONSTRAINT "+SqlKey.name).
                setForeignKeyClause(null).
                setRenameForeignKeyStatement(null).
                setDropForeignKeyStatement("ALTER TABLE "+SqlKey.table+" DROP CONSTRAINT "+SqlKey.name).
                setOnDeleteCascade(null).
                setOnDeleteRestrict(null).
                setOnDeleteSetNull(null).
                setOnDeleteNoAction(null).
                setOnUpdateCascade(null).
                setOnUpdateRestrict(null).
                setOnUpdateSetNull(null).
                setOnUpdateNoAction(null);
    }
    @Override
    public SequenceDdl sequenceDdl() {
        // Only the start value is templated; no increment or other options are emitted.
        return new SequenceDdl(this).
                setCreateSql("CREATE SEQUENCE "+SqlKey.name+" START WITH "+SqlKey.start_with).
                setDropSql("DROP SEQUENCE "+ SqlKey.name);
    }

    @Override
    public ViewDdl viewDdl() {
        // The stored view text is placed after AS unchanged.
        return new ViewDdl(this).
                setCreateSql("CREATE VIEW "+SqlKey.name+" AS "+SqlKey.text).
                setDropSql("DROP VIEW "+ SqlKey.name);
    }


    @Override
    public String getHostLabel() {
        // Label shown for the host field of the connection form.
        return "Server";
    }

    @Override
    public String getDatabaseLabel() {
        // Returns null rather than a database label.
        return null;
    }

    @Override
    public String translateErrorMessage(String errorMessage, DatabaseConnection databaseConnection) {
        // Checks run in order and the first matching fragment decides the message; anything
        // unmatched goes to the base translation.
        if ( messageContains(errorMessage, "Database not found or no system permission") )
            return "The database field may be wrong.";
        if ( messageContains(errorMessage, "INFORMIXSERVER does not match either DBSERVERNAME or DBSERVERALIASES") )
            return "Please check the instance name and try again";
        return super.translateErrorMessage(errorMessage, databaseConnection);
    }

    @Override
    public int getMaxNameLength() {
        // Returns the inherited maxNameLength field unchanged.
        return maxNameLength;
    }
}
