/*
 * Shared mouse listener that HoverTracker installs. Entering a Hoverable sends its tooltip text to
 * every registered HoverListener, and leaving any installed component sends null.
 */
package com.alravia.dbs.diagram.util.hover;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

final class HoverMouseListener extends MouseAdapter {
    public void mouseExited(MouseEvent e) {
        for (HoverListener listener : (ArrayList<HoverListener>) HoverTracker.listeners) {
            listener.onHover(null);
        }
    }

    public void mouseEntered(MouseEvent e) {
        // Entering a component that is not Hoverable sends nothing.
        if (e.getSource() instanceof Hoverable) {
            for (HoverListener listener : (ArrayList<HoverListener>) HoverTracker.listeners) {
                listener.onHover(((Hoverable) e.getSource()).getTooltipText());
            }
        }
    }
}
