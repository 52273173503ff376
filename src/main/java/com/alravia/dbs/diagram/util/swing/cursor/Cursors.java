/*
 * Shared cursor constants, including two custom cursors built from GIF icons with their hotspot at
 * (11,6), plus a helper that sets a cursor only when it differs.
 */
package com.alravia.dbs.diagram.util.swing.cursor;

import com.alravia.dbs.diagram.util.swing.SwingUtils;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;

public class Cursors {

    public static final Cursor defaultCursor =new Cursor(Cursor.DEFAULT_CURSOR);

    public static final Cursor handCursor=new Cursor(Cursor.HAND_CURSOR);

    public static final Cursor textCursor=new Cursor(Cursor.TEXT_CURSOR);

    public static final Cursor waitCursor=new Cursor(Cursor.WAIT_CURSOR);

    public static final Cursor moveCursor=new Cursor(Cursor.MOVE_CURSOR);

    public static final Cursor northResizeCursor=new Cursor(Cursor.N_RESIZE_CURSOR);

    /**
     * Built during class initialization, so the first use of any member of Cursors loads both GIF
     * images.
     */
    public final static Cursor reorderCursor= Toolkit.getDefaultToolkit().createCustomCursor(
            SwingUtils.loadIcon("cursor_reorder.gif").getImage(),new Point(11,6),"Cursor");

    public final static Cursor foreignKeyCursor=Toolkit.getDefaultToolkit().createCustomCursor(
            SwingUtils.loadIcon("cursor_fk.gif").getImage(),new Point(11,6),"Cursor");

    /**
     * Sets the specified cursor on the component if the component´s cursor is different.
     */
    public static void setCursorIfChanged(Component component,Cursor cursor) {
        // Compares references, so a distinct but equal Cursor instance still calls setCursor; the
        // same instance skips the call.
        if (component.getCursor()!=cursor) {
            component.setCursor(cursor);
        }
    }
}
