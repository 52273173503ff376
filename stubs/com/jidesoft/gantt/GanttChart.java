/*
 * Lays out each entry in a fixed-height band, row i from y = i × rowHeight, with its bar running
 * between the scale area's x positions for the ends of its range. Changes to the model's scale or
 * range, to the tree table's rows and to the relations lead to relayout or repaint through
 * listeners set up in the constructor. Each paint fills the background, lets every period marker
 * paint each span between its period's boundaries, draws the grid if asked, and paints the bars
 * and labels of rows inside the clip through one renderer pane. It then draws the arrows of all
 * relations whose two entries have bars. Selection is by row index in a list selection model that
 * the pane can share with the table, and a mouse press selects the row under it or clears the
 * selection.
 */
package com.jidesoft.gantt;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.CellRendererPane;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JComponent;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.TableModelListener;

import com.jidesoft.range.Range;
import com.jidesoft.scale.Period;
import com.jidesoft.scale.ScaleArea;

/**
 * Stand-in for JIDE's commercial GanttChart (not on any registry): paints the entries of a
 * {@link DefaultGanttModel}, one per row, as bars over the time axis of its {@link ScaleArea}, with
 * their labels, the arrows of their relations, the marked period backgrounds and, on request, grid
 * lines. Rows and their selection match the tree table beside it in a {@link GanttChartPane}.
 */
public class GanttChart extends JComponent {

    private static final Insets BAR_PADDINGS = new Insets(3, 0, 3, 0);
    /**
     * Length of the horizontal stub of a relation arrow and of its head.
     */
    private static final int ARROW = 5;

    private final DefaultGanttModel model;
    private final ScaleArea scaleArea;
    private final CellRendererPane rendererPane = new CellRendererPane();
    private final List<AbstractPeriodMarker> periodBackgroundPainters = new ArrayList<>();
    private ListSelectionModel selectionModel = new DefaultListSelectionModel();
    private GanttEntryRenderer defaultEntryRenderer = new DefaultGanttEntryRenderer();
    private DefaultGanttLabelRenderer defaultLabelRenderer = new DefaultGanttLabelRenderer();
    private boolean showGrid;
    private int labelPosition = SwingConstants.TRAILING;
    private int labelEntryGap = 2;
    private int rowHeight = 20;

    @SuppressWarnings("unchecked")
    public GanttChart(DefaultGanttModel model) {
        this.model = model;
        scaleArea = new ScaleArea();
        updateScale();
        add(rendererPane);
        setOpaque(true);
        setBackground(UIManager.getColor("Table.background"));
        model.addChangeListener(e -> updateScale());
        TableModelListener rowsChanged = e -> {
            revalidate();
            repaint();
        };
        model.getTreeTableModel().addTableModelListener(rowsChanged);
        model.getGanttEntryRelationModel().addChangeListener(e -> repaint());
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                int row = rowAtPoint(e.getPoint());
                if (row >= 0) {
                    selectionModel.setSelectionInterval(row, row);
                } else {
                    selectionModel.clearSelection();
                }
            }
        });
        setToolTipText("");
    }

    /**
     * Gives the time axis the model's scale model and range.
     */
    @SuppressWarnings("unchecked")
    private void updateScale() {
        Range range = model.getRange();
        scaleArea.setScaleModel(model.getScaleModel());
        scaleArea.setRange(range == null ? null : range.lower(), range == null ? null : range.upper());
        revalidate();
        repaint();
    }

    /**
     * The time axis, shown as the chart's header.
     */
    public ScaleArea getScaleArea() {
        return scaleArea;
    }

    public ListSelectionModel getSelectionModel() {
        return selectionModel;
    }

    public void setSelectionModel(ListSelectionModel selectionModel) {
        this.selectionModel = selectionModel;
        selectionModel.addListSelectionListener(e -> repaint());
        repaint();
    }

    /**
     * The first selected row, or -1.
     */
    public int getSelectedRow() {
        return selectionModel.getMinSelectionIndex();
    }

    public int getRowHeight() {
        return rowHeight;
    }

    public void setRowHeight(int rowHeight) {
        this.rowHeight = rowHeight;
        revalidate();
        repaint();
    }

    public int rowAtPoint(Point point) {
        int row = point.y / rowHeight;
        return point.y >= 0 && row < model.getEntryCount() ? row : -1;
    }

    public boolean isShowGrid() {
        return showGrid;
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
        repaint();
    }

    public GanttEntryRenderer getDefaultEntryRenderer() {
        return defaultEntryRenderer;
    }

    public void setDefaultEntryRenderer(GanttEntryRenderer renderer) {
        this.defaultEntryRenderer = renderer;
        repaint();
    }

    public DefaultGanttLabelRenderer getDefaultLabelRenderer() {
        return defaultLabelRenderer;
    }

    public void setDefaultLabelRenderer(DefaultGanttLabelRenderer renderer) {
        this.defaultLabelRenderer = renderer;
        repaint();
    }

    public int getLabelPosition() {
        return labelPosition;
    }

    /**
     * Where the label goes: SwingConstants.LEADING or LEFT before the bar, TRAILING or RIGHT after
     * it, CENTER on it.
     */
    public void setLabelPosition(int labelPosition) {
        this.labelPosition = labelPosition;
        repaint();
    }

    public int getLabelEntryGap() {
        return labelEntryGap;
    }

    /**
     * The room between a bar and a label beside it, in pixels.
     */
    public void setLabelEntryGap(int labelEntryGap) {
        this.labelEntryGap = labelEntryGap;
        repaint();
    }

    public void addPeriodBackgroundPainter(AbstractPeriodMarker painter) {
        periodBackgroundPainters.add(painter);
        repaint();
    }

    @Override
    public Dimension getPreferredSize() {
        if (isPreferredSizeSet()) {
            return super.getPreferredSize();
        }
        return new Dimension(scaleArea.getPreferredSize().width, model.getEntryCount() * rowHeight);
    }

    /**
     * The bar of an entry in its row, from the start to the end of its range; null for an entry
     * without a range.
     */
    @SuppressWarnings("unchecked")
    public Rectangle getEntryBounds(int row) {
        GanttEntry entry = model.getEntryAt(row);
        Range range = entry == null ? null : entry.getRange();
        if (range == null) {
            return null;
        }
        int x0 = scaleArea.valueToX(range.lower());
        int x1 = scaleArea.valueToX(range.upper());
        return new Rectangle(x0, row * rowHeight, Math.max(1, x1 - x0), rowHeight);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void paintComponent(Graphics graphics) {
        Graphics2D g = (Graphics2D) graphics.create();
        try {
            if (isOpaque()) {
                g.setColor(getBackground());
                g.fillRect(0, 0, getWidth(), getHeight());
            }
            for (AbstractPeriodMarker marker : periodBackgroundPainters) {
                List bounds = scaleArea.getPeriodBoundaries(marker.getPeriod());
                for (int i = 0; i + 1 < bounds.size(); i++) {
                    int x0 = scaleArea.valueToX(bounds.get(i));
                    int x1 = scaleArea.valueToX(bounds.get(i + 1));
                    Graphics2D markerGraphics = (Graphics2D) g.create();
                    marker.paintPeriod(markerGraphics, new Rectangle(x0, 0, x1 - x0, getHeight()), bounds.get(i), bounds.get(i + 1));
                    markerGraphics.dispose();
                }
            }
            if (showGrid) {
                paintGrid(g);
            }
            Rectangle clip = g.getClipBounds() != null ? g.getClipBounds() : new Rectangle(getSize());
            int first = Math.max(0, clip.y / rowHeight);
            int last = Math.min(model.getEntryCount() - 1, (clip.y + clip.height) / rowHeight);
            for (int row = first; row <= last; row++) {
                paintEntry(g, row);
            }
            paintRelations(g);
        } finally {
            g.dispose();
        }
    }

    private void paintGrid(Graphics2D g) {
        g.setColor(UIManager.getColor("Table.gridColor"));
        List<Period> periods = scaleArea.getVisiblePeriods();
        if (!periods.isEmpty()) {
            for (Object value : scaleArea.getPeriodBoundaries(periods.get(periods.size() - 1))) {
                int x = scaleArea.valueToX(value);
                g.drawLine(x, 0, x, getHeight());
            }
        }
        for (int row = 1; row <= model.getEntryCount(); row++) {
            g.drawLine(0, row * rowHeight - 1, getWidth(), row * rowHeight - 1);
        }
    }

    private void paintEntry(Graphics2D g, int row) {
        Rectangle bar = getEntryBounds(row);
        if (bar == null) {
            return;
        }
        GanttEntry entry = model.getEntryAt(row);
        boolean selected = selectionModel.isSelectedIndex(row);
        Component c = defaultEntryRenderer.getGanttEntryRendererComponent(this, entry, selected, false, row, 0, BAR_PADDINGS);
        rendererPane.paintComponent(g, c, this, bar.x, bar.y, bar.width, bar.height, true);
        if (defaultLabelRenderer != null) {
            Component label = defaultLabelRenderer.getGanttLabelRendererComponent(this, entry, selected, row);
            int width = label.getPreferredSize().width;
            int x;
            switch (labelPosition) {
                case SwingConstants.LEADING:
                case SwingConstants.LEFT:
                    x = bar.x - labelEntryGap - width;
                    break;
                case SwingConstants.CENTER:
                    x = bar.x + (bar.width - width) / 2;
                    break;
                default:
                    x = bar.x + bar.width + labelEntryGap;
            }
            rendererPane.paintComponent(g, label, this, x, bar.y, width, bar.height, true);
        }
    }

    /**
     * Each relation as a line from one end of the predecessor's bar, out by a short stub, over to
     * the successor's row and into the chosen end of its bar, with an arrow head.
     */
    @SuppressWarnings("unchecked")
    private void paintRelations(Graphics2D g) {
        g.setColor(getForeground() != null ? getForeground() : UIManager.getColor("Label.foreground"));
        for (GanttEntryRelation relation : model.getGanttEntryRelationModel().getEntryRelations()) {
            int fromRow = model.getIndexOf(relation.getPredecessorEntry());
            int toRow = model.getIndexOf(relation.getSuccessorEntry());
            Rectangle from = fromRow < 0 ? null : getEntryBounds(fromRow);
            Rectangle to = toRow < 0 ? null : getEntryBounds(toRow);
            if (from == null || to == null) {
                continue;
            }
            int type = relation.getRelationType();
            boolean fromFinish = type == GanttEntryRelation.FINISH_TO_START || type == GanttEntryRelation.FINISH_TO_FINISH;
            boolean toStart = type == GanttEntryRelation.FINISH_TO_START || type == GanttEntryRelation.START_TO_START;
            int x0 = fromFinish ? from.x + from.width : from.x;
            int y0 = from.y + from.height / 2;
            int x1 = toStart ? to.x : to.x + to.width;
            int y1 = to.y + to.height / 2;
            int stubX = fromFinish ? x0 + ARROW : x0 - ARROW;
            int entryX = toStart ? x1 - ARROW : x1 + ARROW;
            g.drawLine(x0, y0, stubX, y0);
            g.drawLine(stubX, y0, stubX, y1);
            g.drawLine(stubX, y1, entryX, y1);
            g.drawLine(entryX, y1, x1, y1);
            int direction = toStart ? -1 : 1;
            g.fillPolygon(new int[]{x1, x1 + direction * ARROW, x1 + direction * ARROW}, new int[]{y1, y1 - ARROW / 2 - 1, y1 + ARROW / 2 + 1}, 3);
        }
    }

    @Override
    public String getToolTipText(MouseEvent event) {
        int row = rowAtPoint(event.getPoint());
        if (row >= 0) {
            Rectangle bar = getEntryBounds(row);
            if (bar != null && bar.contains(event.getPoint())) {
                return model.getEntryAt(row).getName();
            }
        }
        return null;
    }
}
