package com.jidesoft.gantt;

import com.jidesoft.range.Range;

/**
 * Stand-in for JIDE's commercial GanttEntry (not on any registry): one bar of a
 * {@link GanttChart}, spanning a range of scale values.
 *
 * @param <T> the type of the scale values
 */
public interface GanttEntry<T> {

    String getName();

    /**
     * The span of the bar; null for an entry without a bar.
     */
    Range<T> getRange();

    boolean hasChildren();
}
