package com.alravia.dbs.forms.fx.editors;

import com.alravia.dbs.forms.model.actors.MenuItemActor;

import javafx.scene.control.TreeItem;

/**
 * Tree node that mirrors a MenuItemActor and, recursively, its items. Every node starts expanded,
 * and a null item list gives a leaf.
 */
public class MenuActorEditorPane$MenuItemTreeItem extends TreeItem {

    MenuActorEditorPane$MenuItemTreeItem(MenuItemActor menuItemActor) {
        super(menuItemActor);
        setExpanded(true);
        if (menuItemActor.items != null) {
            for (MenuItemActor item : menuItemActor.items) {
                getChildren().add(new MenuActorEditorPane$MenuItemTreeItem(item));
            }
        }
    }
}
