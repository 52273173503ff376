package com.alravia.dbs.schema;

/**
 * A database connection of a project. The project's connections are connectors; one marked for
 * deletion goes at the project's next refresh.
 */
public interface Connector {

    void markModified();

    /**
     * The model marks deleted items as modified; the owning folder drops them on refresh.
     */
    default void markForDeletion() {
        markModified();
    }
}
