package com.alravia.dbs.diagram.model;

/**
 * How a drawing places its entities when it arranges them on its own.
 */
public enum ArrangerMode {
    /**
     * Rows of entities, the most connected first, as the diagram's automatic layout does.
     */
    SIMPLE
}
