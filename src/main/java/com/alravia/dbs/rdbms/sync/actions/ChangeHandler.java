/*
 * Base for the rows of the schema comparison tree that hold one difference under a shared SyncRow.
 * Each subclass supplies the text shown for each side, the statements for each SyncPhase through
 * buildScript, and the model edits for each phase through applyChange. The row also carries the
 * chosen SyncAction and an enabled flag that callers set.
 */
package com.alravia.dbs.rdbms.sync.actions;

import com.jidesoft.grid.DefaultExpandableRow;
import com.alravia.dbs.diagram.model.Diagram;
import com.alravia.dbs.layout.ui.LayoutPane;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncAction;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncNode;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncPhase;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncRow;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncSide;

/**
 * Handles one kind of difference between two schemas: builds its script and applies it to the model.
 */

public abstract class ChangeHandler extends DefaultExpandableRow implements SyncNode {

    /**
     * Holds the compared pair; every subclass reads both sides' entities and originals through it.
     */
    public final SyncRow context;

    /**
     * Starts out false, so a new handler is disabled until a caller sets it.
     */
    private boolean enabled = false;
    protected SyncAction action = SyncAction.noAction;

    /**
     * Returns null unless a subclass names an action, as ExistenceChange does with Create or Drop.
     */
    public String getActionName(SyncSide side) {
        return null;
    }

    public ChangeHandler(SyncRow context) {
        this.context = context;
    }

    @Override
    public void setAction(SyncAction action) {
        this.action = action;
    }

    @Override
    public SyncAction getAction() {
        return action;
    }

    /**
     * Returns the statements for one phase only, and returns an empty list when the phase does not
     * apply.
     */
    public abstract StatementList buildScript(DatabaseDialect dialect, SyncSide side, SyncPhase phase, boolean isSchemaEqual);

    @Override
    public Diagram getEntity(SyncSide side) {
        return context.getEntity(side);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public abstract void applyChange(SyncSide side, LayoutPane diagramPane, SyncPhase phase);

    /**
     * Returns the handler itself for every column, so a cell renderer can call getDisplayValue for
     * whichever side it draws.
     */
    public Object getValueAt(int column) {
        return this;
    }

    public abstract String getDisplayValue(SyncSide side);

    @Override
    public ChangeHandler getDiff() {
        return this;
    }
}
