/*
 * Adapts the generic database dialect to Ingres in two ways. For reverse engineering, it reads
 * check constraints, procedures, rules (treated as triggers) and views from the iiconstraints,
 * iiprocedures, iirules and iiviews catalog tables through parameterized SqlQuery objects. For DDL
 * generation, it returns builders filled with SQL templates built from SqlKey placeholders. The
 * name loaders fill schema.procedures and schema.triggers, and the matching import methods then
 * walk those collections, so the loaders must run first. trim() is applied to catalog name columns
 * so that returned and compared names carry no padding blanks.
 */
package com.alravia.dbs.rdbms.dialect;

import com.alravia.dbs.diagram.model.NodeSet;
import com.alravia.dbs.layout.model.Column;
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
import com.alravia.dbs.sql.statement.ProcedureNode;
import com.alravia.dbs.sql.statement.Trigger;

import java.io.IOException;
import java.sql.SQLException;

public class Ingres extends DatabaseDialect {

    public Ingres() {
        super("Ingres");
    }

    @Override
    public String getInstanceLabel() {
        return "Instance ( usual II7 )";
    }

    @Override
    public String getVendorCode() {
        return "II";
    }

    @Override
    public void importConstraints(ConnectionSession connection, Schema schema, NodeSet nodes, ProgressMonitor monitor) {
        // Only rows with constraint_type 'C' are read, so only check constraints come back, each
        // as table name, constraint name and text. Keys of other kinds are not loaded here, and
        // schema.getName() is bound to schema_name.
        ConstraintReader.readConstraints( monitor, connection, schema,
                new SqlQuery("SELECT trim(table_name), trim(constraint_name), text_segment FROM iiconstraints WHERE schema_name=? and constraint_type='C'", schema.getName()));
    }

    @Override
    public void loadRoutineNames(ConnectionSession connection, Schema schema) {
        // DISTINCT turns the several rows a procedure can have (one per text_segment, as the body
        // query reads them) into one name. Names beginning with '$' are excluded by the NOT LIKE
        // '$%' filter.
        ProcedureReader.listProcedures(connection, schema,
                new SqlQuery("SELECT DISTINCT trim(procedure_name) FROM iiprocedures where procedure_owner=? AND trim(procedure_name) NOT LIKE '$%'",
                        schema.getSchemaName()));
    }

    @Override
    public void importProcedures(ConnectionSession connection, Schema schema, NodeSet nodes, ProgressMonitor monitor) throws IOException, SQLException {
        // Procedure bodies are fetched one query per procedure, and only for procedures the
        // NodeSet marks as related. Unrelated procedures keep just the name loaded by
        // loadRoutineNames.
        for (ProcedureNode procedure : schema.procedures) {
            if (nodes.isRelated(procedure)) {
                // The progress message is set before each fetch, so the monitor shows the
                // procedure being read.
                monitor.setMessage("Procedure " + procedure);
                // The body query binds schema.getName() to procedure_owner, while the names query
                // binds schema.getSchemaName(); the two only agree when the schema name equals its
                // owner.
                ProcedureReader.extractSql( connection, procedure,
                        new SqlQuery("SELECT text_segment FROM iiprocedures WHERE procedure_owner=? AND trim(procedure_name) = ?", schema.getName(), procedure.getName()));
            }
        }
    }

    @Override
    public void loadTriggerNames(ConnectionSession connection, Schema schema) {
        // Each rule is listed together with its table, because the body query in importTriggers
        // identifies a rule by owner, rule name and table name together. DISTINCT collapses the
        // several text rows a rule can have.
        ProcedureReader.listTriggers(connection, schema,
                new SqlQuery("SELECT DISTINCT trim(rule_name), trim(table_name) FROM iirules WHERE rule_owner=?  AND trim(rule_name) NOT LIKE '$%'",
                        schema.getSchemaName()));
    }

    @Override
    public void importTriggers(ConnectionSession connection, Schema schema, NodeSet nodes, ProgressMonitor monitor) throws IOException, SQLException {
        for (Trigger trigger : schema.triggers) {
            if(nodes.isRelated(trigger) ) {
                monitor.setMessage("Trigger " + trigger);
                // The table is bound as String.valueOf(trigger.getTable()), i.e. its toString
                // text. A null table becomes the text "null", which then has to equal the trimmed
                // table_name for any row to match.
                ProcedureReader.extractSql(connection, trigger,
                        new SqlQuery("SELECT text_segment FROM iirules WHERE rule_owner=? AND trim(rule_name) =? AND trim(table_name)=?", schema.getName(), trigger.getName(), String.valueOf(trigger.getTable())));
            }
        }
    }

    @Override
    public void importViews(ConnectionSession connection, Schema schema, NodeSet nodes, ProgressMonitor monitor) throws IOException, SQLException {
        // When no view in schema.views is related, the iiviews query is not run at all.
        if( nodes.hasRelatedChildren( schema.views ) ) {
            new ViewImporter().importViews( monitor, connection, schema, nodes, new SqlQuery("SELECT trim(table_name), text_segment FROM iiviews WHERE table_owner=? ", schema.getName()) );
        }
    }

    @Override
    public SchemaDdl schemaDdl() {
        // Only creation gets a template; rename and drop are set to null here.
        return new SchemaDdl(this)
                .setCreateSql("CREATE SCHEMA AUTHORIZATION "+ SqlKey.name )
                .setRenameSql( null )
                .setDropSql( null );
    }

    @Override
    public TableDdl tableDdl() {
        // The create template places SqlKey.suffix after the closing parenthesis of the column
        // body. Table comments have no template (null).
        return new TableDdl(this)
                .setCreateSql("CREATE TABLE "+ SqlKey.table +" ( "+ SqlKey.body +" ) "+ SqlKey.suffix )
                .setRenameSql("RENAME TABLE "+ SqlKey.table +" TO "+ SqlKey.new_name +"")
                .setCommentSql( null )
                .setDropSql("DROP TABLE "+ SqlKey.name +"");
    }

    @Override
    public ColumnSql columnDdl() {
        // The keyword values below each begin with a space, such as " WITH DEFAULT NOT NULL", "
        // WITH NULL" and " DEFAULT ". That is why the column templates join SqlKey.defo and
        // SqlKey.mandatory straight after SqlKey.type with no separator. Every ALTER COLUMN
        // template restates SqlKey.type with the column.
        return new ColumnSql( this )
                .setColumnStatement( SqlKey.column +" "+ SqlKey.type + SqlKey.defo + SqlKey.mandatory )
                .setAddColumnStatement( "ALTER TABLE "+ SqlKey.table +" ADD "+ SqlKey.column +" "+ SqlKey.type + SqlKey.defo + SqlKey.mandatory )
                .setChangeColumnStatement( "ALTER TABLE "+ SqlKey.table +" RENAME COLUMN "+ SqlKey.column +" TO "+ SqlKey.new_name +"" )
                .setCommentColumnStatement( null )
                .setDefaultStatement( "ALTER TABLE "+ SqlKey.table +" ALTER COLUMN "+ SqlKey.column +" "+ SqlKey.type +" DEFAULT "+ SqlKey.defo +"" )
                .setDropDefaultStatement( "ALTER TABLE "+ SqlKey.table +" ALTER COLUMN "+ SqlKey.column +" "+ SqlKey.type +" WITH DEFAULT" )
                .setModifyColumnStatement( "ALTER TABLE "+ SqlKey.table +" ALTER COLUMN "+ SqlKey.column +" "+ SqlKey.type + SqlKey.defo + SqlKey.mandatory )
                .setNotNullStatement( "ALTER TABLE "+ SqlKey.table +" ALTER COLUMN "+ SqlKey.column +" "+ SqlKey.type +" NOT NULL NOT DEFAULT" )
                .setNullableStatement( "ALTER TABLE "+ SqlKey.table +" ALTER COLUMN "+ SqlKey.column +" "+ SqlKey.type +" WITH NULL" )
                .setDropColumnStatement( "ALTER TABLE "+ SqlKey.table +" DROP COLUMN "+ SqlKey.column +"" )
                .setNotNullKeyword(" WITH DEFAULT NOT NULL")
                .setNullKeyword(" WITH NULL")
                .setNullableKeyword("")
                .setUnsignedKeyword(null)
                .setAutoIncrementKeyword(null)
                .setDefaultKeyword(" DEFAULT "+ SqlKey.defo);
    }

    @Override
    public PrimaryKeyDdl primaryKeyDdl() {
        // The inline form has no CONSTRAINT name, unlike the unique inline form. The drop template
        // wraps the name in double quotes and ends with RESTRICT, the same as the unique, check
        // and foreign key drops.
        return new PrimaryKeyDdl( this )
                .setAddSql("ALTER TABLE "+ SqlKey.table +" ADD CONSTRAINT "+ SqlKey.name +" PRIMARY KEY ( "+ SqlKey.columns +" ) "+ SqlKey.suffix )
                .setInlineSql(" PRIMARY KEY ( "+ SqlKey.columns +" )")
                .setRenameSql( null  )
                .setDropSql("ALTER TABLE "+ SqlKey.table +" DROP CONSTRAINT \""+ SqlKey.name +"\" RESTRICT");
    }

    @Override
    public UniqueConstraintDdl uniqueDdl() {
        // The inline unique form carries its own CONSTRAINT name, so inline and ALTER-added unique
        // constraints both end up named.
        return new UniqueConstraintDdl( this )
                .setAddSql("ALTER TABLE "+ SqlKey.table +" ADD CONSTRAINT "+ SqlKey.name +" UNIQUE ( "+ SqlKey.columns +" ) "+ SqlKey.suffix)
                .setInlineSql("CONSTRAINT "+ SqlKey.name +" UNIQUE ( "+ SqlKey.columns +" )")
                .setRenameSql( null )
                .setDropSql("ALTER TABLE "+ SqlKey.table +" DROP CONSTRAINT \""+ SqlKey.name +"\" RESTRICT");
    }

    @Override
    public IndexSql indexDdl() {
        return new IndexSql( this )
                .setCreateIndexStatement("CREATE INDEX "+ SqlKey.name +" ON "+ SqlKey.table +" ( "+ SqlKey.columns +" ) "+ SqlKey.suffix )
                .setRenameIndexStatement("RENAME INDEX "+ SqlKey.name +" TO "+ SqlKey.new_name +"")
                .setDropIndexStatement("DROP INDEX \""+ SqlKey.name +"\"");
    }

    @Override
    public ConstraintSql constraintDdl() {
        return new ConstraintSql( this )
                .setConstraintStatement("ALTER TABLE "+ SqlKey.table +" ADD CONSTRAINT "+ SqlKey.name +" CHECK ( "+ SqlKey.body + " ) ")
                .setRenameConstraintStatement("ALTER TABLE "+ SqlKey.table +" RENAME CONSTRAINT "+ SqlKey.name +" TO "+ SqlKey.new_name +"")
                .setDropConstraintStatement("ALTER TABLE "+ SqlKey.table +" DROP CONSTRAINT \""+ SqlKey.name +"\" RESTRICT");
    }

    @Override
    public ForeignKeySql foreignKeyDdl() {
        // All eight ON DELETE and ON UPDATE keyword setters below are null, and so are the inline
        // clause and rename. The add template still puts SqlKey.delete_action and
        // SqlKey.update_action after the referenced columns.
        return new ForeignKeySql( this )
                .setAddForeignKeyStatement( "ALTER TABLE "+ SqlKey.table +" ADD CONSTRAINT "+ SqlKey.name +" FOREIGN KEY ( "+ SqlKey.columns +" ) REFERENCES "+ SqlKey.target_table + "( "+ SqlKey.target_columns +" ) "+ SqlKey.delete_action +" "+ SqlKey.update_action )
                .setForeignKeyClause(null)
                .setRenameForeignKeyStatement(null)
                .setDropForeignKeyStatement("ALTER TABLE "+ SqlKey.table +" DROP CONSTRAINT \""+ SqlKey.name +"\" RESTRICT" )
                .setOnDeleteCascade(null )
                .setOnDeleteRestrict(null )
                .setOnDeleteSetNull(null)
                .setOnDeleteNoAction(null)
                .setOnUpdateCascade( null )
                .setOnUpdateRestrict(null )
                .setOnUpdateSetNull(null)
                .setOnUpdateNoAction(null);
    }

    @Override
    public SequenceDdl sequenceDdl() {
        return new SequenceDdl(this)
                .setCreateSql("CREATE SEQUENCE "+ SqlKey.name +" START WITH "+ SqlKey.start_with  )
                .setDropSql("DROP SEQUENCE "+ SqlKey.name +"");
    }

    @Override
    public ViewDdl viewDdl() {
        return new ViewDdl( this )
                .setCreateSql("CREATE VIEW "+ SqlKey.name +" AS "+ SqlKey.text +"")
                .setDropSql( "DROP VIEW "+ SqlKey.name +"");
    }

    @Override public void setColumnType(Column column, int sqlType, String typeName, int length, int precision){
        // Runs before the base call, so the base class records the adjusted name. For example,
        // typeName "INTEGER" or "integer" with length 6 becomes "smallint", while INTEGER with any
        // other length, or any other type name, is passed through unchanged.
        if( "INTEGER".equalsIgnoreCase( typeName ) && length==6 ) typeName = "smallint";
        super.setColumnType(column, sqlType, typeName, length, precision);
    }

    @Override
    public int getMaxNameLength() {
        // Returns the inherited maxNameLength field as it is; this class does not set it.
        return maxNameLength;
    }
}
