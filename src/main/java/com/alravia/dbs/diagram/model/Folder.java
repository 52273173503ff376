package com.alravia.dbs.diagram.model;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The children of one kind that a unit holds, like the Cell of the Swing model. Deleted children
 * are marked first and leave at the next refresh.
 */
public class Folder<T> extends CopyOnWriteArrayList<T> {

    public final String name;
    public final Object owner;

    /**
     * Takes the arguments of the Swing Cell; this folder keeps its children in the order they
     * are added.
     */
    public Folder(String name, String userType, Object owner, Class<T> type, boolean sorted) {
        this.name = name;
        this.owner = owner;
    }

    /**
     * The prefix followed by the first number from 1 that no child's name has yet, e.g. Panel1.
     */
    public String proposeName(String prefix) {
        for (int i = 1; ; i++) {
            String candidate = prefix + i;
            if (!hasName(candidate)) {
                return candidate;
            }
        }
    }

    private boolean hasName(String name) {
        for (T child : this) {
            String childName = child instanceof TreeUnit ? ((TreeUnit) child).getName() : String.valueOf(child);
            if (name.equalsIgnoreCase(childName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops the children marked for deletion and refreshes the others.
     */
    public void refresh() {
        for (T child : this) {
            if (child instanceof Unit && ((Unit) child).isMarkedForDeletion()) {
                remove(child);
            } else if (child instanceof TreeUnit) {
                ((TreeUnit) child).refresh();
            }
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
