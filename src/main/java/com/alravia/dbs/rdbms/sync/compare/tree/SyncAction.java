package com.alravia.dbs.rdbms.sync.compare.tree;

/**
 * Synchronization action for row
 */
public enum SyncAction {
    /**
     * Default for every row, so no handler runs until a direction is set.
     */
    noAction,
    toLeft,
    toRight
}
