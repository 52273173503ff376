/*
 * Holds a chart actor and a chart model that callers fill before calling createChart.
 * FormFxNodeFactory evaluates the data source into chartModel first. createChart builds a separate
 * PieChart from the model's data, titled and sized from the actor and styled from a bundled
 * stylesheet.
 */
package com.alravia.dbs.forms.play.javaFx;

import com.alravia.dbs.forms.model.actors.ChartActor;

import javafx.scene.chart.PieChart;

public class FormFxPieChart extends PieChart {

    private final ChartActor chartActor;
    public final FormFxChartModel chartModel;


    public FormFxPieChart(ChartActor chartActor) {
        this.chartActor = chartActor;
        this.chartModel = new FormFxChartModel(chartActor);
    }


    public PieChart createChart() {
        PieChart pieChart = new PieChart();
        pieChart.setTitle(chartActor.getName());
        pieChart.setPrefWidth(chartActor.getPreferredWidth());
        pieChart.setPrefHeight(chartActor.getPreferredHeight());
        pieChart.setData(chartModel.data);
        pieChart.getStylesheets().add(FormFxPieChart.class.getResource("resources/FxPieChart.css").toExternalForm());
        return pieChart;
    }

}
