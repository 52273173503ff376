package com.alravia.dbs.dbms.sync.model;

import com.alravia.dbs.diagram.model.TreeUnit;

/**
 * Tree questions of the compare and synchronization screens.
 */
public class SyncUtil {

    /**
     * Whether the unit is below the ancestor in its tree; a unit is not its own ancestor.
     */
    public static boolean isAncestorOf(TreeUnit ancestor, TreeUnit unit) {
        for (TreeUnit parent = unit == null ? null : unit.getParent(); parent != null; parent = parent.getParent()) {
            if (parent == ancestor) {
                return true;
            }
        }
        return false;
    }
}
