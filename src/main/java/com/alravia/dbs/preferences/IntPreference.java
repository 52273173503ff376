/*
 * Stores an int under the item's key, read at construction with the given default; setValue clamps
 * into [min, max], and getValue, getInt and get all return the same field.
 */
package com.alravia.dbs.preferences;

public class IntPreference extends PreferenceItem {
    private final int defaultValue;
    private final int min;
    private final int max;
    private int value;

    public IntPreference(PreferenceGroup parent, String name, int defaultValue, int min, int max, String description) {
        super(parent, name, description);
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
        load();
    }


    public void setValue(int value) {
        // Example with min 1 and max 10: 15 becomes 10 and -3 becomes 1.
        this.value = Math.min( Math.max(value, min), max );
    }


    public int getValue() {
        return value;
    }

    public int getInt() {
        return value;
    }

    public int get() {
        return value;
    }


    @Override
    public void resetToDefault() {
        if (useDefaults) {
            value = defaultValue;
        }
    }


    @Override
    public void save() {
        prefs.putInt(getKey(), value);
    }


    @Override
    public void load() {
        value = prefs.getInt(getKey(), defaultValue);
    }
}
