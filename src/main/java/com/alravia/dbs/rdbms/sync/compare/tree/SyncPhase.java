/*
 * Phases that SyncRow builds scripts and applies changes in, in declared order.
 */
package com.alravia.dbs.rdbms.sync.compare.tree;

/**
 * Synchronization phases.
 */
public enum SyncPhase {
    DROP,
    CREATE,
    CHANGE,
    FINAL
}
