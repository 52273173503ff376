/*
 * Reconciles an index, unique key or primary key that is present on only one side. In CREATE,
 * applyChange rebuilds the opposite side's index inside this side's table. buildScript picks the
 * DDL family from the index type: primary key DDL, unique DDL, or plain index DDL. A create always
 * targets this side's index, and a drop always targets the opposite side's index.
 */
package com.alravia.dbs.rdbms.sync.actions;

import com.alravia.dbs.layout.model.Column;
import com.alravia.dbs.layout.model.Index;
import com.alravia.dbs.layout.model.TableLayout;
import com.alravia.dbs.layout.ui.LayoutPane;
import com.alravia.dbs.rdbms.DatabaseDialect;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncPhase;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncRow;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncSide;

public class IndexChange2 extends ExistenceChange {

    public IndexChange2(SyncRow syncRow) {
        super(syncRow);
    }

    @Override
    public void applyChange(SyncSide side, LayoutPane diagramPane, SyncPhase phase) {
        super.applyChange(side, diagramPane, phase);
        Index newIndex = context.getEntity(side.opposite());
        if (phase == SyncPhase.CREATE && newIndex != null) {
            TableLayout table = context.getOriginal(side);
            // The copy is created by name in this side's table and then takes the source's type,
            // note and storage.
            Index index = table.addIndex(newIndex.getName());
            index.setType(newIndex.getType());
            index.setDescription(newIndex.getDescription());
            index.setStorage(newIndex.getStorage());
            // Columns are matched by name against this side's table, and a name with no column
            // here is skipped. For example, if one of three source columns is absent here, the
            // copy gets only two columns.
            for (Column scriptColumn : newIndex.getColumns()) {
                Column column = table.columns.getByName(scriptColumn.getName());
                if (column != null) {
                    index.addColumn(column);
                }
            }
        }
    }

    @Override
    public StatementList buildScript(DatabaseDialect nonNullDialect, SyncSide side, SyncPhase phase, boolean transactional) {
        StatementList scriptBuilder = new StatementList(nonNullDialect);
        Index oldIndex = context.getEntity(side.opposite());
        Index newIndex = context.getEntity(side);
        if (phase == SyncPhase.CREATE && newIndex != null) {
            // A type outside these three cases adds no statement.
            switch (newIndex.getType()) {
                case PRIMARY_KEY:
                    scriptBuilder.addAll(nonNullDialect.primaryKeyDdl().addChange(context, newIndex));
                    break;
                case UNIQUE:
                    scriptBuilder.addAll(nonNullDialect.uniqueDdl().addChange(context, newIndex));
                    break;
                case NORMAL:
                    scriptBuilder.addAll(nonNullDialect.indexDdl().buildCreateIndex(context, newIndex));
                    break;
            }
        }
        if (phase == SyncPhase.DROP && oldIndex != null) {
            // DROP uses the same three-way dispatch, switching on the opposite side's index type.
            switch (oldIndex.getType()) {
                case PRIMARY_KEY:
                    scriptBuilder.addAll(nonNullDialect.primaryKeyDdl().dropChange(context, oldIndex));
                    break;
                case UNIQUE:
                    scriptBuilder.addAll(nonNullDialect.uniqueDdl().dropChange(context, oldIndex));
                    break;
                case NORMAL:
                    scriptBuilder.addAll(nonNullDialect.indexDdl().dropIndex(context, oldIndex));
                    break;
            }
        }
        return scriptBuilder;
    }

}
