package com.alravia.dbs.diagram.model;

/**
 * An item that can be shown in the diagram and can carry a description; modified marks it as
 * deleted, so the next refresh drops it.
 */
public interface ColumnProvider
{
    /**
     * Returns the table that owns this provider.
     */
    public Table getTable();

    /**
     * Returns the displayable name of this provider.
     */
    public String getDisplayName();

    /**
     * Returns a descriptive category of this provider.
     */
    public String getTypeName();

    /**
     * Marks this provider as modified.
     */
    public void markModified();

    /**
     * Tests if this provider is marked as modified.
     */
    public boolean isModified();

    /**
     * Returns the current description of this provider, if any.
     */
    public String getDescription();

    /**
     * Sets the current description of this provider, if any.
     */
    public void setDescription(String description);

    // The same members under the names the rest of the program calls them by.

    default String getName() {
        return getDisplayName();
    }

    default String getComment() {
        return getDescription();
    }

    /**
     * The name a diagram that uses aliases shows in place of the display name: the comment, as
     * the synchronization treats it.
     */
    default String getAlias() {
        return getComment();
    }

    default Table getTarget() {
        return getTable();
    }
}
