/*
 * Models a foreign key from columns of a source table to columns of a target table. The columns
 * are held as two parallel lists, where position i of columns pairs with position i of
 * referencedColumns. addColumnPair fills both lists and takes the target table from the first
 * referenced column when none is set, while setTargetTable registers the key with the new target
 * and empties both lists. refresh prunes pairs whose column is modified, sets the foreign-key and
 * referenced flags on the surviving columns, and marks the key itself modified when a table
 * changed or a side is empty. sameAs compares keys by column labels, and collectRelated walks keys
 * from table to table through their targets.
 */
package com.alravia.dbs.layout.model;

import com.alravia.dbs.diagram.model.Cell;
import com.alravia.dbs.diagram.model.Diagram;
import com.alravia.dbs.diagram.model.ModelTreeNode;
import com.alravia.dbs.diagram.model.DiagramRelation;
import com.alravia.dbs.diagram.model.DiagramTable;
import com.alravia.dbs.diagram.util.swing.SwingUtils;
import com.alravia.dbs.rdbms.DbMarker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.ImageIcon;
import javax.swing.tree.TreeNode;

public class ForeignKey extends Diagram implements DiagramRelation, DbMarker {

    public static final ImageIcon fkIcon = SwingUtils.loadIcon("fk.png");

    public static final ImageIcon fkRefIcon = SwingUtils.loadIcon("fk_ref.png");

    /**
     * Both rules start as NO_ACTION, for which the clause methods emit nothing.
     */
    private ForeignKeyAction
        onDelete = ForeignKeyAction.NO_ACTION,
        onUpdate = ForeignKeyAction.NO_ACTION;

    protected final DiagramTable sourceTable;
    protected DiagramTable targetTable = null;
    /**
     * Kept the same length and order, because every method pairs them by index.
     */
    protected final List referencedColumns = new CopyOnWriteArrayList(), columns = new CopyOnWriteArrayList();
    /**
     * valid: the source columns are a unique key of the source table; referencedUnique: the
     * target columns are a unique key of the target table; marked: a virtual key.
     */
    protected boolean sourceMatched = false, referencedMatched = false, valid=false, referencedUnique=false, marked=false, deferrable=false;

    public ForeignKey(DiagramTable sourceTable, String name) {
        super(name);
        this.sourceTable = sourceTable;
    }


    @Override
    public Cell[] getChildNodes() {
        return null;
    }

    @Override
    public String getTypeName() {
        return "Foreign key";
    }


    @Override
    public ImageIcon getIcon() {
        return fkIcon;
    }

    public ForeignKeyAction getOnDelete() {
        return onDelete;
    }

    public Column getColumn(int idx, boolean source) {
        // true reads the local column and false its referenced partner at the same index; both
        // lists must hold idx.
        return source ? (Column) columns.get(idx) : (Column) referencedColumns.get(idx);
    }

    public ForeignKeyAction getDeleteRule() {
        return onDelete;
    }

    public String getOnDeleteClause() {
        // RESTRICT and NO_ACTION both fall to the default and give an empty string. The other
        // clauses start with a space so they can be appended directly to a key definition.
        switch (onDelete) {
            case CASCADE:
                return " ON DELETE CASCADE";
            case SET_DEFAULT:
                return " ON DELETE SET DEFAULT";
            case SET_NULL:
                return " ON DELETE SET NULL";
            case NO_ACTION:
            default:
                return "";
        }
    }

    public String getOnUpdateClause() {
        // Same mapping as getOnDeleteClause, applied to the update rule.
        switch (onUpdate) {
            case CASCADE:
                return " ON UPDATE CASCADE";
            case SET_DEFAULT:
                return " ON UPDATE SET DEFAULT";
            case SET_NULL:
                return " ON UPDATE SET NULL";
            case NO_ACTION:
            default:
                return "";
        }
    }

    @Override
    public ModelTreeNode getParentNode() {
        return sourceTable.getForeignKeys();
    }

    public void setOnDelete(ForeignKeyAction onDelete) {
        this.onDelete = onDelete;
    }

    public ForeignKeyAction getOnUpdate() {
        return onUpdate;
    }

    public void setOnUpdate(ForeignKeyAction onUpdate) {
        this.onUpdate = onUpdate;
    }

    @Override
    public void refresh() {
        // A missing target or a modified table marks the key modified and leaves the column flags
        // and matched states untouched.
        if (targetTable==null || targetTable.isModified() || sourceTable.isModified()) {
            markModified();
            return;
        }
        // Matched stays true only if every remaining column on that side is mandatory (NOT NULL).
        sourceMatched = true;
        // The copy-on-write iterator walks a snapshot, so removals do not disturb the loop.
        // indexOf is taken on the live list, so the index stays correct after earlier removals and
        // both lists lose the same pair.
        for (Iterator i = columns.iterator(); i.hasNext(); ) {
            Column c = (Column) i.next();
            if (c.isModified()) {
                int idx = columns.indexOf(c);
                columns.remove(idx);
                referencedColumns.remove(idx);
                continue;
            }
            // 64 is the bit that Column.isForeignKey reads.
            c.addFlag((short) 64);
            if (!c.isMandatory()) {
                sourceMatched = false;
            }
        }
        referencedMatched = true;
        for (Iterator i = referencedColumns.iterator(); i.hasNext(); ) {
            Column c = (Column) i.next();
            if (c.isModified()) {
                int idx = referencedColumns.indexOf(c);
                columns.remove(idx);
                referencedColumns.remove(idx);
                continue;
            }
            // 128 is the bit that Column.isReferenced reads. Pairs removed in the loop above are
            // already gone from this list.
            c.addFlag((short) 128);
            if (!c.isMandatory()) {
                referencedMatched = false;
            }
        }
        // A key left with no pairs, or with none to begin with, is marked modified.
        if (columns.isEmpty() || referencedColumns.isEmpty()) {
            markModified();
        }
    }

    public void setTargetTable(DiagramTable targetTable) {
        this.targetTable = targetTable;
        if (targetTable!=null) {
            // Registers this key in the target table's items; a null target only detaches the key.
            // Both column lists are emptied afterwards, so pairs must be added after the target is
            // set.
            targetTable.items.add(this);
        }
        columns.clear();
        referencedColumns.clear();
    }

    public DiagramTable getSourceTable() {
        return sourceTable;
    }

    public DiagramTable getTargetTable() {
        return targetTable;
    }

    public void addColumnPair(Column column, Column referencedColumn) {
        assert column!=null && referencedColumn!=null;
        // Only the first pair decides the target table, and this path does not register the key in
        // the target's items as setTargetTable does.
        if (targetTable==null) {
            targetTable = referencedColumn.getTable();
        }
        columns.add(column);
        referencedColumns.add(referencedColumn);
    }

    @Override
    public List getTargetColumns() {
        return referencedColumns;
    }

    @Override
    public List getSourceColumns() {
        return columns;
    }

    public List getColumns() {
        return columns;
    }

    @Override
    public boolean sameAs(Diagram obj) {
        if (obj instanceof ForeignKey) {
            ForeignKey fk = (ForeignKey) obj;
            // Referenced column labels must always match. When both targets are null, that is all
            // that is checked; otherwise the targets, the source column labels and the source
            // tables must match too. A key with a target never equals one without.
            return sameValues(referencedColumns, fk.referencedColumns) &&
                       (targetTable==null && fk.targetTable==null ||
                        (targetTable!=null && targetTable.sameAs(fk.targetTable) &&
                        sameValues(columns, fk.columns) &&
                                sourceTable.sameAs(fk.sourceTable)
                        )
                       );
        }
        return false;
    }

    public static boolean sameValues(List objects1, List objects2) {
        // Compares the string forms position by position, ignoring case. A null list or a size
        // difference gives false, and two empty lists give true.
        if (objects2!=null && objects1!=null && (objects2.size()==objects1.size())) {
            for (int i=0; i<objects1.size(); i++) {
                if (!String.valueOf(objects1.get(i)).equalsIgnoreCase(String.valueOf(objects2.get(i)))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public int getColumnCount() {
        // The smaller size counts, so callers indexing both lists stay in range even if the lists
        // differ in length.
        return Math.min(getColumns().size(), getTargetColumns().size());
    }

    /**
     * Pairs labels side by side; equal labels are printed once, otherwise joined by delimiter.
     * Extra items in the longer list are ignored.
     */
    public static String describeJoin(List sourceList, String delimiter, List targetList) {
        StringBuilder sb = new StringBuilder();
        Iterator i1 = sourceList.iterator();
        Iterator i2 = targetList.iterator();
        while (i1.hasNext() && i2.hasNext()) {
            if (sb.length()>0) {
                sb.append(", ");
            }
            com.alravia.dbs.diagram.model.Column c1 = (com.alravia.dbs.diagram.model.Column) i1.next();
            com.alravia.dbs.diagram.model.Column c2 = (com.alravia.dbs.diagram.model.Column) i2.next();
            // Display names decide whether a pair is merged, but the appended text is each item's
            // string form. With delimiter "=", the pairs a/a and b/c give "a, b=c" when those
            // forms equal the names.
            if (c1.getDisplayName().equals(c2.getDisplayName())) {
                sb.append(c1);
            } else {
                sb.append(c1).append(delimiter).append(c2);
            }
        }
        return sb.toString();
    }

    public boolean isSourceMatched() {
        return sourceMatched;
    }

    public boolean isReferencedMatched() {
        return referencedMatched;
    }

    @Override
    public boolean isValid() {
        return valid;
    }

    public boolean isReferencedUnique() {
        return referencedUnique;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setReferencedUnique(boolean referencedUnique) {
        this.referencedUnique = referencedUnique;
    }

    public boolean isDeferrable() {
        return deferrable;
    }

    public void setDeferrable(boolean deferrable) {
        this.deferrable = deferrable;
    }

    @Override
    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public static void collectRelated(Collection rootTables, Collection filter) {
        Collection processed = new ArrayList();
        Collection result = new ArrayList();
        // Each root table's foreign keys that pass the optional filter and are not yet processed
        // start a walk. processed is shared across all walks, so a key reached from an earlier
        // root is not walked again.
        for (Iterator it = rootTables.iterator(); it.hasNext(); ) {
            DiagramTable table = (DiagramTable) it.next();
            for (Iterator iterator = table.getForeignKeys().iterator(); iterator.hasNext(); ) {
                ForeignKey fk2 = (ForeignKey) iterator.next();
                if (!processed.contains(fk2)) {
                    if (filter != null && !filter.contains(fk2)) {
                        continue;
                    }
                    collectRelatedRecursive(fk2, processed, result, filter);
                }
            }
        }
    }

    private static void collectRelatedRecursive(ForeignKey fk, Collection processed, Collection result, Collection filter) {
        processed.add(fk);
        // The key is marked before any recursion, so a cycle leading back to it is caught by the
        // check below. A key without a target ends the walk.
        DiagramTable refereeTable = fk.getTargetTable();
        if (refereeTable == null) {
            return;
        }
        // stop at the first already visited key of the target table
        for (Iterator iterator = refereeTable.getForeignKeys().iterator(); iterator.hasNext(); ) {
            ForeignKey fk2 = (ForeignKey) iterator.next();
            if (filter != null && !filter.contains(fk2)) {
                continue;
            }
            if (result.contains(fk2)) {
                continue;
            }
            if (!processed.contains(fk2)) {
                continue;
            }
            // The key being walked is skipped here, so a self-referencing key does not end its own
            // walk.
            if (fk2 != fk) {
                result.add(fk2);
                return;
            }
        }
        // Reaching this loop means every filtered key of the target table outside result is either
        // unprocessed or this key. Each call therefore enters a new key, and the shared processed
        // set bounds the recursion.
        for (Iterator iterator = refereeTable.getForeignKeys().iterator(); iterator.hasNext(); ) {
            ForeignKey fk2 = (ForeignKey) iterator.next();
            if (filter != null && !filter.contains(fk2)) {
                continue;
            }
            if (result.contains(fk2)) {
                continue;
            }
            if (fk == fk2) {
                continue;
            }
            collectRelatedRecursive(fk2, processed, result, filter);
        }
    }

    public Column getLastColumn() {
        // Null for a key with no source columns; getLastReferencedColumn applies the same rule to
        // the referenced side.
        if (getColumns().isEmpty()) {
            return null;
        }
        return (Column) getColumns().get(getColumns().size() - 1);
    }

    public Column getLastReferencedColumn() {
        if (getTargetColumns().isEmpty()) {
            return null;
        }
        return (Column) getTargetColumns().get(getTargetColumns().size() - 1);
    }



    @Override
    public boolean isSelfReference() {
        // Compares the table objects by identity, not with sameAs.
        return getSourceTable()==getTargetTable();
    }

    public String getColumnNames() {
        StringBuilder sb = new StringBuilder();
        for (Iterator it = getColumns().iterator(); it.hasNext(); ) {
            Column c = (Column) it.next();
            // Display names are joined by a bare comma without spaces, for example "id,code"; the
            // result is empty when there are no columns.
            sb.append(sb.length()>0 ? "," : "").append(c.getDisplayName());
        }
        return sb.toString();
    }

    @Override
    public TreeNode getParent() {
        return getParentNode();
    }

    @Override
    public DiagramTable getTable() {
        return getSourceTable();
    }

    public com.alravia.dbs.diagram.model.Column getLastTargetColumn() {
        return getLastReferencedColumn();
    }

    public com.alravia.dbs.diagram.model.Column getLastSourceColumn() {
        return getLastColumn();
    }

    public com.alravia.dbs.diagram.model.Column getColumnAt(int idx, boolean source) {
        return getColumn(idx, source);
    }
}
