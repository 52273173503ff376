/*
 * Static helpers for the sync comparison trees. They collect tables from a mixed list of diagram
 * items, find the schema that owns a tree path or model item, and mark project objects that a
 * verified node set does not relate to. The reverse engineering dialog uses the two schema lookups
 * to decide which schema to load.
 */
package com.alravia.dbs.rdbms.sync.compare;

import com.alravia.dbs.diagram.model.ColumnProvider;
import com.alravia.dbs.diagram.model.DiagramNode;
import com.alravia.dbs.diagram.model.ModelTreeNode;
import com.alravia.dbs.diagram.model.DiagramTable;
import com.alravia.dbs.diagram.model.NodeSet;
import com.alravia.dbs.diagram.util.swing.UniqueArrayList;
import com.alravia.dbs.layout.model.Layout;
import com.alravia.dbs.layout.model.Routine;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.layout.model.ViewLayout;
import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.sql.statement.Trigger;

import java.util.Iterator;
import java.util.List;

import javax.swing.tree.TreePath;

public class SyncTreeHelper {

    /**
     * Returns the tables behind the given items. A Layout contributes the target of each of its
     * items. Any other provider contributes its target when that is a DiagramTable, or else itself
     * when it is a ModelTreeNode, and is skipped otherwise. A null list gives an empty result, and
     * an element that is not a ColumnProvider throws ClassCastException.
     */
    public static List collectTables(final List nodes) {
        final List tables = new UniqueArrayList();
        if (nodes != null) {
            for (Object obj : nodes) {
                final ColumnProvider provider = (ColumnProvider) obj;
                if (provider instanceof Layout) {
                    for (DiagramNode node : (List<DiagramNode>) ((Layout) provider).getItems()) {
                        tables.add(node.getTarget());
                    }
                } else {
                    if (provider.getTarget() instanceof DiagramTable) {
                        tables.add((DiagramTable) provider.getTarget());
                    } else if (provider instanceof ModelTreeNode) {
                        tables.add((ModelTreeNode) provider);
                    }
                }
            }
        }
        return tables;
    }

    /**
     * Scans the path from the root end, so for root, schema S, table T it returns S. If several
     * schemas lie on the path, the outermost one is returned; if none does, the result is null.
     */
    public static Schema findSchemaOnPath(TreePath path) {
        for (Object pathElement : path.getPath()) {
            if (pathElement instanceof Schema) {
                return (Schema) pathElement;
            }
        }
        return null;
    }

    /**
     * Walks up through getParentNode starting with the item itself, so a Schema passed in is
     * returned as is and a column yields its table's schema. A null item, or a chain with no
     * Schema, gives null.
     */
    public static Schema findSchemaOfItem(ModelTreeNode item) {
        ModelTreeNode node = item;
        while (node != null) {
            if (node instanceof Schema) {
                return (Schema) node;
            }
            node = node.getParentNode();
        }
        return null;
    }

    /**
     * Prunes the schemas, and the objects inside the remaining schemas, that are not related to the verified nodes,
     * then refreshes the project tree.
     */
    public static void applyFilter(Project project, NodeSet verifiedNodes) {
        for (Iterator<com.alravia.dbs.layout.model.Schema> it = project.schemes.iterator(); it.hasNext(); ) {
            Schema schema = it.next();

            // An unrelated schema is marked and its contents are not checked.
            if (!verifiedNodes.isRelated(schema)) {
                schema.markModified();
                continue;
            }

            // For a related schema, each of the six collections below is checked the same way, and
            // only the members that the verified set does not relate to are marked.
            for (Iterator<TableLayout> it2 = schema.tables.iterator(); it2.hasNext(); ) {
                TableLayout t = it2.next();

                if (!verifiedNodes.isRelated(t)) {
                    t.markModified();
                }
            }

            for (Iterator<ViewLayout> it2 = schema.views.iterator(); it2.hasNext(); ) {
                ViewLayout o = it2.next();

                if (!verifiedNodes.isRelated(o)) {
                    o.markModified();
                }
            }

            for (Iterator<com.alravia.dbs.sql.statement.ProcedureNode> it2 = schema.procedures.iterator(); it2.hasNext(); ) {
                com.alravia.dbs.sql.statement.ProcedureNode o = it2.next();

                if (!verifiedNodes.isRelated(o)) {
                    o.markModified();
                }
            }

            for (Iterator<com.alravia.dbs.sql.statement.FunctionNode> it2 = schema.functions.iterator(); it2.hasNext(); ) {
                com.alravia.dbs.sql.statement.FunctionNode o = it2.next();

                if (!verifiedNodes.isRelated(o)) {
                    o.markModified();
                }
            }

            for (Iterator<Trigger> it2 = schema.triggers.iterator(); it2.hasNext(); ) {
                Trigger o = it2.next();

                if (!verifiedNodes.isRelated(o)) {
                    o.markModified();
                }
            }

            for (Iterator<Routine> it2 = schema.sequences.iterator(); it2.hasNext(); ) {
                Routine o = it2.next();

                if (!verifiedNodes.isRelated(o)) {
                    o.markModified();
                }
            }
        }
        // Refresh runs once, after every schema has been visited.
        project.refresh();
    }
}
