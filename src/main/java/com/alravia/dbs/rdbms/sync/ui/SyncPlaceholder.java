/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.alravia.dbs.rdbms.sync.ui;

class SyncPlaceholder {}
