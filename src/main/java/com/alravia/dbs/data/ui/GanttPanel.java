package com.alravia.dbs.data.ui;

import com.jidesoft.combobox.MultilineStringExComboBox;
import com.jidesoft.gantt.DefaultGanttLabelRenderer;
import com.jidesoft.gantt.DefaultGanttModel;
import com.jidesoft.gantt.GanttChartPane;
import com.jidesoft.gantt.PaintedTexture;
import com.jidesoft.grid.TreeTableModel;
import com.jidesoft.range.IntegerRange;
import com.jidesoft.scale.NumberPeriod;
import com.jidesoft.scale.NumberScaleModel;
import com.jidesoft.scale.ScaleArea;
import com.alravia.dbs.data.result.ResultTableModel;
import com.alravia.dbs.diagram.util.swing.PaddedTableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Collections;

import javax.swing.JPanel;

public class GanttPanel extends JPanel {
    GanttChartPane ganttPane;
    final DataEditor editor;
    public final ResultTableModel entryModel = new ChartModel(this);
    private final MultilineStringExComboBox messageCombo = new MultilineStringExComboBox();

    public GanttPanel(final DataEditor editor) {
        super(new BorderLayout());
        this.editor = editor;
        messageCombo.setToolTipText("Double-click to read the complete message");
        NumberScaleModel scaleModel = new NumberScaleModel();
        // The gantt and tree models are field initializers, so they already exist here even though
        // they are declared below the constructor.
        ganttModel.setScaleModel(scaleModel);
        // The chart spans integer steps 1 through 35 inclusive.
        ganttModel.setRange(new IntegerRange(1, 35));
        ganttPane = new GanttChartPane(ganttModel);
        ganttPane.getGanttChart().setShowGrid(true);
        ganttPane.getGanttChart().setDefaultEntryRenderer(new GroupAwareGanttRenderer());
        ganttPane.getGanttChart().setLabelPosition(11);
        ganttPane.getGanttChart().setLabelEntryGap(3);
        DefaultGanttLabelRenderer labelRenderer = new DefaultGanttLabelRenderer();
        labelRenderer.setFont(new Font("Dialog", Font.PLAIN, 10));
        ganttPane.getGanttChart().setDefaultLabelRenderer(labelRenderer);
        // Only the width is changed; the height keeps the scale area's default.
        Dimension size = ganttPane.getGanttChart().getScaleArea().getPreferredPeriodSize();
        size.width = 50;
        ganttPane.getGanttChart().getScaleArea().setPreferredPeriodSize(size);

        ScaleArea scaleArea = ganttPane.getGanttChart().getScaleArea();
        // Only the single-step period is shown, so every scale column is one integer step.
        scaleArea.setVisiblePeriods(Collections.singletonList(NumberPeriod.ONE));
        GanttPanel$1 converterYear = new GanttPanel$1(this, "Step");
        scaleArea.setPeriodConverter(NumberPeriod.ONE, converterYear);


        Color markerColor = new Color(15590864);
        // Diagonal-line texture drawn behind the steps covered by the selected entry.
        GanttPanel$2 periodMarker = new GanttPanel$2(this, NumberPeriod.ONE, PaintedTexture.createDiagonalLines(10, 10, markerColor, true, false), markerColor, null);
        ganttPane.getGanttChart().addPeriodBackgroundPainter(periodMarker);

        // A repaint on each selection change is needed because the period marker reads the
        // selected row at paint time.
        ganttPane.getGanttChart().getSelectionModel().addListSelectionListener(new GanttPanel$3(this));

        // Column and row sizes for the panel that holds the message combo at the top.
        JPanel messagePanel = new JPanel(new PaddedTableLayout(5, 0, new double[][]{
                {5, -1.0},
                {1, -2.0, 2}
        }));
        messagePanel.add(messageCombo, "1,1,f,c");
        add(messagePanel, BorderLayout.NORTH);
        add(ganttPane, BorderLayout.CENTER);
    }



    public void showMessage(String message) {
        messageCombo.setSelectedItem(message);
        messageCombo.setForeground(Color.BLACK);
    }

    /**
     * The row argument is not used here; the message is shown in red.
     */
    public void showErrorMessage(String message, int row) {
        messageCombo.setSelectedItem(message);
        messageCombo.setForeground(Color.RED);
    }

    private boolean idle = true;

    /**
     * An event is fired only when the value actually changes.
     */
    public void setIdle(boolean idle) {
        boolean oldValue = this.idle;
        this.idle = idle;
        if (idle != oldValue) {
            firePropertyChange("idle", oldValue, idle);
        }
    }

    public boolean isIdle() {
        return idle;
    }

    /**
     * The tree model must be created before the gantt model, which wraps it, so these two lines
     * keep this order.
     */
    final TreeTableModel treeModel = new DelegatingTableModel(this);
    final DefaultGanttModel ganttModel = new DefaultGanttModel(treeModel);


}
