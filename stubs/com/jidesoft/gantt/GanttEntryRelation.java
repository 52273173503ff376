package com.jidesoft.gantt;

/**
 * Stand-in for JIDE's commercial GanttEntryRelation (not on any registry): a dependency between
 * two gantt entries, drawn by the chart as an arrow from the predecessor to the successor. The type
 * says which ends of the two bars the arrow joins.
 */
public interface GanttEntryRelation {

    int START_TO_START = 0;
    /**
     * The successor starts where the predecessor finishes.
     */
    int FINISH_TO_START = 1;
    int FINISH_TO_FINISH = 2;
    int START_TO_FINISH = 3;

    GanttEntry<?> getPredecessorEntry();

    GanttEntry<?> getSuccessorEntry();

    int getRelationType();
}
