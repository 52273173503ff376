package com.alravia.dbs.diagram.model;

import java.util.List;

/**
 * A node that contains objects.
 *
 */
public interface NamedContainer
{
    /**
     * Returns the name of this container.
     *
     */
    String getDisplayName();

    /**
     * Returns a raw list of the contained objects.
     */
    List getItems();
}
