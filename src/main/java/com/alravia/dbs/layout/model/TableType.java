/*
 * Lists the kinds of table and maps type text to them.
 */
package com.alravia.dbs.layout.model;

public enum TableType {

    PERMANENT, SYSTEM_TABLE, GLOBAL_TEMPORARY, LOCAL_TEMPORARY;

    /**
     * Matches space-separated names case-insensitively; any other text, including null, gives
     * PERMANENT.
     */
    public static TableType parseType(final String type) {
        if ("GLOBAL TEMPORARY".equalsIgnoreCase(type)) {
            return GLOBAL_TEMPORARY;
        } else if ("LOCAL TEMPORARY".equalsIgnoreCase(type)) {
            return LOCAL_TEMPORARY;
        } else if ("SYSTEM TABLE".equalsIgnoreCase(type)) {
            return SYSTEM_TABLE;
        }
        return PERMANENT;
    }
}
