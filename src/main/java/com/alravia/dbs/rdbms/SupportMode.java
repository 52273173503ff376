/*
 * Four constants: one for no support, three naming what support uses.
 */
package com.alravia.dbs.rdbms;

public enum SupportMode {
    unsupported, supportedUsingFile, supportedUsingName, supportedUsingFolder
}
