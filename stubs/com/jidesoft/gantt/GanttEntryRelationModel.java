package com.jidesoft.gantt;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Stand-in for JIDE's commercial GanttEntryRelationModel (not on any registry): the relations
 * between the entries of a gantt model; listeners hear of each change so the chart can repaint.
 */
public class GanttEntryRelationModel {

    private final List<GanttEntryRelation> relations = new ArrayList<>();
    private final EventListenerList listeners = new EventListenerList();

    public void addEntryRelation(GanttEntryRelation relation) {
        relations.add(relation);
        fireStateChanged();
    }

    public void removeEntryRelation(GanttEntryRelation relation) {
        if (relations.remove(relation)) {
            fireStateChanged();
        }
    }

    /**
     * Removes every relation from or to the entry.
     */
    public void removeEntryRelations(GanttEntry<?> entry) {
        if (relations.removeIf(r -> r.getPredecessorEntry() == entry || r.getSuccessorEntry() == entry)) {
            fireStateChanged();
        }
    }

    /**
     * A copy, in the order the relations were added.
     */
    public List<GanttEntryRelation> getEntryRelations() {
        return new ArrayList<>(relations);
    }

    public void addChangeListener(ChangeListener listener) {
        listeners.add(ChangeListener.class, listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        listeners.remove(ChangeListener.class, listener);
    }

    private void fireStateChanged() {
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener listener : listeners.getListeners(ChangeListener.class)) {
            listener.stateChanged(event);
        }
    }
}
