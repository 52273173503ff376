/*
 * Renders a radio button or check box as a labeled HTML input, keeping its group name, label text
 * and read-only flag, which cloneFrom copies from another actor of this class. The checked state
 * always comes from the variable of the actor's own name, even for grouped radio buttons, while
 * the submitted name is the group name.
 */
package com.alravia.dbs.forms.model.actors;

import com.alravia.dbs.forms.model.data.Record;
import com.alravia.dbs.forms.template.FormsTemplate;
import com.alravia.dbs.rdbms.connect.model.envoy.Envoy;

/**
 * A radio button or check box, selected when the variable of its name is true. Radio buttons of
 * one group name exclude each other.
 */
public class RadioActor extends Actor {

    private String groupName;
    private String text;
    private boolean readOnly = false;

    public RadioActor(PanelActor panel, String name, ActorType type) {
        super(panel, name, type);
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /** The text shown beside it; the name when none is set. */
    public String getText() {
        return text != null ? text : getName();
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    @Override
    public Actor cloneFrom(FormUnit source) {
        super.cloneFrom(source);
        // The cast requires the source to be a RadioActor.
        RadioActor sourceRadio = (RadioActor) source;
        groupName = sourceRadio.groupName;
        text = sourceRadio.text;
        readOnly = sourceRadio.readOnly;
        return this;
    }

    @Override
    public void renderHTML(Record record, FormsTemplate template, String lang, Envoy envoy, IndentedWriter content) {
        String input = type == ActorType.radio ? "radio" : "checkbox";
        // Only radio buttons take the group name as input name, so the browser allows one choice
        // among them; check boxes and ungrouped radios use the actor's name.
        String name = IndentedWriter.escape(type == ActorType.radio && groupName != null ? groupName : getName());
        // getBoolean counts a nonzero number or the text true as checked and a missing variable as
        // unchecked; read-only becomes disabled, and the label may hold ${..} variables.
        content.println("<label><input type=\"" + input + "\" name=\"" + name + "\"" + (record.getBoolean(getName(), false) ? " checked" : "")
                + (readOnly ? " disabled" : "") + "> " + IndentedWriter.escape(record.evaluateTemplate(getText())) + "</label>");
    }
}
