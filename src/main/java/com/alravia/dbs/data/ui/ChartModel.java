/*
 * Once a result load finishes, rebuilds the owning panel's Gantt chart from the loaded rows. It
 * fills one new ExplainPlanEntry from the panel's entry model using the editor's dialect, adds it
 * and its relations, then refreshes and resizes the tree table.
 */
package com.alravia.dbs.data.ui;

import com.jidesoft.grid.TableUtils;
import com.alravia.dbs.data.result.ExplainPlanEntry;
import com.alravia.dbs.data.result.ResultTableModel;

class ChartModel extends ResultTableModel {
    final GanttPanel owner;

    ChartModel(GanttPanel _panel) {
        owner = _panel;
    }

    @Override
    public void finish() {
        // The base load completes first, so the entry model holds every row before the chart reads
        // it.
        super.finish();

        for (int q = 0; q < owner.ganttModel.getEntryCount(); q++)
            owner.ganttModel.removeGanttEntry(owner.ganttModel.getEntryAt(q));
        ExplainPlanEntry newEntry = new ExplainPlanEntry();
        newEntry.populate(owner.entryModel, owner.editor.getDialect());
        owner.ganttModel.addGanttEntry(newEntry);
        newEntry.addRelations(owner.ganttModel.getGanttEntryRelationModel());
        // Fires before the autosize, so column widths are measured against the new rows.
        owner.treeModel.fireTableStructureChanged();
        TableUtils.autoResizeAllColumns(owner.ganttPane.getTreeTable());

    }
}
