/*
 * Marker interface with no members, implemented by the DDL builder classes.
 */
package com.alravia.dbs.rdbms.sync.ddl;

public interface SqlScript {
}
