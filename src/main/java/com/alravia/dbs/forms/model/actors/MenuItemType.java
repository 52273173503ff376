/*
 * Kinds of menu entry, deciding how MenuActor writes each one.
 */
package com.alravia.dbs.forms.model.actors;

public enum MenuItemType {
    item, folder, separator
}
