package com.alravia.dbs.rdbms.dialect;

import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.sync.ddl.SchemaDdl;
import com.alravia.dbs.rdbms.sync.ddl.SqlKey;

/**
 * Dialect for a database reached through a JDBC driver the program has no dialect of its own for.
 * It keeps to standard SQL, which the templates of DatabaseDialect already follow, and adds the
 * standard schema statements; its data types come from its settings file or are learned from the
 * driver.
 */
public class GenericDialect extends DatabaseDialect {

    public GenericDialect() {
        super("Generic");
    }

    @Override
    public SchemaDdl schemaDdl() {
        // Standard SQL has no schema rename.
        return new SchemaDdl(this)
                .setCreateSql("CREATE SCHEMA " + SqlKey.name)
                .setRenameSql(null)
                .setDropSql("DROP SCHEMA " + SqlKey.name);
    }
}
