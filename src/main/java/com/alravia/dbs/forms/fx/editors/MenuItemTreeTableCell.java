/*
 * Shows each tree-table value through String.valueOf and sets bold text when the value is a menu
 * folder.
 */
package com.alravia.dbs.forms.fx.editors;

import com.alravia.dbs.forms.model.actors.MenuItemActor;
import com.alravia.dbs.forms.model.actors.MenuItemType;

import javafx.scene.control.TreeTableCell;

/**
 * Shows a menu entry by its name, a folder in bold.
 */
public class MenuItemTreeTableCell extends TreeTableCell<Object, Object> {

    @Override
    protected void updateItem(Object item, boolean empty) {
        super.updateItem(item, empty);
        setText(empty || item == null ? null : String.valueOf(item));
        // The style is set to null for every other value, empty cells included, so a reused cell
        // does not stay bold.
        setStyle(item instanceof MenuItemActor && ((MenuItemActor) item).itemType == MenuItemType.folder ? "-fx-font-weight:bold" : null);
    }
}
