package com.alravia.dbs.diagram.model;

/**
 * A column as the JavaFX screens draw it. Every column of the model is one.
 */
public interface Attribute extends Column {

    default Entity getEntity() {
        return (Entity) getTable();
    }
}
