package com.alravia.dbs.deadlock;

/**
 * Marks a class whose main method starts the program. Marker annotation with no members.
 */
public @interface EntryPoint {}
