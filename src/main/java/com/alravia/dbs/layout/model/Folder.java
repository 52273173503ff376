/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.alravia.dbs.layout.model;

public class Folder {
}
