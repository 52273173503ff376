/*
 * Holds one boolean preference under getKey(); the constructor loads the stored value, falling
 * back to the given default.
 */
package com.alravia.dbs.preferences;

public class BooleanSetting extends PreferenceItem {

    private boolean value;
    private boolean defaultValue;

    public BooleanSetting(PreferenceGroup parent, String name, boolean defaultValue, String description ) {
        super( parent, name, description );
        this.defaultValue = defaultValue;
        load();
    }

    public void setValue( boolean value ){
        this.value = value;
    }


    /**
     * Changes only the in-memory value, which the next load replaces unless save is called, as
     * toggleAndSave does.
     */
    public void toggle(){
        this.value = ! value;
    }


    public void toggleAndSave(){
        this.value = ! value;
        save();
    }


    public boolean getValue(){
        return value;
    }

    @Override
    public void resetToDefault() {
        // Does nothing unless the inherited useDefaults flag is set, and it does not save.
        if ( useDefaults ){
            value = defaultValue;
        }
    }

    @Override
    public void save() {
        prefs.putBoolean( getKey(), value );
    }


    @Override
    public void load() {
        value = prefs.getBoolean( getKey(), defaultValue );
    }

}
