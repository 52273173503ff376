/*
 * Marker subtype of ColumnProvider with no members of its own; Table extends it.
 */
package com.alravia.dbs.diagram.model;

public interface ObjectGroupNode extends ColumnProvider {
}
