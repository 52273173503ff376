/*
 * A text actor whose name, evaluated against the record, is written as HTML. The template name
 * chooses the tag.
 */
package com.alravia.dbs.forms.model.actors;

import com.alravia.dbs.forms.model.data.Record;
import com.alravia.dbs.forms.template.FormsTemplate;
import com.alravia.dbs.rdbms.connect.model.envoy.Envoy;

/**
 * A text; the templates H1, H2 and H3 make it a title.
 */
public class LabelActor extends Actor {

    public LabelActor(PanelActor panel, String name) {
        super(panel, name, ActorType.label);
    }

    @Override
    public void renderHTML(Record record, FormsTemplate template, String lang, Envoy envoy, IndentedWriter content) {
        // matches needs the whole name, case-insensitive: "h2" gives <h2>, while "H4", "H12" or a
        // null template give <span>.
        String tag = getTemplateName() != null && getTemplateName().matches("(?i)H[123]") ? getTemplateName().toLowerCase() : "span";
        content.println("<" + tag + ">" + IndentedWriter.escape(record.evaluateTemplate(getName())) + "</" + tag + ">");
    }
}
