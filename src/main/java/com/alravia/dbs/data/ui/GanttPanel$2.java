package com.alravia.dbs.data.ui;

import com.jidesoft.gantt.AbstractPeriodMarker;
import com.jidesoft.scale.Period;
import com.alravia.dbs.data.result.ExplainPlanEntry;

import java.awt.Paint;
import java.awt.Stroke;

/**
 * Marks the scale periods that fall inside the selected entry's range. Next and previous periods
 * are never marked.
 */
class GanttPanel$2 extends AbstractPeriodMarker {
    final GanttPanel owner;

    GanttPanel$2(GanttPanel owner, Period period, Paint paint, Paint outlinePaint, Stroke stroke) {
        super(period, paint, outlinePaint, stroke);
        this.owner = owner;
    }

    public boolean isNextEntryMarked(Integer s, Integer e) {
        return false;
    }

    /**
     * A period is marked only if both its start and end lie in the range of the selected entry.
     * With no selection (row -1) or no entry, nothing is marked.
     */
    public boolean isEntrySelected(Integer s, Integer e) {
        int row = this.owner.ganttPane.getGanttChart().getSelectedRow();
        if (row > -1) {
            // Assumes every gantt entry is an ExplainPlanEntry; any other entry type throws
            // ClassCastException.
            ExplainPlanEntry entry = (ExplainPlanEntry)this.owner.ganttModel.getEntryAt(row);
            if (entry != null) {
                return entry.getRange().contains(s) && entry.getRange().contains(e);
            }
        }

        return false;
    }

    public boolean isPreviousEntryMarked(Integer s, Integer e) {
        return false;
    }

    public boolean isNextPeriodMarked(Object start, Object end) {
        return this.isNextEntryMarked((Integer)start, (Integer)end);
    }

    public boolean isPreviousPeriodMarked(Object start, Object end) {
        return this.isPreviousEntryMarked((Integer)start, (Integer)end);
    }

    public boolean isPeriodMarked(Object start, Object end) {
        return this.isEntrySelected((Integer)start, (Integer)end);
    }
}
