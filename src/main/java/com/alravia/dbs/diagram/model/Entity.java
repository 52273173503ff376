package com.alravia.dbs.diagram.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A table or view as the JavaFX screens draw and attach it. Every table of the model is one, so a
 * project loaded from a file gives its tables to the JavaFX screens as they are.
 */
public interface Entity extends Table {

    /**
     * The columns, in table order.
     */
    default List<Attribute> getAttributes() {
        List<Attribute> attributes = new ArrayList<>();
        for (Object column : getColumns()) {
            if (column instanceof Attribute) {
                attributes.add((Attribute) column);
            }
        }
        return attributes;
    }
}
