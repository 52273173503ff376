package com.jidesoft.scale;

/**
 * Stand-in for JIDE's commercial NumberPeriod (not on any registry): a period of a fixed number of
 * integer steps on a NumberScaleModel.
 */
public class NumberPeriod extends Period {

    /** One integer step per period. */
    public static final NumberPeriod ONE = new NumberPeriod(1);

    private final int step;

    public NumberPeriod(int step) {
        super(String.valueOf(step));
        this.step = step;
    }

    public int getStep() {
        return step;
    }
}
