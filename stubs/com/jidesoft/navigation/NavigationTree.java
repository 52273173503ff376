package com.jidesoft.navigation;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.TreeModel;

/**
 * Stand-in for JIDE's commercial NavigationTree (not on any registry): a tree for navigating, which
 * marks the row under the mouse across the whole width and, with fade icon on, shows the expand
 * and collapse handles only while the mouse is over the tree.
 */
public class NavigationTree extends JTree {

    private boolean fadeIcon = true;
    private boolean mouseInside;
    private int rolloverRow = -1;

    public NavigationTree() {
        init();
    }

    public NavigationTree(TreeModel model) {
        super(model);
        init();
    }

    private void init() {
        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                mouseInside = true;
                updateHandles();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                mouseInside = false;
                rolloverRow = -1;
                updateHandles();
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                int row = getClosestRowForLocation(e.getX(), e.getY());
                Rectangle bounds = row >= 0 ? getRowBounds(row) : null;
                row = bounds != null && e.getY() >= bounds.y && e.getY() < bounds.y + bounds.height ? row : -1;
                if (row != rolloverRow) {
                    rolloverRow = row;
                    repaint();
                }
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
        updateHandles();
    }

    public boolean isFadeIcon() {
        return fadeIcon;
    }

    public void setFadeIcon(boolean fadeIcon) {
        this.fadeIcon = fadeIcon;
        updateHandles();
    }

    @Override
    public void updateUI() {
        super.updateUI();
        updateHandles();
    }

    private void updateHandles() {
        if (getUI() instanceof BasicTreeUI) {
            boolean show = !fadeIcon || mouseInside;
            ((BasicTreeUI) getUI()).setExpandedIcon(show ? UIManager.getIcon("Tree.expandedIcon") : null);
            ((BasicTreeUI) getUI()).setCollapsedIcon(show ? UIManager.getIcon("Tree.collapsedIcon") : null);
            repaint();
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Rectangle bounds = rolloverRow >= 0 ? getRowBounds(rolloverRow) : null;
        if (bounds != null) {
            Color selection = UIManager.getColor("Tree.selectionBackground");
            g.setColor(new Color(selection.getRed(), selection.getGreen(), selection.getBlue(), 40));
            g.fillRect(0, bounds.y, getWidth(), bounds.height);
        }
    }
}
