package com.alravia.dbs.diagram.model;

/**
 * The kind of change reported for a model object.
 */
public
enum ChangeType2 {
    /**
     * Indicates some object was changed.
     */
    CHANGE,

    /**
     * Indicates an object was created.
     */
    INSERT,

    /**
     * Indicates an object was removed.
     */
    DROP
}
