/*
 * Names the ways a data type's size can be given, NONE meaning no size.
 */
package com.alravia.dbs.layout.model;

public enum DataSizeKind {

    NONE,
    LENGTH,
    PRECISION,
    DECIMAL,
    ENUMERATION;

}
