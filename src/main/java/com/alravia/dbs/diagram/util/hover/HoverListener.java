/*
 * Callback that receives hover text, or null when the hover ends.
 */
package com.alravia.dbs.diagram.util.hover;

public interface HoverListener {
    void onHover(String text);
}
