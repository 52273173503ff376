package com.alravia.dbs.rdbms.sync.actions;

import com.alravia.dbs.layout.model.Routine;
import com.alravia.dbs.layout.model.Schema;
import com.alravia.dbs.layout.ui.LayoutPane;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncPhase;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncRow;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncSide;

/**
 * Handles a sequence (the model's Routine) that exists on only one side.
 */
public class SequenceChange extends ExistenceChange {

    public SequenceChange(SyncRow syncRow) {
        super(syncRow);
    }

    @Override
    public void applyChange(SyncSide side, LayoutPane diagramPane, SyncPhase phase) {
        super.applyChange(side, diagramPane, phase);
        // The routine comes from the opposite side and is added to this side's schema with the
        // same name, start value, body and note.
        Routine sourceRoutine = context.getEntity(side.opposite());
        if (phase == SyncPhase.CREATE && sourceRoutine != null) {
            Schema scheme = context.getOriginal(side);
            Routine routine = scheme.newSequence(sourceRoutine.getName());
            routine.setValue(sourceRoutine.getValue());
            routine.setBody(sourceRoutine.getBody());
            routine.setDescription(sourceRoutine.getDescription());
        }
    }

    @Override
    public StatementList buildScript(DatabaseDialect dialect, SyncSide side, SyncPhase phase, boolean transactional) {
        StatementList scriptBuilder = new StatementList(dialect);
        // The routine on this side is created
        // and the one on the other side is dropped.
        Routine oldRoutine = context.getEntity(side.opposite());
        Routine newRoutine = context.getEntity(side);
        if (phase == SyncPhase.CREATE && newRoutine != null) {
            scriptBuilder.addAll(dialect.sequenceDdl().createChange(context, newRoutine));
        }
        if (phase == SyncPhase.DROP && oldRoutine != null) {
            scriptBuilder.addAll(dialect.sequenceDdl().dropChange(context, oldRoutine));
        }
        return scriptBuilder;
    }

}
