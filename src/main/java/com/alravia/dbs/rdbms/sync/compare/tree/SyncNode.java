/*
 * Lets a sync tree node expose and set its direction, its entity on each side, and its change
 * handler.
 */
package com.alravia.dbs.rdbms.sync.compare.tree;

import com.alravia.dbs.diagram.model.Diagram;
import com.alravia.dbs.rdbms.sync.actions.ChangeHandler;

public interface SyncNode {

    SyncAction getAction();

    void setAction(SyncAction action);
    <T extends Diagram> T getEntity(SyncSide side);
    ChangeHandler getDiff();
}
