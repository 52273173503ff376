package com.alravia.dbs.rdbms.sync.compare.tree;

/**
 * Side of the synchronization.
 */
public enum SyncSide {

    /**
     * The side stands for either a diagram or a database, depending on the caller.
     */
    left,
    right;

    public SyncSide opposite() {
        return this == left ? right : left;
    }

}
