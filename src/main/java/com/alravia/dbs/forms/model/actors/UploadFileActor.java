package com.alravia.dbs.forms.model.actors;

import com.alravia.dbs.forms.model.data.Record;
import com.alravia.dbs.forms.template.FormsTemplate;
import com.alravia.dbs.rdbms.connect.model.envoy.Envoy;

/**
 * Lets the user pick a file; its name goes in the variable of the actor's name.
 */
public class UploadFileActor extends Actor {

    public UploadFileActor(PanelActor panel, String name) {
        super(panel, name, ActorType.upload_file);
    }

    @Override
    public void renderHTML(Record record, FormsTemplate template, String lang, Envoy envoy, IndentedWriter content) {
        content.println("<input type=\"file\" name=\"" + IndentedWriter.escape(getName()) + "\">");
    }
}
