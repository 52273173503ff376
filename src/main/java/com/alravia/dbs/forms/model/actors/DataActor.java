package com.alravia.dbs.forms.model.actors;

import com.alravia.dbs.diagram.model.Folder;
import com.alravia.dbs.forms.model.data.FormScript;
import com.alravia.dbs.forms.model.data.FormScriptType;
import com.alravia.dbs.forms.model.data.Record;

/**
 * An actor that can be filled from the database: its scripts hold its data source and the
 * queries it runs.
 */
public abstract class DataActor extends Actor {

    public final Folder<FormScript> scripts = new Folder<>("Scripts", "Scripts", this, FormScript.class, false);

    protected DataActor(Actor parent, String name, ActorType type) {
        super(parent, name, type);
    }

    public FormScript getScript(FormScriptType type) {
        for (FormScript script : scripts) {
            if (script.type == type && !script.isMarkedForDeletion()) return script;
        }
        return null;
    }

    /** Sets the query of that kind; an empty one drops it. */
    public void setScript(FormScriptType type, String text) {
        FormScript script = getScript(type);
        if (script != null) scripts.remove(script);
        if (text != null && !text.trim().isEmpty()) scripts.add(new FormScript(type, text));
    }

    public boolean hasDataSource() {
        return getScript(FormScriptType.DataSource) != null;
    }

    public FormScriptType[] getSupportedScriptTypes() {
        return new FormScriptType[]{FormScriptType.DataSource};
    }

    @Override
    public Folder[] getChildrenUnits() {
        return new Folder[]{scripts};
    }

    @Override
    public Actor cloneFrom(FormUnit source) {
        super.cloneFrom(source);
        scripts.clear();
        for (FormScript script : ((DataActor) source).scripts) {
            scripts.add(new FormScript(script.type, script.getText()));
        }
        return this;
    }

    /**
     * Puts in the record the variables the enclosing data actors give, so that a preview of
     * this actor's queries can be evaluated: an empty value for each.
     */
    public void populateUpwardsWithDbVariablesSampleValues(Record record) {
        if (parent instanceof DataActor && parent != this) {
            ((DataActor) parent).populateUpwardsWithDbVariablesSampleValues(record);
        }
        if (hasDataSource() && !record.containsKey(getName())) {
            record.put(getName(), "");
        }
    }
}
