/*
 * Adapts reverse engineering and DDL generation to SQL Server. The import methods build
 * parameterized SqlQuery objects against INFORMATION_SCHEMA or the sys catalog views and hand them
 * to the shared readers: ViewImporter, ConstraintReader and ProcedureReader. The DDL methods each
 * return a builder filled with statement templates holding SqlKey placeholders, and renames go
 * through sp_rename. Import and DDL are coupled in two places. importForeignKeys rewrites RESTRICT
 * to NO ACTION because foreignKeyDdl has no RESTRICT clause. readColumnMetadata and
 * cleanDefaultValue both strip wrapping parentheses through isWrappedInParens.
 */
package com.alravia.dbs.rdbms.dialect;

import com.alravia.dbs.diagram.model.NodeSet;
import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.layout.model.DataType;
import com.alravia.dbs.layout.model.ForeignKey;
import com.alravia.dbs.layout.model.ForeignKeyAction;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.SupportMode;
import com.alravia.dbs.rdbms.connect.config.DatabaseConnection;
import com.alravia.dbs.rdbms.connect.config.ConnectionSession;
import com.alravia.dbs.rdbms.connect.config.ProgressMonitor;
import com.alravia.dbs.rdbms.connect.config.SqlQuery;
import com.alravia.dbs.rdbms.reverseEngineer.schema.ConstraintReader;
import com.alravia.dbs.rdbms.reverseEngineer.schema.ProcedureReader;
import com.alravia.dbs.rdbms.reverseEngineer.schema.ViewImporter;
import com.alravia.dbs.rdbms.sync.actions.ChangeHandler;
import com.alravia.dbs.rdbms.sync.actions.CommentChange;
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
import com.alravia.dbs.rdbms.sync.ui.SyncRowFilter;
import com.alravia.dbs.sql.statement.FunctionNode;
import com.alravia.dbs.sql.statement.ProcedureNode;
import com.alravia.dbs.sql.statement.Trigger;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Dialect registered as "SqlServer2008"; subclasses pass their own name through the protected
 * constructor and override only what differs.
 */
public class SqlServer2008Dialect extends DatabaseDialect {
	
	public SqlServer2008Dialect() {
		super("SqlServer2008");
	}
	
	/**
	 * For the versions that differ from this one only in part.
	 */
	protected SqlServer2008Dialect(String name) {
		super(name);
	}
	
	@Override
	public String getHostLabel() {
		return "Instance";
	}
	
	@Override
	public int getDefaultPort() {
		// 1433 is the standard SQL Server TCP port.
		return 1433;
	}
	
	@Override
	public void setColumnType(Column column, int typeCode, String typeName, int length, int decimals) {
		// The driver can report identity columns as a type name with an " identity" suffix. The
		// suffix is matched case-insensitively and cut by its length of 9 chars, so "bigint
		// identity" (15 chars) becomes "bigint" and the column is flagged auto-increment before
		// the base class stores the type.
		if ( typeName != null && typeName.toLowerCase().endsWith(" identity")) {
			typeName = typeName.substring(0, typeName.length()-" identity".length());
			column.setAutoIncrement(true);
		}
		super.setColumnType(column, typeCode, typeName, length, decimals);
	}
	
	/**
	 * Unwraps parentheses and single quotes in any order until neither wraps the whole value,
	 * writing each step back to the column. Example: "(('abc'))" becomes "abc". A value like
	 * "(a)+(b)" keeps its parentheses, as the outer ones are not a matching pair, and a lone "'"
	 * or "(" of length 1 never matches both ends, so the loop stops.
	 */
	@Override
	public void readColumnMetadata(Column column, ResultSet rs) throws SQLException {
		// The base class fills the default first; the unwrapping below then rewrites it on the
		// column.
		super.readColumnMetadata(column, rs);
		String val = column.getDefaultValue();
		if (val != null ) {
			// Execute while need to repeat. Maybe there are two or three parantheses.
			while ((isWrappedInParens(val) || val.startsWith("'") && val.endsWith("'"))) {
				val = val.substring(1, val.length()-1);
				column.setDefaultValue(val);
			}
		}
	}
	
	/**
	 * Tells whether the first "(" pairs with the last ")". It counts depth over every char except
	 * the last and fails as soon as depth returns to 0 early. For "((1))" the depths run 1,2,1 and
	 * the result is true. For "(a)+(b)" depth hits 0 at index 2, so the result is false.
	 * Parentheses inside quoted literals are counted too.
	 */
	private static boolean isWrappedInParens(String val) {
		if (!(val.startsWith("(") && val.endsWith(")"))) {
			return false;
		}
		int depth = 0;
		for (int i = 0; i < val.length() - 1; i++) {
			char c = val.charAt(i);
			if (c == '(') {
				depth++;
			} else if (c == ')' && --depth == 0) {
				return false;
			}
		}
		return true;
	}
	
	@Override
	public void importViews(ConnectionSession connection, Schema schema, NodeSet selectedNodes, ProgressMonitor monitor) throws IOException, SQLException {
		// The query runs only when the selection touches this schema's views. It fetches each
		// view's name and definition for the schema's catalog and schema name.
		if (selectedNodes.hasRelatedChildren(schema.views)) {
			new ViewImporter().importViews(
					monitor,
					connection,
					schema,
					selectedNodes,
					new SqlQuery("SELECT table_name, view_definition FROM information_schema.views WHERE table_catalog=? and table_schema=?", schema.getCatalog(), schema.getSchemaName())
			);
		}
	}
	
	@Override
	public void importConstraints(ConnectionSession connection, Schema schema, NodeSet selectedNodes, ProgressMonitor monitor) {
		// Joining check constraints to CONSTRAINT_COLUMN_USAGE supplies the table name. That view
		// has one row per referenced column, so a check over several columns comes back once per
		// column.
		ConstraintReader.readConstraints(
				monitor,
				connection,
				schema,
				new SqlQuery("SELECT u.table_name, c.constraint_name, c.check_clause FROM  INFORMATION_SCHEMA.CHECK_CONSTRAINTS C JOIN INFORMATION_SCHEMA.CONSTRAINT_COLUMN_USAGE U  ON ( " +
								"c.constraint_catalog=u.constraint_catalog and " +
								"  c.constraint_schema=u.constraint_schema and " +
								"  c.constraint_name=u.constraint_name ) WHERE c.constraint_catalog=? and c.constraint_schema=?", schema.getCatalog(), schema.getSchemaName())
		);
	}
	
	@Override
	public void loadRoutineNames(ConnectionSession connection, Schema schema) {
		// Only names are read here. The routine bodies are queried one at a time by
		// importProcedures and importFunctions, which match on catalog, schema and routine name.
		ProcedureReader.listProcedures(connection, schema, new SqlQuery("SELECT routine_name FROM INFORMATION_SCHEMA.ROUTINES  WHERE routine_type='PROCEDURE' and routine_catalog=? and routine_schema=?", schema.getCatalog(), schema.getSchemaName()));
		ProcedureReader.listFunctions(connection, schema, new SqlQuery("SELECT routine_name FROM INFORMATION_SCHEMA.ROUTINES  WHERE routine_type='FUNCTION' and routine_catalog=? and routine_schema=?", schema.getCatalog(), schema.getSchemaName()));
	}
	
	@Override
	public void importProcedures(ConnectionSession connection, Schema schema, NodeSet selectedNodes, ProgressMonitor monitor) throws IOException, SQLException {
		// Issues one query per selected procedure, and the monitor shows which one is being read.
		for ( ProcedureNode procedure : schema.procedures) {
			if (selectedNodes.isRelated(procedure)){
				monitor.setMessage("Procedure "+procedure);
				ProcedureReader.extractSql(connection, procedure, new SqlQuery("SELECT routine_definition FROM information_schema.routines  WHERE routine_type='PROCEDURE' and routine_catalog=? and routine_schema=? and routine_name=?", schema.getCatalog(), schema.getSchemaName(), procedure.getName()));
			}
		}
	}
	
	@Override
	public void importFunctions(ConnectionSession connection, Schema schema, NodeSet selectedNodes, ProgressMonitor monitor) throws IOException, SQLException {
		// Mirrors importProcedures with routine_type 'FUNCTION'.
		for ( FunctionNode function : schema.functions) {
			if (selectedNodes.isRelated(function)){
				monitor.setMessage("Function "+function);
				ProcedureReader.extractSql(connection, function, new SqlQuery("SELECT routine_definition FROM information_schema.routines  WHERE routine_type='FUNCTION' and routine_catalog=? and routine_schema=? and routine_name=?", schema.getCatalog(), schema.getSchemaName(), function.getName()));
			}
		}
	}
	
	@Override
	public void loadTriggerNames(ConnectionSession connection, Schema schema) {
		// is_ms_shipped = 0 drops system-supplied triggers, and object_name(parent_id) gives the
		// owning table. Only the schema is filtered, so the catalog is whichever database the
		// session is connected to.
		ProcedureReader.listTriggers(
				connection, schema,
				new SqlQuery("SELECT t.name, object_name(parent_id) FROM sys.triggers t JOIN sys.objects o ON ( t.object_id=o.object_id ) WHERE t.is_ms_shipped = 0 AND schema_name(o.schema_id) =?", schema.getSchemaName())
		);
	}
	
	@Override
	public void importTriggers(ConnectionSession connection, Schema schema, NodeSet selectedNodes, ProgressMonitor monitor) throws IOException, SQLException {
		for ( Trigger trigger : schema.triggers) {
			if (selectedNodes.isRelated(trigger)){
				monitor.setMessage("Trigger "+trigger);
				// A trigger is matched by schema, trigger name and parent table name.
				// String.valueOf turns a null table into the text "null", which matches no table.
				ProcedureReader.extractSql(
						connection, trigger,
						new SqlQuery(
								"SELECT c.text trigger_body " +
										"FROM sys.triggers t JOIN sys.objects o ON ( t.object_id=o.object_id ) " +
										"JOIN syscomments c ON o.object_id = c.id " +
										"WHERE t.is_ms_shipped = 0 AND schema_name(o.schema_id) =? AND o.name=? AND object_name(parent_id)=?",
								schema.getSchemaName(), trigger.getName(), String.valueOf(trigger.getTable())));
			}
		}
	}
	
	// Captures the quoted token after 'near' in SqlServer error messages
	private final static Pattern nearPattern = Pattern.compile("near[\\s:]*'(.+)'");
	/**
	 * SQL Server messages name the offending token rather than an offset. The formatted message is
	 * therefore searched only with nearPattern, and the other three pattern slots are null.
	 */
	@Override
	public int getErrorPosition(SQLException sqlException, String sql, Statement st, ConnectionSession conn) {
		return findErrorPosition(sql,
				formatException(sqlException, conn.connector),
				null, null, null, nearPattern);
	}
	
	@Override
	public boolean supportsExtras() {
		return true;
	}
	
	/**
	 * Lists the server's catalogs (databases) through JDBC metadata, one string per row. The
	 * result set is closed in the finally block even when reading fails.
	 */
	@Override
	public List getExtras(ConnectionSession connection) throws ClassNotFoundException, IllegalAccessException, InstantiationException, SQLException {
		List list = new ArrayList();
		ResultSet rs = connection.getMetaData().getCatalogs();
		try {
			while (rs.next()) {
				list.add(rs.getString(1));
			}
		} finally {
			rs.close();
		}
		return list;
	}
	
	@Override
	public SupportMode getStorageMode() {
		return SupportMode.supportedUsingName;
	}
	
	@Override
	public void createDatabase(DatabaseConnection connection, String dbName) {
		connection.setDatabase(""); // connect to the server itself, not to a specific database
		// The session is released in the finally block whether or not CREATE DATABASE succeeds.
		// dbName is concatenated into the statement as given.
		ConnectionSession session = connection.openSession("SqlServer create database");
		try {
			session.execute("CREATE DATABASE " + dbName);
		} finally {
			session.release();
		}
	}
	
	@Override
	public String[] getDefaultSchemas(ConnectionSession connection) {
		// A single-element array holding the connector's default schema.
		return new String[] {
				connection.connector.getDefaultSchema()
		};
	}
	
	@Override
	public int importForeignKeys(ConnectionSession connection, Schema schema, NodeSet selectedNodes, ProgressMonitor monitor) throws SQLException {
		// The base import runs first. Afterwards every foreign key of every table in the schema is
		// normalized, including keys that existed before this call, and the count from the base
		// import is returned unchanged.
		int count = super.importForeignKeys(connection, schema, selectedNodes, monitor);
		for ( TableLayout table : schema.tables) {
			for ( ForeignKey fk : table.foreignKeys) {
				// RESTRICT becomes NO ACTION because foreignKeyDdl maps RESTRICT to null. Without
				// this rewrite, a re-generated key would lose its rule. Delete and update rules
				// are checked independently.
				if ( fk.getDeleteRule() == ForeignKeyAction.RESTRICT) {
					fk.setOnDelete(ForeignKeyAction.NO_ACTION);
				}
				if ( fk.getOnUpdate() == ForeignKeyAction.RESTRICT) {
					fk.setOnUpdate(ForeignKeyAction.NO_ACTION);
				}
			}
		}
		return count;
	}
	
	@Override
	public SyncRowFilter getSyncFilter() {
		// Accepts only CommentChange handlers; every other change type returns false.
		return new SyncRowFilter() {
			@Override
			public boolean accept(ChangeHandler changeHandler) {
				if ( changeHandler instanceof CommentChange) {
					return true;
				}
				return false;
			}
		};
	}
	
	@Override
	public SchemaDdl schemaDdl() {
		// The rename template is null while create and drop take just the schema name.
		return new SchemaDdl(this)
				.setCreateSql("CREATE SCHEMA " + SqlKey.name).setRenameSql(null)
				.setDropSql("DROP SCHEMA " + SqlKey.name);
	}
	
	@Override
	public TableDdl tableDdl() {
		// Renaming uses the sp_rename procedure with the old table name quoted and the new name
		// appended. Table comments have no template (null).
		return new TableDdl(this)
				.setCreateSql("CREATE TABLE " + SqlKey.table + " ( " + SqlKey.body + " ) " + SqlKey.suffix)
				.setRenameSql("sp_rename '" + SqlKey.table + "', " + SqlKey.new_name)
				.setCommentSql(null)
				.setDropSql("DROP TABLE " + SqlKey.name);
	}
	
	/**
	 * Column definitions put the identity keyword last and render the default as a named
	 * constraint "defo_<column>", so two tables with a defaulted column of the same name give the
	 * same constraint name. The nullable keyword is empty, so an optional column gets no NULL text.
	 */
	@Override
	public ColumnSql columnDdl() {
		/**
		 exec sp_rename 'BANNERS.BANNER_NAME', 'BANNER_NAME_EE', 'COLUMN'
		 */
		return new ColumnSql(this)
				.setColumnStatement(SqlKey.column + " " + SqlKey.type  + SqlKey.mandatory + SqlKey.defo + SqlKey.unsigned + SqlKey.identity)
				.setAddColumnStatement("ALTER TABLE " + SqlKey.table + " ADD " + SqlKey.column + " " + SqlKey.type  + SqlKey.mandatory + SqlKey.defo + SqlKey.unsigned + SqlKey.identity)
				.setChangeColumnStatement("sp_rename '" + SqlKey.table + "."+ SqlKey.column +"', " + SqlKey.new_name + ", 'COLUMN'")
				.setCommentColumnStatement(null)
				.setDefaultStatement("ALTER TABLE " + SqlKey.table + " ALTER COLUMN " + SqlKey.column + " " + SqlKey.type + " SET DEFAULT " + SqlKey.defo)
				.setDropDefaultStatement("ALTER TABLE " + SqlKey.table + " ALTER COLUMN " + SqlKey.column + " " + SqlKey.type + " DROP DEFAULT")
				.setModifyColumnStatement("ALTER TABLE " + SqlKey.table + " ALTER COLUMN " + SqlKey.column + " " + SqlKey.type + " " + SqlKey.mandatory + " " + SqlKey.unsigned + " " + SqlKey.identity)
				.setNotNullStatement(null)
				.setNullableStatement(null)
				.setDropColumnStatement("ALTER TABLE " + SqlKey.table + " DROP COLUMN " + SqlKey.column)
				.setNotNullKeyword(" NOT NULL")
				.setNullKeyword(" NULL")
				.setNullableKeyword("")
				.setUnsignedKeyword(null)
				.setAutoIncrementKeyword(" IDENTITY")
				.setDefaultKeyword(" CONSTRAINT defo_" + SqlKey.column + " DEFAULT "+ SqlKey.defo)
				;
	}
	
	@Override
	public PrimaryKeyDdl primaryKeyDdl() {
		// SQL Server backs a primary key with an index, so the rename passes 'Index' with a
		// table-qualified name. The inline form is used inside CREATE TABLE, and the add form
		// appends the suffix.
		return new PrimaryKeyDdl(this)
				.setAddSql("ALTER TABLE " + SqlKey.table +" ADD CONSTRAINT " + SqlKey.name + " PRIMARY KEY ( " + SqlKey.columns + " ) " + SqlKey.suffix)
				.setInlineSql( "CONSTRAINT " + SqlKey.name + " PRIMARY KEY ( " + SqlKey.columns + " )" )
				.setRenameSql("sp_rename '" + SqlKey.table + "." + SqlKey.name + "', '" + SqlKey.new_name + "', 'Index'")
				.setDropSql("ALTER TABLE " + SqlKey.table + " DROP CONSTRAINT " + SqlKey.name);
	}
	
	@Override
	public UniqueConstraintDdl uniqueDdl() {
		// Same template shapes as primaryKeyDdl with UNIQUE in place of PRIMARY KEY, including the
		// 'Index' rename.
		return new UniqueConstraintDdl(this)
				.setAddSql("ALTER TABLE " + SqlKey.table + " ADD CONSTRAINT " + SqlKey.name + " UNIQUE ( " + SqlKey.columns + " ) " +SqlKey.suffix)
				.setInlineSql("CONSTRAINT " + SqlKey.name + " UNIQUE ( " + SqlKey.columns + " )" )
				.setRenameSql("sp_rename '" + SqlKey.table + "." + SqlKey.name + "', '" + SqlKey.new_name + "', 'Index'")
				.setDropSql("ALTER TABLE " + SqlKey.table + " DROP CONSTRAINT " + SqlKey.name);
	}
	
	@Override
	public IndexSql indexDdl() {
		// Drop uses the "DROP INDEX name ON table" form, so the table is always part of the
		// statement.
		return new IndexSql(this)
				.setCreateIndexStatement("CREATE INDEX " + SqlKey.name + " ON " + SqlKey.table + " ( " + SqlKey.columns + " ) " + SqlKey.suffix)
				.setRenameIndexStatement("sp_rename '" + SqlKey.table+"." + SqlKey.name + "', '" + SqlKey.new_name + "', 'Index'")
				.setDropIndexStatement("DROP INDEX " + SqlKey.name +" ON " + SqlKey.table);
	}
	
	/**
	 * A check body is wrapped in parentheses. Unlike keys and indexes, the rename qualifies the
	 * name with the schema and uses the 'Object' type.
	 */
	@Override
	public ConstraintSql constraintDdl() {
		/*
	SP_RENAME [ @objname = ] 'object_name' , 
    [ @newname = ] 'new-name' 
    [ , [ @objtype = ] 'object_type' ] 
		 */
		return new ConstraintSql(this)
				.setConstraintStatement("ALTER TABLE " + SqlKey.table + " ADD CONSTRAINT " + SqlKey.name + " CHECK ( " + SqlKey.body + " ) ")
				.setRenameConstraintStatement("sp_rename '" + SqlKey.schema + "." + SqlKey.name + "', '" + SqlKey.new_name + "', 'Object'")
				.setDropConstraintStatement("ALTER TABLE " + SqlKey.table + " DROP CONSTRAINT " + SqlKey.name);
	}
	
	/**
	 * Restrict actions map to null here, so a RESTRICT rule emits no clause; importForeignKeys
	 * turns imported RESTRICT into NO ACTION for that reason.
	 */
	@Override
	public ForeignKeySql foreignKeyDdl() {
		// The add statement appends the delete action and then the update action. An unset action
		// leaves an extra space, and the clause form is null.
		return new ForeignKeySql(this)
				.setAddForeignKeyStatement("ALTER TABLE " + SqlKey.table + " ADD CONSTRAINT " + SqlKey.name + " FOREIGN KEY ( " + SqlKey.columns + " ) REFERENCES " + SqlKey.target_table + "( " + SqlKey.target_columns + " ) " + SqlKey.delete_action + " " + SqlKey.update_action)
				.setForeignKeyClause(null)
				.setRenameForeignKeyStatement("sp_rename '" + SqlKey.schema + "." + SqlKey.name + "', '" + SqlKey.new_name + "', 'Object'")
				.setDropForeignKeyStatement("ALTER TABLE " + SqlKey.table + " DROP CONSTRAINT " + SqlKey.name)
				.setOnDeleteCascade("ON DELETE CASCADE")
				.setOnDeleteRestrict(null)
				.setOnDeleteSetNull("ON DELETE SET NULL")
				.setOnDeleteNoAction("ON DELETE NO ACTION")
				.setOnUpdateCascade("ON UPDATE CASCADE")
				.setOnUpdateRestrict(null)
				.setOnUpdateSetNull("ON UPDATE SET NULL")
				.setOnUpdateNoAction("ON UPDATE NO ACTION");
	}
	
	@Override
	public SequenceDdl sequenceDdl() {
		// Sequences carry only a start value here, with no increment or bounds.
		return new SequenceDdl(this)
				.setCreateSql("CREATE SEQUENCE " + SqlKey.name +" START WITH " + SqlKey.start_with)
				.setDropSql("DROP SEQUENCE " + SqlKey.name);
	}
	
	@Override
	public ViewDdl viewDdl() {
		// The view text follows AS verbatim; there is no rename template.
		return new ViewDdl(this)
				.setCreateSql("CREATE VIEW " + SqlKey.name +" AS " + SqlKey.text)
				.setDropSql("DROP VIEW " + SqlKey.name);
	}
	
	
	@Override
	public String translateErrorMessage(String message, DatabaseConnection connection) {
		// Any message matching one of these three texts gets the HTML checklist; a login refused
		// for lack of a trusted connection gets the authentication hint below.
		if (    messageContains(message, "Connection timed out") ||
				messageContains(message, "Connection refused")   ||
				messageContains(message, "Access denied for user")
				) {
			return "Please check: "
					+"<ul>"
					+"<li><b>Enable the TCP connectivity in SqlServer</b>. By default is disabled. Press the Help button to learn how."
					+"<li><b>Disable the Windows Firewall.</b> on the server"
					+"<li>Test if the host name is correct using 'ping &lt;hostname&gt;' from command prompt"
					+"<li>Check if the Port is correct and if database is up and running."
					+"<li>Check if the user name and password are correct."
					+"</ul>";
		} else if (messageContains(message, "not associated with a trusted SQL Server connection")) {
			return "Check the help to learn how to enable the Mixed Mode Authentication on server";
		}
		// Any other message falls through to the base translation.
		return super.translateErrorMessage(message, connection);
	}
	
	@Override public int getMaxNameLength() {
		// Returns the inherited field as is.
		return maxNameLength;
	}
	
	@Override
	public String cleanDefaultValue(DataType type, String def) {
		// Unlike readColumnMetadata, this removes at most two layers of parentheses and leaves
		// quotes alone. For example, "((0))" becomes "0", "(((0)))" becomes "(0)" and "('x')"
		// becomes "'x'". The type argument plays no part.
		if ( def != null ) {
			for ( int i=0; i<2; i++) {
				if (isWrappedInParens(def)) {
					def = def.substring(1, def.length()-1);
				}
			}
		}
		return def;
	}
}
