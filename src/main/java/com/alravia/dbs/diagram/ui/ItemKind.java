/*
 * Four item kinds, as named: column, checkbox, index and fk.
 */
package com.alravia.dbs.diagram.ui;

public enum ItemKind {

	column, checkbox, index, fk
}
