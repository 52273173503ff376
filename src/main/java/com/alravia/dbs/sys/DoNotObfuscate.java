package com.alravia.dbs.sys;

/**
 * Marks a class whose members are found by name at run time, such as the parser visitors, so a
 * shrinking or obfuscating step must keep their names. Marker annotation with no members.
 */
public @interface DoNotObfuscate {}
