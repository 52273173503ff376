/*
 * Turns data records into pie slices for a chart actor. Each consumed record is mapped through the
 * actor's LABEL and VALUE variables into the public observable list that a chart can display. The
 * end-of-data callbacks do nothing, and the list is never cleared here, so slices accumulate
 * across loads.
 */
package com.alravia.dbs.forms.play.javaFx;

import com.alravia.dbs.forms.model.actors.ChartActor;
import com.alravia.dbs.forms.model.data.DataConsumer;
import com.alravia.dbs.forms.model.data.Record;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.chart.PieChart;

public class FormFxChartModel implements DataConsumer {

    private final ChartActor chartActor;
    public final ObservableList data = FXCollections.observableArrayList();

    public FormFxChartModel(ChartActor chartActor){
        this.chartActor = chartActor;
    }

    @Override
    public void consumeRecord(Record row) {
        String displayVar= chartActor.getVariableForRepresentation(ChartActor.Representation.LABEL);
        String valueVar = chartActor.getVariableForRepresentation(ChartActor.Representation.VALUE);
        if( displayVar != null && valueVar != null) {
            Object value = row.get(valueVar);
            // Non-numeric values are skipped: label "A" with value 3 becomes the slice ("A", 3.0),
            // but the string "3" adds no slice.
            if( value instanceof Number){
                data.add(new PieChart.Data(row.getString(displayVar), ((Number)value).doubleValue()));
            }
        }
    }

    @Override
    public void consumerHasMoreRecords(String panelPath) {

    }

    @Override
    public void consumerDone() {

    }
}
