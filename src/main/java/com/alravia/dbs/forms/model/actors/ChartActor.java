/*
 * A chart actor keeps an EnumMap from LABEL and VALUE to the names of the variables that feed a
 * pie's slices. It starts as a 400 by 300 "Pie" that may be resized. cloneFrom copies the data
 * actor's settings and scripts, then the variable choices. On a web page the chart becomes a table
 * rather than a drawing. Its data source is run through the record, and each delivered row becomes
 * one table row.
 */
package com.alravia.dbs.forms.model.actors;

import com.alravia.dbs.forms.model.data.DataConsumer;
import com.alravia.dbs.forms.model.data.Record;
import com.alravia.dbs.forms.template.FormsTemplate;
import com.alravia.dbs.rdbms.connect.model.envoy.Envoy;

import java.util.EnumMap;
import java.util.Map;

/**
 * A chart of the records of its data source. Its template chooses the kind ("Pie", "Line",
 * "Bar"); a pie takes its slices' labels and values from the variables set for them.
 */
public class ChartActor extends DataActor {

    public enum Representation {LABEL, VALUE}

    /**
     * The EnumMap holds at most one variable per representation; an unset one reads as null.
     */
    private final Map<Representation, String> variables = new EnumMap<>(Representation.class);

    public ChartActor(PanelActor panel, String name, ActorType type) {
        super(panel, name, type);
        // Every new chart starts as a pie of 400 by 300 pixels; the template can later switch it
        // to "Line" or "Bar".
        setTemplateName("Pie");
        setPreferredSize(400, 300);
    }

    public String getVariableForRepresentation(Representation representation) {
        return variables.get(representation);
    }

    public void setVariableForRepresentation(Representation representation, String variable) {
        variables.put(representation, variable);
    }

    @Override
    public boolean isSizable() {
        return true;
    }

    @Override
    public Actor cloneFrom(FormUnit source) {
        super.cloneFrom(source);
        // putAll merges the maps: a representation set here but absent in the source keeps its
        // current variable.
        variables.putAll(((ChartActor) source).variables);
        return this;
    }

    /**
     * On a web page the chart is a table of its records, each value with a bar of its size.
     */
    @Override
    public void renderHTML(Record record, FormsTemplate template, String lang, Envoy envoy, IndentedWriter content) {
        // The caption is the actor's name evaluated against the outer record, not against a data
        // row.
        content.println("<table class=\"chart\"><caption>" + IndentedWriter.escape(record.evaluateTemplate(getName())) + "</caption>");
        content.indent();
        // Each record the data source yields is passed to consumeRecord, which writes one indented
        // table row.
        record.evaluateDataSource(this, envoy, new DataConsumer() {
            @Override
            public void consumeRecord(Record row) {
                StringBuilder sb = new StringBuilder("<tr>");
                boolean first = true;
                // The first column of a row becomes a header cell and every later column becomes a
                // data cell.
                for (String key : row.keySet()) {
                    Object value = row.get(key);
                    sb.append(first ? "<th>" : "<td>").append(IndentedWriter.escape(String.valueOf(value)));
                    // Only number values outside the first column get a bar, so a row label never
                    // gets one.
                    if (!first && value instanceof Number) {
                        // The bar width in pixels is the value clamped to 0..300 after intValue
                        // truncation. For example, 42.7 gives 42px, 450 gives 300px and -5 gives
                        // 0px.
                        sb.append(" <span class=\"bar\" style=\"display:inline-block;background:#5b9bd5;height:10px;width:")
                                .append(Math.max(0, Math.min(300, ((Number) value).intValue()))).append("px\"></span>");
                    }
                    sb.append(first ? "</th>" : "</td>");
                    first = false;
                }
                content.println(sb.append("</tr>").toString());
            }

            // The more-records signal is ignored; the table shows only the records delivered to
            // consumeRecord.
            @Override
            public void consumerHasMoreRecords(String panelPath) {
            }

            @Override
            public void consumerDone() {
            }
        });
        // Indentation goes back to the caption's level before the table is closed.
        content.outdent();
        content.println("</table>");
    }
}
