/*
 * Keeps a file path string under the item's key, loads it at construction with the configured
 * default as fallback, and turns it into a File on request.
 */
package com.alravia.dbs.preferences;

import java.io.File;

import com.alravia.dbs.deadlock.Logger;

public class FilePreference extends PreferenceItem {
    private final String defaultValue;
    private String value;

    public FilePreference(PreferenceGroup parent, String name, String defaultValue, String description) {
        super(parent, name, description);
        this.defaultValue = defaultValue;
        load();
    }


    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public File getFile() {
        // A null or empty value yields null instead of a File.
        if ( value != null && value.length() > 0 ){
            // Relative paths resolve against the application directory; an absolute value is
            // returned as given.
            File file = new File( value );
            return file.isAbsolute() ? file : new File( new File( Logger.appDir ), value );
        } else {
            return null;
        }
    }

    @Override
    public void resetToDefault() {
        if (useDefaults) {
            value = defaultValue;
        }
    }

    @Override
    public void save() {
        // Null is written as an empty string, so the next load returns "" rather than the default,
        // and getFile then gives null.
        prefs.put(getKey(), value == null ? "" : value);
    }

    @Override
    public void load() {
        value = prefs.get(getKey(), defaultValue);
    }

}
