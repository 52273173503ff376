/*
 * Builds one node of a two-sided comparison tree: a row pairs a left and a right entity, either
 * possibly missing, and collects change handlers for their differences. Every constructor but the
 * project one calls buildChildren, which picks handlers by entity type and, when recursive, pairs
 * child folders by position and items by sameAs, keeping only child rows with changes; rebuildTree
 * then copies the lists into the JIDE expandable row. Directions pass down through setAction, and
 * scripts or model changes come from walking the whole subtree once per SyncPhase, DROP through
 * FINAL.
 */
package com.alravia.dbs.rdbms.sync.compare.tree;

import com.jidesoft.grid.DefaultExpandableRow;
import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.diagram.model.Diagram;
import com.alravia.dbs.diagram.util.common.TextUtils;
import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.layout.model.Constraint;
import com.alravia.dbs.layout.model.ForeignKey;
import com.alravia.dbs.layout.model.Index;
import com.alravia.dbs.layout.model.Routine;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.layout.model.ViewLayout;
import com.alravia.dbs.layout.ui.LayoutPane;
import com.alravia.dbs.project.recent.Project;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.connect.config.ConnectionSchemas;
import com.alravia.dbs.rdbms.connect.config.DatabaseConnection;
import com.alravia.dbs.rdbms.connect.config.ConnectionSession;
import com.alravia.dbs.rdbms.sync.actions.CascadeChange;
import com.alravia.dbs.rdbms.sync.actions.ChangeHandler;
import com.alravia.dbs.rdbms.sync.actions.ColumnChange;
import com.alravia.dbs.rdbms.sync.actions.SequenceChange;
import com.alravia.dbs.rdbms.sync.actions.ColumnDefaultChange;
import com.alravia.dbs.rdbms.sync.actions.CommentChange;
import com.alravia.dbs.rdbms.sync.actions.ConditionAction;
import com.alravia.dbs.rdbms.sync.actions.DataTypeChange;
import com.alravia.dbs.rdbms.sync.actions.DefaultValueChange;
import com.alravia.dbs.rdbms.sync.actions.DiagramObjectAction;
import com.alravia.dbs.rdbms.sync.actions.ExistenceChange;
import com.alravia.dbs.rdbms.sync.actions.ForeignKeyChange;
import com.alravia.dbs.rdbms.sync.actions.IndexChange;
import com.alravia.dbs.rdbms.sync.actions.IndexChange2;
import com.alravia.dbs.rdbms.sync.actions.RenameChange;
import com.alravia.dbs.rdbms.sync.actions.ScriptAction;
import com.alravia.dbs.rdbms.sync.actions.ScriptChange;
import com.alravia.dbs.rdbms.sync.actions.SqlStatement;
import com.alravia.dbs.rdbms.sync.actions.StatementList;
import com.alravia.dbs.rdbms.sync.actions.TableAction;
import com.alravia.dbs.rdbms.sync.actions.TableChange;
import com.alravia.dbs.rdbms.sync.actions.UniquenessChange;
import com.alravia.dbs.rdbms.sync.actions.ViewAction;
import com.alravia.dbs.rdbms.sync.ui.SyncRowFilter;
import com.alravia.dbs.sql.statement.DbObjectNode;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Row of the synchronization tree.
 */

public class SyncRow extends DefaultExpandableRow implements SyncNode {

    /**
     * Row this one was built under; null for rows made by the public constructors, which makes
     * rebuildTree always list their contents.
     */
    public final SyncRow parentRow;
    /**
     * Entities compared on each side; either may be null when the object exists on one side only.
     */
    public final Diagram leftEntity;
    public final Diagram rightEntity;
    /**
     * Containers of the entities: child rows get the parent row's entities here, and applyWithPane
     * refreshes this one instead of the entity when it is set.
     */
    public final Diagram leftOriginal;
    public final Diagram rightOriginal;

    /**
     * When false, buildChildren compares only this row's own entities and never descends into
     * child folders; the flag is handed to every child row.
     */
    private final boolean recursive;
    /**
     * Child rows in display order, within a folder the right-only items first and then the left
     * items.
     */
    protected final List children = new CopyOnWriteArrayList<>();
    /**
     * Change handlers for this row's own pair; buildChildren fills it and filter prunes it through
     * its iterator.
     */
    private final List diffs = new ArrayList<>();

    /**
     * Direction for this subtree; setAction also pushes it into every diff, whose own action can
     * differ afterwards.
     */
    private SyncAction action = SyncAction.noAction;

    // Init Project comparator
    public SyncRow(final Diagram leftEntity, final ConnectionSchemas connectionSchemas, final Diagram rightEntity) {
        this.parentRow = null;
        this.leftEntity = leftEntity;
        this.rightEntity = rightEntity;
        this.leftOriginal = null;
        this.rightOriginal = null;
        // Project rows always descend, and their own diffs stay empty because buildChildren is not
        // called here.
        this.recursive = true;
        // Anything but two projects gives a row with no children and no diffs.
        if (leftEntity instanceof Project && rightEntity instanceof Project) {
            Project leftProject = (Project) leftEntity;
            Project rightProject = (Project) rightEntity;
            // Only right-hand schemas are walked, so a schema found only on the left gets no row,
            // while an unmatched right schema leaves leftSchema null and its row gets a
            // TableChange.
            for (Schema rightSchema : rightProject.schemes) {
                // Without a connection (two project files) schemas pair by name.
                Schema leftSchema = connectionSchemas != null ? connectionSchemas.findSchema(rightSchema.getDisplayName()) : leftProject.schemes.getByName(rightSchema.getDisplayName());
                // Schema rows are kept even without changes, unlike the rows buildChildren adds,
                // and the projects go in as their containers.
                children.add(new SyncRow(this, leftProject, leftSchema, rightProject, rightSchema, true));
            }
            // Set after the children exist so the right project's default direction reaches every
            // diff in the tree.
            setAction(rightProject.getDbType().getDefaultSyncAction());
        }
        // Lists every schema row, since parentRow is null here.
        rebuildTree();
    }

    /**
     * Top-level pair with no containers; children are still built recursively.
     */
    public SyncRow(final Diagram leftEntity, final Diagram rightEntity) {
        this(null, null, leftEntity, null, rightEntity, true);
    }


    public SyncRow(final Diagram leftOriginal, final Diagram leftEntity, final Diagram rightOriginal, final Diagram rightEntity, boolean recursive) {
        this(null, leftOriginal, leftEntity, rightOriginal, rightEntity, recursive);
    }

    private SyncRow(final SyncRow parentRow, final Diagram leftOriginal, final Diagram leftEntity, final Diagram rightOriginal, final Diagram rightEntity, boolean recursive) {
        this.parentRow = parentRow;
        this.leftEntity = leftEntity;
        this.rightEntity = rightEntity;
        this.leftOriginal = leftOriginal;
        this.rightOriginal = rightOriginal;
        this.recursive = recursive;
        // The lists must be filled before rebuildTree, which only copies them into the tree.
        buildChildren();
        rebuildTree();
    }

    /**
     * Refills diffs and children from scratch. Each child is a full SyncRow that runs this method
     * in its own constructor, so the whole subtree is built depth-first before this call returns.
     */
    protected void buildChildren() {
        diffs.clear();
        children.clear();
        // Indexes, foreign keys, constraints, routines and views which don't match are dropped and created again
        boolean sameAttributes = getDisplayEntity() instanceof Index
                || getDisplayEntity() instanceof ForeignKey
                || getDisplayEntity() instanceof Constraint
                || getDisplayEntity() instanceof Routine
                || getDisplayEntity() instanceof ViewLayout;
        // A foreign key marked on either side gets no diffs; being compared whole it also gets no
        // child rows, so it has no changes and the folder loop leaves it out of its parent.
        if ((!(leftEntity instanceof ForeignKey) || !((ForeignKey) leftEntity).isMarked())
                && (!(rightEntity instanceof ForeignKey) || !((ForeignKey) rightEntity).isMarked())) {
            if (leftEntity != null && rightEntity != null) {
                // Both exists
                if (sameAttributes && !leftEntity.sameAs(rightEntity)) {
                    children.add(new SyncRow(this, leftOriginal, null, rightOriginal, rightEntity, recursive));
                    children.add(new SyncRow(this, leftOriginal, leftEntity, rightOriginal, null, recursive));
                } else {
                    // Only pairs that were not split reach here; their descriptions are compared
                    // with TextUtils.equalsIgnoreSpaceCase.
                    if (!TextUtils.equalsIgnoreSpaceCase(leftEntity.getDescription(), rightEntity.getDescription())) {
                        diffs.add(new CommentChange(this));
                    }
                    // Names are compared case-insensitively, so a case-only difference is not a
                    // rename; projects are never renamed, nor schemas, which pair by name or by
                    // the connection's schema mapping, but in the directed sync of an editor.
                    if (!leftEntity.getDisplayName().equalsIgnoreCase(rightEntity.getDisplayName()) && !(leftEntity instanceof Project) && (!(leftEntity instanceof Schema) || this instanceof DirectedSync)) {
                        diffs.add(new RenameChange(this));
                    }

                    if (leftEntity instanceof Column) {
                        Column leftColumn = (Column) leftEntity;
                        Column rightColumn = (Column) rightEntity;
                        // Auto-increment, signedness, type and mandatory flag fold into one
                        // DataTypeChange, so several of them differing still give one diff; the
                        // default value gets its own.
                        if (leftColumn.isAutoIncrement() != rightColumn.isAutoIncrement()
                                || leftColumn.isUnsigned() != rightColumn.isUnsigned()
                                || !leftColumn.isSameType(rightColumn)
                                || leftColumn.isMandatory() != rightColumn.isMandatory()) {
                            diffs.add(new DataTypeChange(this));
                        }
                        if (!leftColumn.hasSameDefault(rightColumn)) {
                            diffs.add(new DefaultValueChange(this));
                        }
                    } else if (leftEntity instanceof Index) {
                        Index leftIndex = (Index) leftEntity;
                        Index rightIndex = (Index) rightEntity;
                        // An index reaches here only when sameAs held, so the type compatibility
                        // is the remaining check.
                        if (!leftIndex.getType().isCompatibleWith(rightIndex.getType())) {
                            diffs.add(new UniquenessChange(this));
                        }
                    } else if (leftEntity instanceof ForeignKey) {
                        ForeignKey leftKey = (ForeignKey) leftEntity;
                        ForeignKey rightKey = (ForeignKey) rightEntity;
                        // Either rule differing gives a single CascadeChange.
                        if (leftKey.getDeleteRule() != rightKey.getDeleteRule()
                                || leftKey.getOnUpdate() != rightKey.getOnUpdate()) {
                            diffs.add(new CascadeChange(this));
                        }
                    } else if (leftEntity instanceof Constraint) {
                        Constraint leftConstraint = (Constraint) leftEntity;
                        Constraint rightConstraint = (Constraint) rightEntity;
                        // The constraint's name decides this diff, apart from the RenameChange
                        // check above, which looks at display names.
                        if (!TextUtils.equalsIgnoreSpaceCase(leftConstraint.getName(), rightConstraint.getName())) {
                            diffs.add(new ConditionAction(this));
                        }
                    } else if (leftEntity instanceof Routine) {
                        Routine leftRoutine = (Routine) leftEntity;
                        Routine rightRoutine = (Routine) rightEntity;
                        // Objects.equals treats two null type names as equal, so only a differing
                        // or one-sided type name adds the diff.
                        if (!Objects.equals(leftRoutine.getTypeName(), rightRoutine.getTypeName())) {
                            diffs.add(new ColumnDefaultChange(this));
                        }
                    } else if (leftEntity instanceof ViewLayout) {
                        ViewLayout leftView = (ViewLayout) leftEntity;
                        ViewLayout rightView = (ViewLayout) rightEntity;
                        if (!TextUtils.equalsIgnoreSpaceCase(leftView.getScript(), rightView.getScript())) {
                            diffs.add(new ScriptChange(this));
                        }
                    } else if (leftEntity instanceof DbObjectNode) {
                        DbObjectNode leftNode = (DbObjectNode) leftEntity;
                        DbObjectNode rightNode = (DbObjectNode) rightEntity;
                        // DbObjectNode pairs compare only their labels.
                        if (!TextUtils.equalsIgnoreSpaceCase(leftNode.getLabel(), rightNode.getLabel())) {
                            diffs.add(new ScriptAction(this));
                        }
                    }
                }
            } else { // if one of them could be null
                // One side is missing: the handler is picked by the present entity's type, tested
                // in this order, so the first match wins; an entity of none of these types, or two
                // null entities, gets no diff.
                if (leftEntity instanceof Schema || rightEntity instanceof Schema) {
                    diffs.add(new TableChange(this));
                } else if (leftEntity instanceof TableLayout || rightEntity instanceof TableLayout) {
                    diffs.add(new TableAction(this));
                } else  if (leftEntity instanceof Column || rightEntity instanceof Column) {
                    diffs.add(new ColumnChange(this));
                } else  if (leftEntity instanceof Index || rightEntity instanceof Index) {
                    diffs.add(new IndexChange2(this));
                } else  if (leftEntity instanceof ForeignKey || rightEntity instanceof ForeignKey) {
                    diffs.add(new ForeignKeyChange(this));
                } else  if (leftEntity instanceof Constraint || rightEntity instanceof Constraint) {
                    diffs.add(new IndexChange(this));
                } else  if (leftEntity instanceof ViewLayout || rightEntity instanceof ViewLayout) {
                    diffs.add(new ViewAction(this));
                } else  if (leftEntity instanceof DbObjectNode || rightEntity instanceof DbObjectNode) {
                    diffs.add(new DiagramObjectAction(this));
                } else  if (leftEntity instanceof Routine || rightEntity instanceof Routine) {
                    diffs.add(new SequenceChange(this));
                }
            }
        }

        // Both sides must expose folders, and the folders are matched by position, so index t must
        // hold the same kind of object on each side. The columns of indexes and views are not
        // compared on their own: those objects are compared whole, above.
        if (recursive && !sameAttributes && leftEntity != null && leftEntity.getChildNodes() != null
                && rightEntity != null && rightEntity.getChildNodes() != null) {

            // Folders pair by position, so their counts must match; a mismatch throws, and the
            // exception leaves every constructor up the tree.
            if (leftEntity.getChildNodes().length != rightEntity.getChildNodes().length)
                throw new NullPointerException("Try to synchronized unmatched Folders");
            SyncRow syncRow;
            for (int t = 0; t < leftEntity.getChildNodes().length; t++) {
                List leftChildList = leftEntity.getChildNodes()[t];
                List rightChildList = rightEntity.getChildNodes()[t];

                // First pass: right children with no left match get a right-only row. Matching
                // uses sameAs and the inner loop never breaks, so the last matching candidate
                // wins.
                for (Diagram rightChild : (List<Diagram>) rightChildList) {
                    Diagram leftChild = null;
                    for (Diagram candidate : (List<Diagram>) leftChildList) {
                        if (rightChild.sameAs(candidate)) {
                            leftChild = candidate;
                        }
                    }
                    if (leftChild == null) {
                        // This row's entities become the child row's containers.
                        syncRow = new SyncRow(this, leftEntity, null, rightEntity, rightChild, recursive);
                        if (syncRow.hasChanges()) {
                            children.add(syncRow);
                        }
                    }
                }
                // Second pass: every left child gets a row, paired or left-only, so a matched pair
                // is built once. For left columns [id, name] and right [id, email], with sameAs
                // pairing the ids, this gives rows (null, email), then (id, id) only if it has
                // diffs, then (name, null).
                for (Diagram leftChild : (List<Diagram>) leftChildList) {
                    Diagram rightChild = null;
                    for (Diagram candidate : (List<Diagram>) rightChildList) {
                        if (leftChild.sameAs(candidate)) {
                            rightChild = candidate;
                        }
                    }
                    syncRow = new SyncRow(this, leftEntity, leftChild, rightEntity, rightChild, recursive);
                    // Rows with no diff anywhere below are dropped, so the folder rows hold only
                    // differences.
                    if (syncRow.hasChanges()) {
                        children.add(syncRow);
                    }
                }
            }
        }
    }

    /**
     * True as soon as any diff in this subtree reports isEnabled false; child rows are searched
     * depth-first.
     */
    public boolean hasPending() {
        if (!diffs.isEmpty()) {
            for (ChangeHandler changeHandler : (List<ChangeHandler>) diffs) {
                if (!changeHandler.isEnabled()) {
                    return true;
                }
            }
        }
        for (SyncRow syncRow : (List<SyncRow>) children) {
            if (syncRow.hasPending()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True if this row or any descendant holds a diff; the folder loop uses it to decide whether a
     * child row is kept.
     */
    public boolean hasChanges() {
        if (!diffs.isEmpty()) {
            return true;
        }
        for (SyncRow syncRow : (List<SyncRow>) children) {
            if (syncRow.hasChanges()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Totals this row's own diffs and every descendant's: a row with 2 diffs and one child holding
     * 3 gives 5.
     */
    public int countDiffs() {
        int count = diffs.size();
        for (SyncRow syncRow : (List<SyncRow>) children) {
            count += syncRow.countDiffs();
        }
        return count;
    }

    @Override
    public void setAction(final SyncAction action) {
        this.action = action;
        for (final ChangeHandler diff : (List<ChangeHandler>) diffs) {
            diff.setAction(action);
        }
        for (SyncRow syncRow : (List<SyncRow>) children) {
            syncRow.setAction(action);
        }
    }

    public List getChildren() {
        return children;
    }

    public List getDiffs() {
        return diffs;
    }

    /**
     * Matches on the row's own action, any own diff's action or any descendant's, so a single
     * toLeft diff deep in the tree makes the root report toLeft.
     */
    public boolean hasAction(final SyncAction direction) {
        if (action == direction) {
            return true;
        }
        for (final ChangeHandler diff : (List<ChangeHandler>) diffs) {
            if (diff.getAction() == direction) {
                return true;
            }
        }
        for (SyncRow syncRow : (List<SyncRow>) children) {
            if (syncRow.hasAction(direction)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts create or drop diffs whose entity on the opposite side is missing and whose direction
     * equals direction. When missedSelected is set, only tables and columns are counted.
     */
    public int countMatching(final SyncAction direction, final SyncSide side, final boolean missedSelected) {
        // For a row with a left column and no right one, countMatching(toRight, left, true) counts
        // its ExistenceChange when that diff's action is toRight; with side right the opposite
        // entity is the column, so nothing is counted.
        Diagram diagram = getEntity(side);
        Diagram oppositeDiagram = getEntity(side.opposite());
        int count = 0;
        for (ChangeHandler diff : (List<ChangeHandler>) diffs) {
            if (diff instanceof ExistenceChange
                    && oppositeDiagram == null
                    && diff.getAction() == direction
                    && (!missedSelected || diagram instanceof TableLayout || diagram instanceof Column)) {
                count++;
            }
        }
        for (SyncRow syncRow : (List<SyncRow>) children) {
            count += syncRow.countMatching(direction, side, missedSelected);
        }
        return count;
    }

    @Override
    public String toString() {
        return String.valueOf(getDisplayEntity());
    }

    /**
     * Writes the type name and left ~ right for this row, one deeper line per diff with both
     * sides' display values, then each child at level + 1, so describe(0) puts a child's line
     * after one tab.
     */
    public String describe(int level) {
        StringBuilder text = new StringBuilder();
        text.append(indent(level));
        if (getDisplayEntity() != null) {
            text.append(getDisplayEntity().getTypeName());
        }
        text.append(" ").append(leftEntity).append(" ~ ").append(rightEntity);
        for (final ChangeHandler diff : (List< ChangeHandler >) diffs) {
            text.append("\n").append(indent(level + 1)).append("Diff: ").append(diff.getDisplayValue(SyncSide.left)).append(" ~ ").append(diff.getDisplayValue(SyncSide.right));
        }
        text.append("\n");
        for (SyncRow syncRow : (List<SyncRow>) children) {
            text.append(syncRow.describe(level + 1));
        }
        return text.toString();
    }

    /**
     * Returns level tab characters; zero or a negative level gives an empty string.
     */
    private String indent(int level) {
        String res = "";
        for (int t = 0; t < level; t++) {
            res += "\t";
        }
        return res;
    }

    @Override
    public SyncAction getAction() {
        return action;
    }

    /**
     * Ends every statement with a semicolon and a blank line; phase order and filtering come from
     * buildScript with missedSelected false.
     */
    public void writeScript(DatabaseDialect databaseDialect, final SyncAction startAction, SyncSide side, PrintWriter writer) throws IOException {
        StatementList stmts = buildScript(databaseDialect, startAction, side);
        for (SqlStatement stmt : (List<SqlStatement>) stmts.statements) {
            writer.write(stmt.toString());
            writer.write(";\n\n");
        }
    }

    /**
     * Does nothing for a null connection. Otherwise it runs the script in a new session and
     * commits; on any exception it releases the session with that error, logs it and rethrows it,
     * so commit is skipped when a statement fails.
     */
    public void commit(final SyncSide side, final SyncAction startAction, final DatabaseConnection connection) {
        if (connection != null) {
            ConnectionSession session = connection.openSession("Synchronization commit");
            try {
                execute(side, startAction, session);
                session.commit();
            } catch (Exception e) {
                session.releaseOnError(e);
                Logger.logError(e.toString());
                throw e;
            }
        }
    }

    /**
     * Runs the statements in script order, logging each first; a statement that throws stops the
     * rest and skips the flush. A null startAction runs every diff.
     */
    public void execute(final SyncSide side, final SyncAction startAction, final ConnectionSession connection) {
        StatementList stmts = buildScript(connection.connector.getDialect(), startAction, side);
        for (SqlStatement stmt : (List<SqlStatement>) stmts.statements) {
            Logger.logInfo("Sync: " + stmt.toString());
            connection.execute(stmt.toString());
        }
        connection.flush();
    }

    /**
     * Same as the four-argument form with missedSelected false.
     */
    public StatementList buildScript(DatabaseDialect databaseDialect, final SyncAction startAction, SyncSide side) {
        return buildScript(databaseDialect, startAction, side, false);
    }

    /**
     * Each phase walks the whole subtree before the next starts, so every statement any diff gives
     * for DROP precedes every statement for CREATE, whatever order the child rows are in.
     */
    public StatementList buildScript(DatabaseDialect databaseDialect, final SyncAction startAction, SyncSide side, final boolean missedSelected) {
        final StatementList list = new StatementList(databaseDialect);
        list.addAll(buildScriptForPhase(databaseDialect, startAction, side, SyncPhase.DROP, missedSelected));
        list.addAll(buildScriptForPhase(databaseDialect, startAction, side, SyncPhase.CREATE, missedSelected));
        list.addAll(buildScriptForPhase(databaseDialect, startAction, side, SyncPhase.CHANGE, missedSelected));
        list.addAll(buildScriptForPhase(databaseDialect, startAction, side, SyncPhase.FINAL, missedSelected));
        return list;
    }

    /**
     * Collects, for one phase, what each selected diff of this row gives, then each child's
     * subtree; a null startAction selects all diffs, otherwise only those whose action equals it.
     */
    private StatementList buildScriptForPhase(DatabaseDialect databaseDialect, final SyncAction startAction, SyncSide side, final SyncPhase phase, final boolean missedSelected) {
        final StatementList list = new StatementList(databaseDialect);
        for (final ChangeHandler diff : (List<ChangeHandler>) diffs) {
            if (startAction == null || diff.getAction() == startAction) {
                list.addAll(diff.buildScript(databaseDialect, side, phase, missedSelected));
            }
        }
        for (SyncRow syncRow : (List<SyncRow>) children) {
            list.addAll(syncRow.buildScriptForPhase(databaseDialect, startAction, side, phase, missedSelected));
        }
        return list;
    }


    /**
     * Applies the differences to the given side, without a layout pane.
     */
    public void apply(final SyncSide side, final SyncAction startAction) {
        applyWithPane(side, startAction, null);
    }

    /**
     * Applies the differences to the given side and refreshes the layout pane, if any.
     */
    public void applyWithPane(final SyncSide side, final SyncAction startAction, LayoutPane pane) {
        applyPhase(side, startAction, pane, SyncPhase.DROP);
        applyPhase(side, startAction, pane, SyncPhase.CREATE);
        applyPhase(side, startAction, pane, SyncPhase.CHANGE);
        applyPhase(side, startAction, pane, SyncPhase.FINAL);
        // Refreshes the side's container, or the entity itself for a row without one.
        Diagram diagram = getOriginal(side) != null ? getOriginal(side) : getEntity(side);
        if (diagram != null) {
            diagram.refresh();
        }
        if (pane != null) {
            pane.getWorkspace().getLayoutPane().diagramPane.refresh();
        }
    }

    /**
     * Same selection and traversal as buildScriptForPhase, but each selected diff changes the
     * model for this phase instead of giving statements.
     */
    private void applyPhase(SyncSide side, final SyncAction startAction, LayoutPane pane, final SyncPhase phase) {
        for (final ChangeHandler change : (List<ChangeHandler>) diffs) {
            if (startAction == null || change.getAction() == startAction) {
                change.applyChange(side, pane, phase);
            }
        }
        for (SyncRow row : (List<SyncRow>) children) {
            row.applyPhase(side, startAction, pane, phase);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Diagram> T getEntity(SyncSide side) {
        // Switching on a null side throws NullPointerException; the final return only satisfies
        // the compiler, as both constants return earlier.
        switch (side) {
            case left:
                return (T) leftEntity;
            case right:
                return (T) rightEntity;
        }
        return null;
    }

    public Diagram getDisplayEntity() {
        // Left first, so a matched pair shows the left entity; null only when both are missing.
        return leftEntity != null ? leftEntity : rightEntity;
    }

    @SuppressWarnings("unchecked")
    public <T extends Diagram> T getOriginal(SyncSide side) {
        // Same side selection as getEntity, over the containers.
        switch (side) {
            case left:
                return (T) leftOriginal;
            case right:
                return (T) rightOriginal;
        }
        return null;
    }

    /**
     * A diff the filter accepts is removed, so accepting means hiding it. Children are filtered
     * first and dropped once nothing is left in them; a null filter only rebuilds the tree.
     */
    public void filter(final SyncRowFilter syncRowFilter) {
        if (syncRowFilter != null) {
            Iterator iterator = diffs.iterator();
            while (iterator.hasNext()) {
                ChangeHandler diff = (ChangeHandler) iterator.next();
                if (syncRowFilter.accept(diff)) {
                    iterator.remove();
                }
            }
            for (SyncRow syncRow : (List<SyncRow>) children) {
                syncRow.filter(syncRowFilter);
                if (!syncRow.hasChanges()) {
                    // Removing inside the for-each works because the copy-on-write list iterates a
                    // snapshot.
                    children.remove(syncRow);
                }
            }
        }
        rebuildTree();
    }

    /**
     * Copies child rows and then diffs into the tree, rebuilding each child row too; the tree
     * shows only what the latest call copied.
     */
    public void rebuildTree() {
        removeAllChildren();
        // A non-root row with no child rows and exactly one diff gets no tree children, and
        // getValueAt shows that diff in the row's own line instead.
        if (parentRow != null && children.isEmpty() && diffs.size() == 1) {
            // A single diff is shown in the row itself
        } else {
            for (SyncRow syncRow : (List<SyncRow>) children) {
                addChild(syncRow);
                syncRow.rebuildTree();
            }
            for(final ChangeHandler diff : (List<ChangeHandler>) diffs) {
                addChild(diff);
            }
        }
    }

    @Override
    public Object getValueAt(int column) {
        // Column 0 holds the row itself; any other column holds the lone diff of a row with no
        // children and exactly one diff, and null otherwise.
        if (column == 0) {
            return this;
        } else {
            if (children.isEmpty() && diffs.size() == 1) {
                return ((ChangeHandler) diffs.get(0));
            }
            return null;
        }
    }

    @Override
    public ChangeHandler getDiff() {
        return children.isEmpty() && diffs.size() == 1 ? (ChangeHandler) diffs.get(0) : null;
    }
}
