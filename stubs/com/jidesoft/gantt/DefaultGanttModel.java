package com.jidesoft.gantt;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import com.jidesoft.grid.DefaultExpandableRow;
import com.jidesoft.grid.TreeTableModel;
import com.jidesoft.range.Range;
import com.jidesoft.scale.ScaleModel;

/**
 * Stand-in for JIDE's commercial DefaultGanttModel (not on any registry): the entries of a gantt
 * chart, kept as the rows of a tree table model (so the entries are {@link DefaultExpandableRow}s
 * such as {@link DefaultGanttEntry}), the relations between them, and the scale model and range of
 * the chart's time axis. Entry indexes are the tree table's row indexes.
 *
 * @param <T> the type of the scale values
 */
public class DefaultGanttModel<T> {

    private final TreeTableModel treeTableModel;
    private final GanttEntryRelationModel relationModel = new GanttEntryRelationModel();
    private final EventListenerList listeners = new EventListenerList();
    private ScaleModel<T> scaleModel;
    private Range<T> range;

    public DefaultGanttModel(TreeTableModel treeTableModel) {
        this.treeTableModel = treeTableModel;
    }

    public TreeTableModel getTreeTableModel() {
        return treeTableModel;
    }

    public ScaleModel<T> getScaleModel() {
        return scaleModel;
    }

    public void setScaleModel(ScaleModel<T> scaleModel) {
        this.scaleModel = scaleModel;
        fireStateChanged();
    }

    /**
     * The span of the chart's time axis.
     */
    public Range<T> getRange() {
        return range;
    }

    public void setRange(Range<T> range) {
        this.range = range;
        fireStateChanged();
    }

    /**
     * The entries shown, which are the tree table's rows.
     */
    public int getEntryCount() {
        return treeTableModel.getRowCount();
    }

    @SuppressWarnings("unchecked")
    public GanttEntry<T> getEntryAt(int index) {
        return (GanttEntry<T>) treeTableModel.getRowAt(index);
    }

    public int getIndexOf(GanttEntry<T> entry) {
        return treeTableModel.getRowIndex((DefaultExpandableRow) entry);
    }

    /**
     * Adds the entry as a top-level row.
     */
    public void addGanttEntry(GanttEntry<T> entry) {
        treeTableModel.addRow((DefaultExpandableRow) entry);
    }

    /**
     * Removes the entry, with its sub-entries and its relations.
     */
    public void removeGanttEntry(GanttEntry<T> entry) {
        relationModel.removeEntryRelations(entry);
        treeTableModel.removeRow((DefaultExpandableRow) entry);
    }

    public GanttEntryRelationModel getGanttEntryRelationModel() {
        return relationModel;
    }

    /**
     * Listeners hear when the scale model or the range changes.
     */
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
