package com.alravia.dbs.diagram.ui;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * Scrolls the viewport toward the target location in ten timed steps with easing. Only the
 * position moves and the visible size stays the same.
 */
class ZoomAnimation {

    final int steps[];
    final DiagramCanvas panel; // the panel the zoom is happening on
    private final Timer timer;

    public ZoomAnimation(DiagramCanvas panel, Rectangle target) {
        this.panel = panel;
        // Percentages of the total distance reached at each step.
        steps = new int[]{3, 10, 20, 35, 50, 70, 85, 90, 95, 100};

        // Slide from the currently visible area to the target area.
        
        Rectangle visible, tmp;
        final double dx, dy;
        
        // Determine the visible rect of the panel's viewport. Calculate
        // how much we need to move the rectangle.
        visible = new Rectangle(
                panel.getVisibleRect());
        tmp = new Rectangle(visible);
        // One percent of the distance. Multiplied by steps[i], which ranges from 3 to 100, it
        // gives the offset at each step, reaching the target exactly at 100.
        dx = (target.x - visible.x) / 100d;
        dy = (target.y - visible.y) / 100d;

        // Now schedule the movement.
        timer = new Timer(10, new ActionListener() {
            private int step = 0;

            public void actionPerformed(ActionEvent evt) {
                if (step < steps.length) {
                    // Rounding to the nearest int makes the last step land on target.x and
                    // target.y, because dx*100 equals the full distance up to rounding error.
                    tmp.setLocation((int) Math.round(visible.x + dx * steps[step]),
                            (int) Math.round(visible.y + dy * steps[step]));
                    panel.scrollRectToVisible(tmp);
                    step++;
                } else {
                    stop();
                }
            }
        });
        timer.setRepeats(true);
        timer.start();
    }

    public void stop() {
        timer.stop();
    }
}
