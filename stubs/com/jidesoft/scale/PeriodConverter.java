package com.jidesoft.scale;

/**
 * Stand-in for JIDE's commercial PeriodConverter (not on any registry): gives the label a
 * ScaleArea shows for a period and the longer description it shows as the period's tool tip.
 *
 * @param <T> the type of the values on the scale
 */
public interface PeriodConverter<T> {

    String getText(T start, T end);

    String getDescription(T start, T end);
}
