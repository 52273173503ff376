package com.alravia.dbs.diagram.model;

/**
 * A tree unit that can be deleted: it is first marked, and its owner drops it at its next refresh.
 */
public interface Unit extends TreeUnit {

    boolean isMarkedForDeletion();

    void markForDeletion();
}
