package com.alravia.dbs.diagram.model;

/**
 * Something drawn on the diagram with its own bounds: a table node, a callout or a table group.
 */
public interface DiagramShape extends ColumnProvider, Node {
}
