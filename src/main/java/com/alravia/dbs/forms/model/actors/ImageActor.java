/*
 * An image whose address is the actor's name evaluated as a template against the record. The
 * public constructor fixes the type as image; the protected one lets subclasses such as
 * DbImageActor choose their own type.
 */
package com.alravia.dbs.forms.model.actors;

import com.alravia.dbs.forms.model.data.Record;
import com.alravia.dbs.forms.template.FormsTemplate;
import com.alravia.dbs.rdbms.connect.model.envoy.Envoy;

/**
 * An image whose address is its name, where ${..} stand for variables.
 */
public class ImageActor extends Actor {

    public ImageActor(PanelActor panel, String name) {
        this(panel, name, ActorType.image);
    }

    protected ImageActor(PanelActor panel, String name, ActorType type) {
        super(panel, name, type);
    }

    public String evaluateURL(Record record) {
        return record.evaluateTemplate(getName());
    }

    @Override
    public void renderHTML(Record record, FormsTemplate template, String lang, Envoy envoy, IndentedWriter content) {
        // The evaluated address is escaped so a quote in it cannot end the src attribute.
        content.println("<img src=\"" + IndentedWriter.escape(evaluateURL(record)) + "\">");
    }
}
