package com.alravia.dbs.diagram.model;

/**
 * An item that can be shown in the diagram and can carry a description; modified marks whether it
 * needs resizing or redrawing.
 */
public interface ColumnProvider
{
    /**
     * Returns the table that owns this provider.
     */
    public Table getOwner();

    /**
     * Returns the displayable name of this provider.
     */
    public String getDisplayName();

    /**
     * Returns a descriptive category of this provider.
     */
    public String getKind();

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
}
