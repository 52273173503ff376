/*
 * Marker type for the events passed to notifyChange; it declares no members.
 */
package com.alravia.dbs.diagram.model;

public interface ChangeEvent {
}
