/*
 * Turns the series collected by its model into a JavaFX chart sized and titled from the chart
 * actor. A template name containing "bar", in any case, gives a bar chart; any other gives a line
 * chart on the model's x axis. A bar chart needs category x values, so when the model chose a
 * numeric axis the series are copied with their x values as strings.
 */
package com.alravia.dbs.forms.play.javaFx;

import com.alravia.dbs.forms.model.actors.ChartActor;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;

public class FormFxXYChart {

    public final FormFxXYChartModel model = new FormFxXYChartModel();

    private final ChartActor actor;

    public FormFxXYChart(ChartActor actor) {
        this.actor = actor;
    }

    public XYChart toChart() {
        ObservableList<XYChart.Series<? extends Comparable, Number>> data = FXCollections.observableArrayList();
        data.addAll(model.seriesMap.values());
        // With a category axis the model's series are used as they are; otherwise a new category
        // axis and converted series are used.
        if (actor.getTemplateName().toLowerCase().contains("bar")) {
            BarChart chart = model.xAxis instanceof CategoryAxis
                    ? new BarChart(model.xAxis, new NumberAxis(), data)
                    : new BarChart(new CategoryAxis(), new NumberAxis(), toCategorySeries(data));
            chart.setTitle(actor.getName());
            chart.setPrefWidth(actor.getPreferredWidth());
            chart.setPrefHeight(actor.getPreferredHeight());
            return chart;
        } else {
            LineChart c = new LineChart(model.xAxis, new NumberAxis(), data);
            c.setTitle(actor.getName());
            c.setPrefWidth(actor.getPreferredWidth());
            c.setPrefHeight(actor.getPreferredHeight());
            return c;
        }
    }

    /**
     * Copies each series under its own name, turning x values into strings: a point (2, 10)
     * becomes ("2", 10).
     */
    private static ObservableList<XYChart.Series<String, Number>> toCategorySeries(
            ObservableList<XYChart.Series<? extends Comparable, Number>> data) {
        ObservableList<XYChart.Series<String, Number>> result = FXCollections.observableArrayList();
        for (XYChart.Series<? extends Comparable, Number> s : data) {
            XYChart.Series<String, Number> cs = new XYChart.Series<>();
            cs.setName(s.getName());
            for (XYChart.Data<? extends Comparable, Number> d : s.getData()) {
                cs.getData().add(new XYChart.Data<>(String.valueOf(d.getXValue()), d.getYValue()));
            }
            result.add(cs);
        }
        return result;
    }

}
