package com.alravia.dbs.diagram.model;

/**
 * An editor of one unit.
 */
public interface FxUnitEditor {

    /**
     * The unit edited.
     */
    AbstractUnit getEditedUnit();
}
