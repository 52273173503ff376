package com.alravia.dbs.diagram.model;

import java.util.Collection;

/**
 * A diagram node.
 *
 */
public interface Node
{
    /**
     * Tests if this node does not intersect any of another set.
     */
    public boolean doesNotOverlap(Collection others);

    /**
     * Sets this node's bounds.
     */
    public void setBounds(java.awt.Rectangle bounds);

    /**
     * Move this node to the specified location.
     */
    public void setLocation(int x, int y);

    /**
     * Moves this node by a specified amount.
     */
    public void translate(int dx, int dy);

    /**
     * Returns this node bounds.
     */
    public java.awt.Rectangle getBounds();

    /**
     * Tests if this node is marked as modified.
     */
    public boolean isModified();

    /**
     * Auto-sizes this node.
     */
    public void autoSize();
}
