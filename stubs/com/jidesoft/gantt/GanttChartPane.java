package com.jidesoft.gantt;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;

import com.jidesoft.grid.TreeTable;

/**
 * Stand-in for JIDE's commercial GanttChartPane (not on any registry): the tree table of a gantt
 * model's entries on the left and their chart, under its time axis, on the right. Both share the
 * row height, the row selection and the vertical scrolling.
 */
public class GanttChartPane extends JPanel {

    private final TreeTable treeTable;
    private final GanttChart ganttChart;
    private boolean syncing;

    public GanttChartPane(DefaultGanttModel model) {
        super(new BorderLayout());
        treeTable = new TreeTable(model.getTreeTableModel());
        ganttChart = new GanttChart(model);
        ganttChart.setSelectionModel(treeTable.getSelectionModel());
        ganttChart.setRowHeight(treeTable.getRowHeight());
        treeTable.addPropertyChangeListener("rowHeight", e -> ganttChart.setRowHeight(treeTable.getRowHeight()));

        JScrollPane tableScroll = new JScrollPane(treeTable, ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        JScrollPane chartScroll = new JScrollPane(ganttChart, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        chartScroll.setColumnHeaderView(ganttChart.getScaleArea());
        // A row of periods as high as the table header keeps the rows of both sides level.
        Dimension periodSize = ganttChart.getScaleArea().getPreferredPeriodSize();
        periodSize.height = treeTable.getTableHeader().getPreferredSize().height;
        ganttChart.getScaleArea().setPreferredPeriodSize(periodSize);
        follow(tableScroll.getViewport(), chartScroll.getViewport());
        follow(chartScroll.getViewport(), tableScroll.getViewport());

        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tableScroll, chartScroll);
        split.setResizeWeight(0.3);
        add(split, BorderLayout.CENTER);
    }

    /**
     * Scrolling the source viewport up or down scrolls the target to the same height.
     */
    private void follow(JViewport source, JViewport target) {
        source.addChangeListener(e -> {
            if (!syncing) {
                syncing = true;
                Point p = target.getViewPosition();
                target.setViewPosition(new Point(p.x, source.getViewPosition().y));
                syncing = false;
            }
        });
    }

    public TreeTable getTreeTable() {
        return treeTable;
    }

    public GanttChart getGanttChart() {
        return ganttChart;
    }
}
