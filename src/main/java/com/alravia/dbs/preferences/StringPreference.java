/*
 * Stores a string under the item's key, read at construction with the given default.
 */
package com.alravia.dbs.preferences;

public class StringPreference extends PreferenceItem {
    private final String defaultValue;
    private String value;

    public StringPreference(PreferenceGroup parent, String name, String defaultValue, String description) {
        super(parent, name, description);
        this.defaultValue = defaultValue;
        load();
    }

    public void setValue(String value) {
        this.value = value;
    }


    @Override
    public void save() {
        // A null value removes the key, so the next load returns the default again.
        if ( value != null ){
            prefs.put( getKey(), value );
        }
        else {
            prefs.remove( getKey() );
        }
    }


    @Override
    public void load() {
        value = prefs.get( getKey(), defaultValue );
    }

    public String getValue() {
        return value;
    }

    /**
     * False for both null and the empty string.
     */
    public boolean hasValue() {
        return value != null && value.length() > 0;
    }


    @Override
    public void resetToDefault() {
        // Nothing is written here; the reset value is persisted only by a later save.
        if ( useDefaults ){
            value = defaultValue;
        }
    }

}
