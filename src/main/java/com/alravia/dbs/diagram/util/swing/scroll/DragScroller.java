/*
 * Every press records its position in the component. Drags with Alt held or the right button shift
 * the visible rectangle by the distance from that point and scroll it into view. The scroll shifts
 * component coordinates, so the pressed point stays under the cursor and the press position never
 * needs updating.
 */
package com.alravia.dbs.diagram.util.swing.scroll;

import com.alravia.dbs.diagram.util.common.MouseUtils;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;

/**
 * Adds drag scrolling functionality to a component.
 * With rightclick or alt drag the view will scroll.
 */
public class DragScroller {
    final JComponent component;
    int pressX;
    int pressY;

    public DragScroller(JComponent _component){
		component = _component;

		component.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				pressX = e.getX();
				pressY = e.getY();
			}
		});

		component.addMouseMotionListener(new MouseMotionListener() {
			public void mouseDragged(MouseEvent e) {
				if(e.isAltDown() || MouseUtils.isRightButton(e)) {
					Rectangle r = component.getVisibleRect();
					// Dragging right moves the view left. For example, press at 100, mouse at 110
					// and view x 50 give a new view x of 40.
					Rectangle newPosition = new Rectangle(r.x + (pressX - e.getX()), r.y + (pressY - e.getY()), r.width, r.height);
					component.scrollRectToVisible(newPosition);
				}
			}
			public void mouseMoved(MouseEvent e) {
			}
		});
	}
}
