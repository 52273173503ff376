/*
 * Renders a text input, or a textarea for the text area type, filled from the variable of the
 * actor's name. The data type, copied by cloneFrom, gives the input's type attribute.
 */
package com.alravia.dbs.forms.model.actors;

import com.alravia.dbs.forms.model.data.Record;
import com.alravia.dbs.forms.template.FormsTemplate;
import com.alravia.dbs.rdbms.connect.model.envoy.Envoy;

/**
 * An input field (or area) whose value is the variable of its name.
 */
public class TextFieldActor extends Actor {

    public enum DataType {text, number, date, password}

    private DataType dataType = DataType.text;

    public TextFieldActor(PanelActor panel, String name, ActorType type) {
        super(panel, name, type);
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    @Override
    public Actor cloneFrom(FormUnit source) {
        super.cloneFrom(source);
        // The cast requires the source to be a TextFieldActor.
        dataType = ((TextFieldActor) source).dataType;
        return this;
    }

    @Override
    public void renderHTML(Record record, FormsTemplate template, String lang, Envoy envoy, IndentedWriter content) {
        String name = IndentedWriter.escape(getName());
        // A password field is never filled back from the record, so its value is always empty, in
        // a text area too.
        String value = IndentedWriter.escape(dataType == DataType.password ? "" : record.getString(getName()));
        if (type == ActorType.text_area) {
            content.println("<textarea name=\"" + name + "\">" + value + "</textarea>");
        } else {
            // The enum names serve as HTML input types, so DataType.date gives type="date"; a text
            // area has no type attribute.
            content.println("<input type=\"" + dataType + "\" name=\"" + name + "\" value=\"" + value + "\">");
        }
    }
}
