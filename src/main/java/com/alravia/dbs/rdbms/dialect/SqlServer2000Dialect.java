package com.alravia.dbs.rdbms.dialect;

import com.alravia.dbs.diagram.model.NodeSet;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.rdbms.connect.config.ConnectionSession;
import com.alravia.dbs.rdbms.connect.config.ProgressMonitor;
import com.alravia.dbs.rdbms.connect.config.SqlQuery;
import com.alravia.dbs.rdbms.reverseEngineer.schema.ProcedureReader;
import com.alravia.dbs.rdbms.sync.ddl.SchemaDdl;
import com.alravia.dbs.rdbms.sync.ddl.SequenceDdl;
import com.alravia.dbs.sql.statement.Trigger;

import java.io.IOException;
import java.sql.SQLException;

/**
 * SQL Server 2000. It shares the templates and catalog queries of the later versions except
 * where 2000 lacks them: the sys catalog views (its triggers are read from sysobjects and
 * syscomments, owned by a user), schemas apart from users, and sequences.
 */
public class SqlServer2000Dialect extends SqlServer2008Dialect {

    public SqlServer2000Dialect() {
        super("SqlServer2000");
    }

    @Override
    public void loadTriggerNames(ConnectionSession connection, Schema schema) {
        // The second column is the table the trigger belongs to.
        ProcedureReader.listTriggers(connection, schema,
                new SqlQuery("SELECT o.name, object_name(o.parent_obj) FROM sysobjects o WHERE o.xtype='TR' AND user_name(o.uid)=?", schema.getSchemaName()));
    }

    @Override
    public void importTriggers(ConnectionSession connection, Schema schema, NodeSet selectedNodes, ProgressMonitor monitor) throws IOException, SQLException {
        for (Trigger trigger : schema.triggers) {
            if (selectedNodes.isRelated(trigger)) {
                monitor.setMessage("Trigger " + trigger);
                // Long bodies are stored in several syscomments rows, read in colid order.
                ProcedureReader.extractSql(connection, trigger,
                        new SqlQuery("SELECT c.text FROM sysobjects o JOIN syscomments c ON o.id = c.id WHERE o.xtype='TR' AND user_name(o.uid)=? AND o.name=? ORDER BY c.colid",
                                schema.getSchemaName(), trigger.getName()));
            }
        }
    }

    /**
     * A schema is the user owning the objects, so it is neither created nor dropped here.
     */
    @Override
    public SchemaDdl schemaDdl() {
        return new SchemaDdl(this)
                .setCreateSql(null)
                .setRenameSql(null)
                .setDropSql(null);
    }

    @Override
    public SequenceDdl sequenceDdl() {
        return new SequenceDdl(this)
                .setCreateSql(null)
                .setDropSql(null);
    }
}
