package com.alravia.dbs.rdbms.dialect;

import com.alravia.dbs.rdbms.DatabaseDialect;

/**
 * Dialect with no SQL templates of its own; all behaviour other than its name and port comes from
 * DatabaseDialect.
 */
public class DaffodilDialect extends DatabaseDialect {

    public DaffodilDialect() {
        super("DaffodilDb");
    }


    @Override
    public int getDefaultPort() {
        return 3456;
    }


}
