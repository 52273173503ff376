package com.jidesoft.navigation;

import com.jidesoft.tooltip.ExpandedTipUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.UIManager;

/**
 * Stand-in for JIDE's commercial NavigationList (not on any registry): a list for navigating, which
 * marks the row under the mouse and, with expanded tips on, shows the whole text of a cut-off row
 * as its tool tip.
 *
 * @param <E> the type of the list's elements
 */
public class NavigationList<E> extends JList<E> {

    private int rolloverIndex = -1;
    private boolean expandedTip;

    public NavigationList(ListModel<E> model) {
        super(model);
        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mouseExited(MouseEvent e) {
                rolloverIndex = -1;
                repaint();
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                int index = locationToIndex(e.getPoint());
                index = index >= 0 && getCellBounds(index, index).contains(e.getPoint()) ? index : -1;
                if (index != rolloverIndex) {
                    rolloverIndex = index;
                    repaint();
                }
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
        setExpandedTip(true);
    }

    public boolean isExpandedTip() {
        return expandedTip;
    }

    public void setExpandedTip(boolean expandedTip) {
        this.expandedTip = expandedTip;
        if (expandedTip) {
            ExpandedTipUtils.install(this);
        } else {
            ExpandedTipUtils.uninstall(this);
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Rectangle bounds = rolloverIndex >= 0 && rolloverIndex < getModel().getSize() ? getCellBounds(rolloverIndex, rolloverIndex) : null;
        if (bounds != null) {
            Color selection = UIManager.getColor("textHighlight");
            g.setColor(new Color(selection.getRed(), selection.getGreen(), selection.getBlue(), 40));
            g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
        }
    }
}
