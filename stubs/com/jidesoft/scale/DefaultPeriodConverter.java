package com.jidesoft.scale;

/**
 * Stand-in for JIDE's commercial DefaultPeriodConverter (not on any registry): labels a period by
 * its start value and describes it as the converter's name followed by that label.
 *
 * @param <T> the type of the values on the scale
 */
public class DefaultPeriodConverter<T> implements PeriodConverter<T> {

    private final String name;

    public DefaultPeriodConverter(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getText(T start, T end) {
        return String.valueOf(start);
    }

    @Override
    public String getDescription(T start, T end) {
        return name + " " + getText(start, end);
    }
}
