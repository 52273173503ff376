package com.alravia.dbs.rdbms;

/**
 * Marker interface without members.
 */
public interface DbMarker {
}
