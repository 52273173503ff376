/*
 * Lists the kinds of change a NodeChangeEvent reports about a node.
 */
package com.alravia.dbs.diagram.model;

public enum ChangeType {

    insert,
    changed,
    removed,
    structureChanged;
}
