/*
 * Defines the two logical connectives, and and or, as enum constants.
 */
package com.alravia.dbs.sql.ui;

public enum LogicalOperator {and, or};
