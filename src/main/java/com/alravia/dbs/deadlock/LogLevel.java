/*
 * Severity attached to each Logger record; TRACE is only recorded in debug mode.
 */
package com.alravia.dbs.deadlock;

public enum LogLevel {
    INFO, // General information
    DEBUG,
    TRACE,
    ERROR,
    FAILURE
}
