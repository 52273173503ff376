package com.alravia.dbs.forms.model.actors;

import com.alravia.dbs.forms.model.data.Record;
import com.alravia.dbs.forms.template.FormsTemplate;
import com.alravia.dbs.rdbms.connect.model.envoy.Envoy;

/**
 * Shows the variables of the record at its place, for finding faults in a form.
 */
public class DebuggerActor extends Actor {

    public DebuggerActor(PanelActor panel, String name) {
        super(panel, name, ActorType.debugger);
    }

    @Override
    public void renderHTML(Record record, FormsTemplate template, String lang, Envoy envoy, IndentedWriter content) {
        content.println("<pre>" + IndentedWriter.escape(record.getDebuggerText(false)) + "</pre>");
    }
}
