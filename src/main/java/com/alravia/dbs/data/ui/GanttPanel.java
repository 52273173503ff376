/*
 * Builds a Swing panel that shows plan entries on a numbered step scale, with a one-line message
 * box above the chart. The chart reads its rows through treeModel and ganttModel, which are field
 * initializers and so are set before the constructor body runs, letting the constructor configure
 * the scale, renderers and marker on them. A background marker shades the steps covered by the
 * selected row's entry, and a selection listener repaints the pane so that shading follows each
 * new selection. An idle flag is exposed as a bound "idle" property for listeners.
 */
package com.alravia.dbs.data.ui;

import com.jidesoft.combobox.MultilineStringExComboBox;
import com.jidesoft.gantt.AbstractPeriodMarker;
import com.jidesoft.gantt.DefaultGanttLabelRenderer;
import com.jidesoft.gantt.DefaultGanttModel;
import com.jidesoft.gantt.GanttChartPane;
import com.jidesoft.gantt.PaintedTexture;
import com.jidesoft.grid.TreeTableModel;
import com.jidesoft.range.IntegerRange;
import com.jidesoft.scale.DefaultPeriodConverter;
import com.jidesoft.scale.NumberPeriod;
import com.jidesoft.scale.NumberScaleModel;
import com.jidesoft.scale.Period;
import com.jidesoft.scale.ScaleArea;
import com.alravia.dbs.data.result.ExplainPlanEntry;
import com.alravia.dbs.data.result.ResultTableModel;
import com.alravia.dbs.diagram.util.swing.PaddedTableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Stroke;
import java.util.Collections;

import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class GanttPanel extends JPanel {
    GanttChartPane ganttPane;
    final DataEditor editor;
    public final ResultTableModel entryModel = new ChartModel(this);
    /**
     * Shows the latest status or error text; only its foreground colour tells the two apart.
     */
    private final MultilineStringExComboBox messageCombo = new MultilineStringExComboBox();

    public GanttPanel(final DataEditor editor) {
        super(new BorderLayout());
        this.editor = editor;
        messageCombo.setToolTipText("Double-click to read the complete message");
        NumberScaleModel scaleModel = new NumberScaleModel();
        ganttModel.setScaleModel(scaleModel);
        // The visible scale spans steps 1 through 35.
        ganttModel.setRange(new IntegerRange(1, 35));
        ganttPane = new GanttChartPane(ganttModel);
        ganttPane.getGanttChart().setShowGrid(true);
        ganttPane.getGanttChart().setDefaultEntryRenderer(new GroupAwareGanttRenderer());
        ganttPane.getGanttChart().setLabelPosition(SwingConstants.TRAILING);
        ganttPane.getGanttChart().setLabelEntryGap(3);
        DefaultGanttLabelRenderer labelRenderer = new DefaultGanttLabelRenderer();
        labelRenderer.setFont(new Font("Dialog", Font.PLAIN, 10));
        ganttPane.getGanttChart().setDefaultLabelRenderer(labelRenderer);
        // Only the width is overridden, to 50 per step; the height the scale area already prefers
        // is kept.
        Dimension size = ganttPane.getGanttChart().getScaleArea().getPreferredPeriodSize();
        size.width = 50;
        ganttPane.getGanttChart().getScaleArea().setPreferredPeriodSize(size);

        ScaleArea scaleArea = ganttPane.getGanttChart().getScaleArea();
        // Only single-step periods are shown, and their labels come from the converter registered
        // for that same period.
        scaleArea.setVisiblePeriods(Collections.singletonList(NumberPeriod.ONE));
        StepPeriodConverter stepConverter = new StepPeriodConverter(this, "Step");
        scaleArea.setPeriodConverter(NumberPeriod.ONE, stepConverter);


        // One colour serves both as the diagonal-line texture and as the marker outline; the
        // stroke is passed as null.
        Color markerColor = new Color(15590864);
        SelectedEntryPeriodMarker periodMarker = new SelectedEntryPeriodMarker(this, NumberPeriod.ONE, PaintedTexture.createDiagonalLines(10, 10, markerColor, true, false), markerColor, null);
        ganttPane.getGanttChart().addPeriodBackgroundPainter(periodMarker);

        // The marker reads the selected row at paint time, so without this repaint the shading
        // would stay on the previously selected entry.
        ganttPane.getGanttChart().getSelectionModel().addListSelectionListener(new SelectionRepaintListener(this));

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
     * Works like showMessage but paints the text red to flag an error.
     */
    public void showErrorMessage(String message, int row) {
        messageCombo.setSelectedItem(message);
        messageCombo.setForeground(Color.RED);
    }

    private boolean idle = true;

    /**
     * The property change fires only when the value actually flips, carrying the old and new
     * values.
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
     * Declared after the constructor but initialized before its body runs, and before ganttModel,
     * which wraps it.
     */
    final TreeTableModel treeModel = new DelegatingTableModel(this);
    final DefaultGanttModel ganttModel = new DefaultGanttModel(treeModel);

    /**
     * Labels each step by its start value only: for a period starting at 3 the text is "3" and the
     * description "Step 3". The Object overrides cast to Integer, so scale values must be
     * Integers.
     */
    static class StepPeriodConverter extends DefaultPeriodConverter {
        final GanttPanel owner;

        StepPeriodConverter(GanttPanel owner, String name) {
            super(name);
            this.owner = owner;
        }

        public String formatValue(Integer s, Integer e) {
            return String.valueOf(s);
        }

        public String getStepDescription(Integer s, Integer e) {
            return "Step " + this.formatValue(s, e);
        }

        public String getDescription(Object start, Object end) {
            return this.getStepDescription((Integer)start, (Integer)end);
        }

        public String getText(Object start, Object end) {
            return this.formatValue((Integer)start, (Integer)end);
        }
    }

    static class SelectedEntryPeriodMarker extends AbstractPeriodMarker {
        final GanttPanel owner;

        SelectedEntryPeriodMarker(GanttPanel owner, Period period, Paint paint, Paint outlinePaint, Stroke stroke) {
            super(period, paint, outlinePaint, stroke);
            this.owner = owner;
        }

        /**
         * Returning false here and for the previous entry means the marker judges each period on
         * its own, with no link to its neighbours.
         */
        public boolean isNextEntryMarked(Integer s, Integer e) {
            return false;
        }

        /**
         * Marks a period only when a row is selected, its entry is non-null and the entry's range
         * contains both period ends; with an entry covering steps 3 to 7, period 4 to 5 is marked
         * while 7 to 8 is not, since 8 lies outside.
         */
        public boolean isEntrySelected(Integer s, Integer e) {
            int row = this.owner.ganttPane.getGanttChart().getSelectedRow();
            if (row > -1) {
                ExplainPlanEntry entry = (ExplainPlanEntry)this.owner.ganttModel.getEntryAt(row);
                if (entry != null) {
                    return entry.getRange().contains(s) && entry.getRange().contains(e);
                }
            }

            return false;
        }

        public boolean isPreviousEntryMarked(Integer s, Integer e) {
            return false;
        }

        public boolean isNextPeriodMarked(Object start, Object end) {
            return this.isNextEntryMarked((Integer)start, (Integer)end);
        }

        public boolean isPreviousPeriodMarked(Object start, Object end) {
            return this.isPreviousEntryMarked((Integer)start, (Integer)end);
        }

        public boolean isPeriodMarked(Object start, Object end) {
            return this.isEntrySelected((Integer)start, (Integer)end);
        }
    }

    static class SelectionRepaintListener implements ListSelectionListener {
        final GanttPanel panel;

        SelectionRepaintListener(GanttPanel panel) {
            this.panel = panel;
        }

        @Override
        public void valueChanged(ListSelectionEvent listSelectionEvent) {
            // Repaints the whole pane, so the period background marker is redrawn along with the
            // rows.
            this.panel.ganttPane.repaint();
        }
    }
}
