package com.alravia.dbs.deadlock;

/**
 * Marks the tip sets that are loaded by name from their resource files. Marker annotation with no
 * members.
 */
public @interface TipSet {}
