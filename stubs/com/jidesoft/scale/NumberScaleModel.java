package com.jidesoft.scale;

/**
 * Stand-in for JIDE's commercial NumberScaleModel (not on any registry): a scale of integers
 * divided into NumberPeriods; for example with a period of 5 steps, 7 lies in the period 5 to 10.
 */
public class NumberScaleModel implements ScaleModel<Integer> {

    @Override
    public Integer getPeriodStart(Integer value, Period period) {
        int step = ((NumberPeriod) period).getStep();
        return Math.floorDiv(value, step) * step;
    }

    @Override
    public Integer getPeriodEnd(Integer value, Period period) {
        return getPeriodStart(value, period) + ((NumberPeriod) period).getStep();
    }

    @Override
    public long getPosition(Integer value) {
        return value;
    }

    @Override
    public Integer getValueAt(long position) {
        return (int) position;
    }
}
