/*
 * Raw Iterable subtype that declares no members of its own.
 */
package com.alravia.dbs.diagram.model;

public interface TableCollection extends Iterable{
}
