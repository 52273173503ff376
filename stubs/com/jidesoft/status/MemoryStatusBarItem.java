package com.jidesoft.status;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

/**
 * Stand-in for JIDE's commercial MemoryStatusBarItem (not on any registry): shows the heap in use
 * against the heap the JVM may use, refreshed every two seconds while shown; a double click runs
 * the garbage collector.
 */
public class MemoryStatusBarItem extends JPanel {

    private static final long MB = 1024 * 1024;
    private final JProgressBar bar = new JProgressBar();
    private final Timer timer = new Timer(2000, e -> refresh());

    public MemoryStatusBarItem() {
        super(new BorderLayout());
        bar.setStringPainted(true);
        bar.setToolTipText("Double-click to free memory");
        bar.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    System.gc();
                    refresh();
                }
            }
        });
        add(bar, BorderLayout.CENTER);
        refresh();
    }

    private void refresh() {
        Runtime runtime = Runtime.getRuntime();
        long used = (runtime.totalMemory() - runtime.freeMemory()) / MB;
        long max = runtime.maxMemory() / MB;
        bar.setMaximum((int) max);
        bar.setValue((int) used);
        bar.setString(used + "M of " + max + "M");
    }

    @Override
    public void addNotify() {
        super.addNotify();
        timer.start();
    }

    @Override
    public void removeNotify() {
        timer.stop();
        super.removeNotify();
    }
}
