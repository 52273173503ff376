package com.alravia.dbs.forms.model.variables;

/**
 * An input variable of a page, with the value it takes when the caller gives none.
 */
public class FormVariable {

    private final String name;
    private final Object defaultValue;

    public FormVariable(String name, Object defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public String getName() {
        return name;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }
}
