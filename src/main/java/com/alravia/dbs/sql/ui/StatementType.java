/*
 * Lists the four SQL statement kinds: INSERT, UPDATE, DELETE and SELECT.
 */
package com.alravia.dbs.sql.ui;

public enum StatementType {INSERT,UPDATE,DELETE,SELECT}
