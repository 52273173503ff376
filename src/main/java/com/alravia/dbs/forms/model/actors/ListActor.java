package com.alravia.dbs.forms.model.actors;

import com.alravia.dbs.forms.model.data.ListItem;
import com.alravia.dbs.forms.model.data.ListItems;
import com.alravia.dbs.forms.model.data.Record;
import com.alravia.dbs.forms.template.FormsTemplate;
import com.alravia.dbs.rdbms.connect.model.envoy.Envoy;

/**
 * A list or combo box; its items come from its data source, or else are the ones the user
 * typed. The selected item is the one whose value is the variable of its name.
 */
public class ListActor extends DataActor {

    public final ListItems userDefinedItems = new ListItems(this);

    public ListActor(PanelActor panel, String name, ActorType type) {
        super(panel, name, type);
    }

    @Override
    public void renderHTML(Record record, FormsTemplate template, String lang, Envoy envoy, IndentedWriter content) {
        ListItems items = userDefinedItems;
        if (hasDataSource()) {
            items = new ListItems(this);
            record.evaluateDataSource(this, envoy, items);
        }
        Object selected = record.get(getName());
        content.println("<select name=\"" + IndentedWriter.escape(getName()) + "\"" + (type == ActorType.list ? " size=\"5\"" : "") + ">");
        for (ListItem item : items) {
            boolean isSelected = selected != null && item.getValue() != null && selected.toString().equals(item.getValue().toString());
            content.println("<option value=\"" + IndentedWriter.escape(String.valueOf(item.getValue())) + "\"" + (isSelected ? " selected" : "") + ">"
                    + IndentedWriter.escape(item.toString()) + "</option>");
        }
        content.println("</select>");
    }
}
