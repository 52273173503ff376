package com.jidesoft.scale;

/**
 * Stand-in for JIDE's commercial ScaleModel (not on any registry): maps the values of a scale onto
 * a linear axis and tells where each period that holds a value starts and ends.
 *
 * @param <T> the type of the values on the scale
 */
public interface ScaleModel<T> {

    /** The start of the period that holds the value. */
    T getPeriodStart(T value, Period period);

    /** The end of the period that holds the value, which is the start of the next one. */
    T getPeriodEnd(T value, Period period);

    /** The value's place on the linear axis. */
    long getPosition(T value);

    /** The value at a place on the linear axis. */
    T getValueAt(long position);
}
