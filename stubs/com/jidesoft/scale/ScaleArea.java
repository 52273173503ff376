package com.jidesoft.scale;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * Stand-in for JIDE's commercial ScaleArea (not on any registry): the header of a chart that shows
 * the scale from start to end, one row per visible period (coarsest first), each period labelled by
 * its PeriodConverter. The last visible period is drawn with the preferred period width; valueToX
 * and xToValue give the same mapping to the chart below.
 *
 * @param <T> the type of the values on the scale
 */
public class ScaleArea<T> extends JComponent {

    private ScaleModel<T> scaleModel;
    private T start;
    private T end;
    private List<Period> visiblePeriods = Collections.emptyList();
    private final Map<Period, PeriodConverter<T>> converters = new HashMap<>();
    private Dimension preferredPeriodSize = new Dimension(40, 21);

    /** An empty scale area; it shows a scale once it has a scale model and a range. */
    public ScaleArea() {
        setOpaque(true);
        // registers with the tool tip manager, which then asks getToolTipText(MouseEvent)
        setToolTipText("");
    }

    public ScaleModel<T> getScaleModel() {
        return scaleModel;
    }

    public void setScaleModel(ScaleModel<T> scaleModel) {
        this.scaleModel = scaleModel;
        revalidate();
        repaint();
    }

    private boolean hasScale() {
        return scaleModel != null && start != null && end != null;
    }

    public T getStart() {
        return start;
    }

    public T getEnd() {
        return end;
    }

    public void setRange(T start, T end) {
        this.start = start;
        this.end = end;
        revalidate();
        repaint();
    }

    public List<Period> getVisiblePeriods() {
        return visiblePeriods;
    }

    public void setVisiblePeriods(List<Period> visiblePeriods) {
        this.visiblePeriods = new ArrayList<>(visiblePeriods);
        revalidate();
        repaint();
    }

    public void setPeriodConverter(Period period, PeriodConverter<T> converter) {
        converters.put(period, converter);
        repaint();
    }

    public PeriodConverter<T> getPeriodConverter(Period period) {
        PeriodConverter<T> converter = converters.get(period);
        return converter != null ? converter : new DefaultPeriodConverter<>(period.getName());
    }

    /** A copy: change it and set it back. */
    public Dimension getPreferredPeriodSize() {
        return new Dimension(preferredPeriodSize);
    }

    public void setPreferredPeriodSize(Dimension size) {
        preferredPeriodSize = new Dimension(size);
        revalidate();
        repaint();
    }

    /** Pixels per unit of the model's linear axis, so that the finest period has the preferred width. */
    private double getPixelsPerUnit() {
        if (visiblePeriods.isEmpty()) {
            return preferredPeriodSize.width;
        }
        Period finest = visiblePeriods.get(visiblePeriods.size() - 1);
        long length = scaleModel.getPosition(scaleModel.getPeriodEnd(start, finest))
                - scaleModel.getPosition(scaleModel.getPeriodStart(start, finest));
        return (double) preferredPeriodSize.width / Math.max(1, length);
    }

    public int valueToX(T value) {
        return (int) Math.round((scaleModel.getPosition(value) - scaleModel.getPosition(start)) * getPixelsPerUnit());
    }

    public T xToValue(int x) {
        return scaleModel.getValueAt(scaleModel.getPosition(start) + (long) Math.floor(x / getPixelsPerUnit()));
    }

    /** The starts of the periods that cover start to end, followed by the end of the last one. */
    public List<T> getPeriodBoundaries(Period period) {
        List<T> bounds = new ArrayList<>();
        if (!hasScale()) {
            return bounds;
        }
        T value = scaleModel.getPeriodStart(start, period);
        bounds.add(value);
        while (scaleModel.getPosition(value) < scaleModel.getPosition(end)) {
            value = scaleModel.getPeriodEnd(value, period);
            bounds.add(value);
        }
        return bounds;
    }

    @Override
    public Dimension getPreferredSize() {
        if (isPreferredSizeSet() || !hasScale()) {
            return super.getPreferredSize();
        }
        return new Dimension(valueToX(end) + 1, Math.max(1, visiblePeriods.size()) * preferredPeriodSize.height);
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (isOpaque()) {
            g.setColor(getBackground() != null ? getBackground() : UIManager.getColor("Panel.background"));
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        g.setFont(getFont());
        FontMetrics fm = g.getFontMetrics();
        int rowHeight = preferredPeriodSize.height;
        for (int row = 0; row < visiblePeriods.size(); row++) {
            Period period = visiblePeriods.get(row);
            PeriodConverter<T> converter = getPeriodConverter(period);
            List<T> bounds = getPeriodBoundaries(period);
            int y = row * rowHeight;
            for (int i = 0; i + 1 < bounds.size(); i++) {
                int x0 = valueToX(bounds.get(i));
                int x1 = valueToX(bounds.get(i + 1));
                g.setColor(UIManager.getColor("controlShadow"));
                g.drawRect(x0, y, x1 - x0 - 1, rowHeight - 1);
                String text = converter.getText(bounds.get(i), bounds.get(i + 1));
                g.setColor(getForeground());
                g.drawString(text, x0 + (x1 - x0 - fm.stringWidth(text)) / 2, y + (rowHeight + fm.getAscent() - fm.getDescent()) / 2);
            }
        }
    }

    @Override
    public String getToolTipText(MouseEvent event) {
        int row = event.getY() / preferredPeriodSize.height;
        if (row < 0 || row >= visiblePeriods.size()) {
            return null;
        }
        Period period = visiblePeriods.get(row);
        List<T> bounds = getPeriodBoundaries(period);
        for (int i = 0; i + 1 < bounds.size(); i++) {
            if (event.getX() >= valueToX(bounds.get(i)) && event.getX() < valueToX(bounds.get(i + 1))) {
                return getPeriodConverter(period).getDescription(bounds.get(i), bounds.get(i + 1));
            }
        }
        return null;
    }
}
