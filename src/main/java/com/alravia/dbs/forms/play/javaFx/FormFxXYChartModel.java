/*
 * Gathers records into chart series held in seriesMap: each record's first column is the x value
 * and every other column adds one point to the series named by that column. The x axis type is
 * fixed by the first record consumed: numeric if its first value is a Number, category otherwise.
 */
package com.alravia.dbs.forms.play.javaFx;

import com.alravia.dbs.forms.model.data.DataConsumer;
import com.alravia.dbs.forms.model.data.Record;

import java.util.HashMap;
import java.util.Map;

import javafx.scene.chart.Axis;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;

public class FormFxXYChartModel implements DataConsumer {

    protected final Map seriesMap = new HashMap();
    protected Axis xAxis;

    @Override
    public void consumeRecord(Record record) {
        // Columns are taken in the order record.keySet() returns them, and the first one is x.
        int size = record.keySet().size();
        String[] colNames  = record.keySet().toArray(new String[size]);
        if ( xAxis ==null){
            if (record.get(colNames[0]) instanceof Number ){
                xAxis =new NumberAxis();
            } else {
                xAxis = new CategoryAxis();
            }
        }
        // For a record with keys month=Jan, sales=5, cost=3 in that order, series "sales" gets
        // (Jan, 5) and series "cost" gets (Jan, 3).
        for ( int c=1; c<size; c++){
            String colName = colNames[c];
            XYChart.Series series = (XYChart.Series) seriesMap.get(colName);
            // A series is created the first time its column name is seen and reused for later
            // records.
            if ( series == null ){
                 series = new XYChart.Series();
                 series.setName(colName);
                 seriesMap.put(colName, series);
            }
            series.getData().add( new XYChart.Data(record.get(colNames[0]), record.get(colNames[c])) );
        }
    }

    @Override
    public void consumerDone() {

    }

    @Override
    public void consumerHasMoreRecords(String panelPath) {

    }
}
