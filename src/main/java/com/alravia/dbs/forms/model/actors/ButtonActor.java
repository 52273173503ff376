/*
 * A button or link whose target is a FormUrl owned by this actor. The default FormUrl has no
 * target, so getHref writes "#". cloneFrom copies the base settings and then rebuilds the link.
 * renderHTML writes an anchor with the evaluated href and text.
 */
package com.alravia.dbs.forms.model.actors;

import com.alravia.dbs.forms.model.data.Record;
import com.alravia.dbs.forms.template.FormsTemplate;
import com.alravia.dbs.rdbms.connect.model.envoy.Envoy;

/**
 * A button or hyperlink that opens the form of its link.
 */
public class ButtonActor extends Actor {

    public FormUrl url = new FormUrl(this, null);

    public ButtonActor(PanelActor panel, String name, ActorType type) {
        super(panel, name, type);
    }

    public void setUrl(FormUrl url) {
        this.url = url;
    }

    @Override
    public Actor cloneFrom(FormUnit source) {
        super.cloneFrom(source);
        FormUrl from = ((ButtonActor) source).url;
        // A new FormUrl is built rather than sharing the source's, because its owner is final and
        // must be this actor. The ActionVariable objects themselves are shared by reference.
        url = new FormUrl(this, from.targetFormURL);
        url.variables.addAll(from.variables);
        return this;
    }

    @Override
    public void renderHTML(Record record, FormsTemplate template, String lang, Envoy envoy, IndentedWriter content) {
        String css = getCssClass() != null ? " class=\"" + IndentedWriter.escape(getCssClass()) + "\"" : "";
        // The text uses getPlainName rather than getName; both are evaluated against the record
        // and escaped.
        content.println("<a href=\"" + IndentedWriter.escape(url.getHref(record)) + "\"" + css + ">"
                + IndentedWriter.escape(record.evaluateTemplate(getPlainName())) + "</a>");
    }
}
