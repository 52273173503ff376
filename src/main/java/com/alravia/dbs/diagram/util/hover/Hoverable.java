/*
 * Implemented by components whose tooltip text is sent to listeners when the mouse enters them.
 */
package com.alravia.dbs.diagram.util.hover;

public interface Hoverable {
    String getTooltipText();
    Object getSource();
    void reset();
}
