package com.alravia.dbs.diagram.model;

/**
 * An item listed under a schema or a layout that a selection dialog can show as a plain leaf.
 */
public interface DiagramItem extends ColumnProvider {

    /**
     * While enabled, the item is shown without its child groups, so a selection tree lists it as a
     * leaf. Items without child groups have nothing to hide and keep this default.
     */
    default void setItemEnabled(boolean enabled) {
    }
}
