/*
 * Label that shows an action's name, small icon and tooltip and runs the action on mouse press.
 * While the mouse is over it and it is enabled, it becomes opaque so its background shows as a
 * hover highlight.
 */
package com.alravia.dbs.diagram.util.swing.components;

import com.jidesoft.swing.StyleRange;
import com.jidesoft.swing.StyledLabel;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.plaf.UIResource;

public class ActionLabel extends StyledLabel implements UIResource {

    public ActionLabel(final AbstractAction action) {
        this(action, false);
    }

    public ActionLabel(final AbstractAction action, boolean isStyled) {
        super((String)action.getValue(Action.NAME));
        Icon thumbnail = (Icon)action.getValue(Action.SMALL_ICON);
        setIcon(thumbnail);

        String toolTip = (String)action.getValue(Action.SHORT_DESCRIPTION);
        if (toolTip != null) {
            setToolTipText(toolTip);
        }

        if (isStyled) {
            // Adds a style range with font style 0, blue text and additional style 8 drawn in
            // blue, only when isStyled is set.
            addStyleRange(new StyleRange(0, Color.BLUE, 8, Color.BLUE));
        }

        addMouseListener(new MouseAdapter() {
            public void mouseExited(MouseEvent e) {
                // Exit always clears the highlight, even if the label was disabled while hovered.
                setOpaque(false);
                repaint();
            }

            public void mouseEntered(MouseEvent e) {
                if (isEnabled()) {
                    setOpaque(true);
                    repaint();
                }
            }

            public void mousePressed(MouseEvent e) {
                if (isEnabled()) {
                    // The action receives a null event, so an action that reads its ActionEvent
                    // must cope with null. Firing on press means it runs even if the mouse is
                    // released outside the label.
                    action.actionPerformed(null);
                }
            }
        });
    }
}
