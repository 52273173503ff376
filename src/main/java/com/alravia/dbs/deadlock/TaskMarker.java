/*
 * Annotation with no members; with default CLASS retention it is not visible to run-time
 * reflection.
 */
package com.alravia.dbs.deadlock;

public @interface TaskMarker {}
