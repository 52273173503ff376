/*
 * Reports whether the right mouse button is marked in a mouse event's modifier flags, or whether
 * it is not.
 */
package com.alravia.dbs.diagram.util.common;

import java.awt.event.MouseEvent;

public class MouseUtils {

    public static boolean isRightButton(MouseEvent event) {
        return (event.getModifiers() & MouseEvent.BUTTON3_MASK) != 0;
    }

    public static boolean isNotRightButton(MouseEvent event) {
        return (event.getModifiers() & MouseEvent.BUTTON3_MASK) == 0;
    }

}
