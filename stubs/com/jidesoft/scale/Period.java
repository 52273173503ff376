package com.jidesoft.scale;

/**
 * Stand-in for JIDE's commercial Period (not on any registry): a unit by which a scale is divided
 * into columns, such as one integer step; a ScaleModel says where each period starts and ends.
 */
public abstract class Period {

    private final String name;

    protected Period(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
