package com.jidesoft.gantt;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Stroke;

import com.jidesoft.scale.Period;

/**
 * Stand-in for JIDE's commercial AbstractPeriodMarker (not on any registry): paints the
 * background of the chart's columns of one period that a subclass marks, filled with the paint and
 * framed with the outline paint. The frame is left open towards a neighbour that is marked too, so
 * runs of marked periods get one frame.
 *
 * @param <T> the type of the scale values
 */
public abstract class AbstractPeriodMarker<T> {

    private final Period period;
    private final Paint paint;
    private final Paint outlinePaint;
    private final Stroke stroke;

    /**
     * @param paint        the fill, or null for none
     * @param outlinePaint the frame colour, or null for no frame
     * @param stroke       the frame's stroke, or null for the default one
     */
    protected AbstractPeriodMarker(Period period, Paint paint, Paint outlinePaint, Stroke stroke) {
        this.period = period;
        this.paint = paint;
        this.outlinePaint = outlinePaint;
        this.stroke = stroke;
    }

    public Period getPeriod() {
        return period;
    }

    public abstract boolean isPeriodMarked(T start, T end);

    /**
     * Whether the period before the one from start to end is marked too.
     */
    public abstract boolean isPreviousPeriodMarked(T start, T end);

    /**
     * Whether the period after the one from start to end is marked too.
     */
    public abstract boolean isNextPeriodMarked(T start, T end);

    /**
     * Paints the period from start to end, which the chart shows in bounds, if it is marked.
     */
    public void paintPeriod(Graphics2D g, Rectangle bounds, T start, T end) {
        if (!isPeriodMarked(start, end)) {
            return;
        }
        if (paint != null) {
            g.setPaint(paint);
            g.fill(bounds);
        }
        if (outlinePaint != null) {
            g.setPaint(outlinePaint);
            if (stroke != null) {
                g.setStroke(stroke);
            }
            int x0 = bounds.x;
            int x1 = bounds.x + bounds.width - 1;
            int y0 = bounds.y;
            int y1 = bounds.y + bounds.height - 1;
            g.drawLine(x0, y0, x1, y0);
            g.drawLine(x0, y1, x1, y1);
            if (!isPreviousPeriodMarked(start, end)) {
                g.drawLine(x0, y0, x0, y1);
            }
            if (!isNextPeriodMarked(start, end)) {
                g.drawLine(x1, y0, x1, y1);
            }
        }
    }
}
