package com.alravia.dbs.dialogs.support;

/**
 * Outcome of an update check: a newer build is available, the program is up to date, or the
 * update site could not be read.
 */
public enum UpdateStatus {
    AVAILABLE, UP_TO_DATE, FAILED
}
