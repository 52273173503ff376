package com.alravia.dbs.diagram.util.tree;

import com.alravia.dbs.diagram.model.TreeUnit;
import com.alravia.dbs.schema.Project;

/**
 * Questions on tree units.
 */
public class TreeUnitUtils {

    /**
     * The database name of the project the unit belongs to ("MySql", "PostgreSQL"...), or "" for a
     * unit outside any project.
     */
    public static String dbmsName(TreeUnit unit) {
        for (TreeUnit u = unit; u != null; u = u.getParent()) {
            if (u instanceof Project) {
                return ((Project) u).getDbId();
            }
        }
        return "";
    }
}
