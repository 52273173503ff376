package com.alravia.dbs.forms.model.data;

import com.alravia.dbs.forms.model.actors.FormUnit;
import com.alravia.dbs.rdbms.connect.model.envoy.Envoy;

import java.util.List;

/**
 * A query of an actor: its data source, or a statement it runs at a moment of its life.
 */
public class FormScript extends FormUnit {

    public final FormScriptType type;
    private String text;

    public FormScript(FormScriptType type, String text) {
        super(type.name());
        this.type = type;
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Runs the statement with the record's variables; the columns of the first record it gives,
     * if any, are put in the record.
     */
    public void execute(Record record, Envoy envoy) {
        List<Record> result = record.query(text, envoy);
        if (!result.isEmpty()) {
            record.putAll(result.get(0));
        }
    }

    @Override
    public FormUnit getParent() {
        return null;
    }

    @Override
    public String getSymbolicName() {
        return "Script";
    }
}
