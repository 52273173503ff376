/*
 * Defines the two import modes as constants, REFRESH and COMPARE.
 */
package com.alravia.dbs.rdbms.reverseEngineer.tasks;

public enum ImportMode {
    REFRESH, COMPARE
}
