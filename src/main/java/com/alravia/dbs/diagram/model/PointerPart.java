package com.alravia.dbs.diagram.model;

/**
 * The part of a pointer (the line of a foreign key) that the mouse is on.
 */
public enum PointerPart {
    /**
     * The end at the referring entity.
     */
    SOURCE,
    LINE,
    /**
     * The end at the referred entity.
     */
    TARGET
}
