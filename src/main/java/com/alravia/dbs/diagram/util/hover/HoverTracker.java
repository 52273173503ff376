/*
 * Static registry of hover listeners shared by the whole program. install attaches the one shared
 * HoverMouseListener, and fireHover sends text directly. Listeners are only ever added, never
 * removed.
 */
package com.alravia.dbs.diagram.util.hover;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.util.ArrayList;

public class HoverTracker {

    /**
     * Package-private so that HoverMouseListener can walk it.
     */
    final static ArrayList listeners = new ArrayList();

    public static void addListener(HoverListener listener) {
        listeners.add(listener);
    }

    public static void fireHover(String text) {
        for (HoverListener listener : (ArrayList<HoverListener>) listeners) {
            listener.onHover(text);
        }
    }

    private static final MouseAdapter mouseListener = new HoverMouseListener();

    public static void install(Component item) {
        item.addMouseListener(mouseListener);
    }

}
