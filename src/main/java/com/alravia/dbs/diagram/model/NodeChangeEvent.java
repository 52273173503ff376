/*
 * Immutable record of one change to a model tree node: the node, the kind of change, a position
 * index and optional extra data.
 */
package com.alravia.dbs.diagram.model;

public class NodeChangeEvent implements ChangeEvent {

    public final ModelTreeNode node;
    public final Object data;
    public final ChangeType type;
    public final int index;

    public NodeChangeEvent(ModelTreeNode node, ChangeType type) {
        // Uses -1 as the index and null as the data.
        this(node, type, -1, null);
    }

    public NodeChangeEvent(ModelTreeNode node,
                           ChangeType type,
                           int index) {
        this(node, type, index, null);
    }

    public NodeChangeEvent(ModelTreeNode node,
                           ChangeType type,
                           int index,
                           Object data) {
        // A null node fails here, so every event has a node; the type may still be null.
        if (node == null)
            throw new NullPointerException();
        this.node = node;
        this.index = index;
        this.data = data;
        this.type = type;
    }

    @Override
    public String toString() {
        return node + " " + type + " " + data + " " + index;
    }
}
