package com.jidesoft.gantt;

import com.jidesoft.grid.DefaultExpandableRow;
import com.jidesoft.range.Range;

/**
 * Stand-in for JIDE's commercial DefaultGanttEntry (not on any registry): a gantt entry that is
 * also a row of the chart's tree table, with sub-entries as its sub-rows. Column 0 shows the name.
 *
 * @param <T> the type of the scale values
 */
public class DefaultGanttEntry<T> extends DefaultExpandableRow implements GanttEntry<T> {

    private String name;
    private Class<T> type;
    private Range<T> range;
    private double completion;

    public DefaultGanttEntry(String name) {
        this.name = name;
    }

    /**
     * @param completion the done part of the entry, from 0 to 1
     */
    public DefaultGanttEntry(String name, Class<T> type, Range<T> range, double completion) {
        this.name = name;
        this.type = type;
        this.range = range;
        this.completion = completion;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Class<T> getType() {
        return type;
    }

    public Range<T> getRange() {
        return range;
    }

    public void setRange(Range<T> range) {
        this.range = range;
    }

    public double getCompletion() {
        return completion;
    }

    public void setCompletion(double completion) {
        this.completion = completion;
    }

    @Override
    public Object getValueAt(int column) {
        return column == 0 ? name : null;
    }

    @Override
    public String toString() {
        return name;
    }
}
