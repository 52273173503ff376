package com.jidesoft.gantt;

/**
 * Stand-in for JIDE's commercial DefaultGanttEntryRelation (not on any registry): a fixed
 * relation between two entries.
 */
public class DefaultGanttEntryRelation<E extends GanttEntry<?>> implements GanttEntryRelation {

    private final E predecessor;
    private final E successor;
    private final int type;

    /**
     * @param type one of the {@link GanttEntryRelation} types
     */
    public DefaultGanttEntryRelation(E predecessor, E successor, int type) {
        this.predecessor = predecessor;
        this.successor = successor;
        this.type = type;
    }

    public E getPredecessorEntry() {
        return predecessor;
    }

    public E getSuccessorEntry() {
        return successor;
    }

    public int getRelationType() {
        return type;
    }
}
