package com.alravia.dbs.forms.model.actors;

import com.alravia.dbs.forms.model.data.Record;
import com.alravia.dbs.forms.model.unit.Form;
import com.alravia.dbs.forms.model.variables.ActionVariable;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A link of an actor to a form of the project, with the variables it passes.
 */
public class FormUrl {

    public final Actor owner;
    public final String targetFormURL;
    public final List<ActionVariable> variables = new ArrayList<>();

    public FormUrl(Actor owner, String targetFormURL) {
        this.owner = owner;
        this.targetFormURL = targetFormURL;
    }

    public Form getTargetForm() {
        return targetFormURL == null ? null : Form.find(owner.getPageActor().form.layout.project, targetFormURL);
    }

    /** The link with its variables evaluated against the record, as the JavaFX player follows it. */
    public FormUrl createJavaFxUsage(Record record) {
        FormUrl url = new FormUrl(owner, targetFormURL);
        for (ActionVariable variable : variables) {
            url.variables.add(new ActionVariable(variable.getName(), record.evaluateTemplate(variable.getValue())));
        }
        return url;
    }

    /** The address of the link on the web server: /project/form?variable=value… */
    public String getHref(Record record) {
        Form target = getTargetForm();
        if (target == null) return "#";
        StringBuilder sb = new StringBuilder("/").append(target.layout.project.getURL()).append('/').append(target.getURL());
        char separator = '?';
        for (ActionVariable variable : variables) {
            sb.append(separator).append(URLEncoder.encode(variable.getName(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(record.evaluateTemplate(variable.getValue()), StandardCharsets.UTF_8));
            separator = '&';
        }
        return sb.toString();
    }
}
