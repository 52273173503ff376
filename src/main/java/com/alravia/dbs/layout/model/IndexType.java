/*
 * Lists the kinds of index, each with a uniqueness flag; UNIQUE and PRIMARY_KEY count as unique.
 */
package com.alravia.dbs.layout.model;

public enum IndexType {

    NORMAL(false),
    UNIQUE(true),
    PRIMARY_KEY(true);

    private final boolean unique;

    IndexType(boolean uniq) {
        this.unique = uniq;
    }

    public boolean isUnique() {
        return unique;
    }

    /**
     * NORMAL matches only NORMAL, and UNIQUE and PRIMARY_KEY match each other and themselves.
     */
    public boolean isCompatibleWith(IndexType type) {
        if (this == NORMAL && type != NORMAL) return false;
        if (this != NORMAL && type == NORMAL) return false;
        return true;
    }
}
