/*
 * Holds one selection from a fixed array of options, with a parallel array of display labels, and
 * persists only the selected index under the item's key. The constructor reads the stored index at
 * once, so a selection exists from construction on. setSelectedIndex, resetToDefault and load
 * change the index, and every getter for the selected option or label reads both arrays at that
 * index.
 */
package com.alravia.dbs.preferences;

public class ChoicePreference extends PreferenceItem {
    private final int defaultIndex;
    private final Object[] options;
    private final String[] labels;
    private int selectedIndex;

    public ChoicePreference(PreferenceGroup parent, String name, int defaultIndex, Object[] options, String[] labels, String description) {
        super(parent, name, description);
        this.defaultIndex = defaultIndex;
        this.options = options;
        this.labels = labels;
        load();
    }


    /**
     * Out-of-range requests are ignored: with three options, -1 or 3 leaves the current selection
     * as it was.
     */
    public void setSelectedIndex(int selectedIndex) {
        if ( selectedIndex > -1 && selectedIndex < options.length)
            this.selectedIndex = selectedIndex;
    }

    public int getOptionCount() {
        return options.length;
    }

    public Object[] getOptions() {
        return options;
    }

    public Object getOption(int i) {
        return options[i];
    }

    public String getLabel(int i) {
        return labels[i];
    }

    public Object getSelectedOption() {
        return options[selectedIndex];
    }


    public int getSelectedIndex() {
        return selectedIndex;
    }

    public String getSelectedLabel() {
        return labels[selectedIndex];
    }


    @Override
    public void resetToDefault() {
        if (useDefaults) {
            selectedIndex = defaultIndex;
        }
    }


    @Override
    public void save() {
        prefs.putInt(getKey(), selectedIndex);
    }


    @Override
    public void load() {
        selectedIndex = prefs.getInt(getKey(), defaultIndex);
    }

    /**
     * Matches by identity, not equals, so only the very objects held in the options array are
     * found; any other object yields an empty label.
     */
    public String getLabelFor(Object option) {
        for (int i = 0; i < options.length; i++) {
            if (options[i] == option) {
                return labels[i];
            }
        }
        return "";
    }
}
