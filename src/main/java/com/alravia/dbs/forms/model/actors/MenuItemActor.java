/*
 * Models one node of a menu tree: each entry keeps its menu, its parent folder and an ordered list
 * of child entries, and can move within its parent's list. Refresh drops the entries marked for
 * deletion and then recurses into the rest, so a removed folder takes its whole subtree with it.
 */
package com.alravia.dbs.forms.model.actors;

import com.alravia.dbs.diagram.model.TreeUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * An entry of a menu: an item that opens the form of its link, a folder of entries, or a
 * separator.
 */
public class MenuItemActor extends FormUnit {

    public final MenuActor menuActor;
    public final MenuItemActor parentItem;
    public final MenuItemType itemType;
    public final List<MenuItemActor> items = new ArrayList<>();
    public FormUrl url;

    public MenuItemActor(MenuActor menuActor, MenuItemActor parentItem, String name, MenuItemType itemType) {
        super(name);
        this.menuActor = menuActor;
        this.parentItem = parentItem;
        this.itemType = itemType;
        // Every entry gets a link bound to its menu, folders and separators included, though
        // MenuActor writes it only for items.
        this.url = new FormUrl(menuActor, null);
    }

    /** Adds an entry at that index of this folder's entries; -1 adds it at the end. */
    public MenuItemActor createMenuItem(String name, MenuItemType type, int index) {
        MenuItemActor item = new MenuItemActor(menuActor, this, name, type);
        // Any negative index appends: with three entries, -1 inserts at index 3, while 0 puts the
        // new entry first.
        items.add(index < 0 ? items.size() : index, item);
        return item;
    }

    public boolean hasItems() {
        return !items.isEmpty();
    }

    public boolean canUp() {
        // The root entry has no parent item, so it can never move.
        return parentItem != null && parentItem.items.indexOf(this) > 0;
    }

    public boolean canDown() {
        return parentItem != null && parentItem.items.indexOf(this) < parentItem.items.size() - 1;
    }

    public void moveUp() {
        move(-1);
    }

    public void moveDown() {
        move(1);
    }

    /**
     * Callers check canUp or canDown first, since the root has no parent item and the target index
     * must exist.
     */
    private void move(int delta) {
        int index = parentItem.items.indexOf(this);
        parentItem.items.remove(index);
        // The index is applied to the shortened list: for A, B, C, moving B down removes index 1
        // and inserts at 2, giving A, C, B.
        parentItem.items.add(index + delta, this);
    }

    @Override
    public TreeUnit getParent() {
        return parentItem != null ? parentItem : menuActor;
    }

    @Override
    public void refresh() {
        items.removeIf(MenuItemActor::isMarkedForDeletion);
        items.forEach(MenuItemActor::refresh);
    }

    @Override
    public String getSymbolicName() {
        return itemType.name();
    }
}
