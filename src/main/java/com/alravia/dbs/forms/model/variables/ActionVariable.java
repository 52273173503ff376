package com.alravia.dbs.forms.model.variables;

/**
 * A variable that a link passes to its target form; its value may refer to variables as ${..}.
 */
public class ActionVariable {

    private final String name;
    private final String value;

    public ActionVariable(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
