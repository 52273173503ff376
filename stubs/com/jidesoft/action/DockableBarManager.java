package com.jidesoft.action;

import com.jidesoft.docking.DockContext;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Stand-in for JIDE's commercial DockableBarManager (not on any registry): shows the menu and tool
 * bars of a window or panel around its docking area. Bars of one side and init index form a row
 * (a column on the east and west sides), ordered by subindex; a stretched bar fills the rest of its
 * row.
 */
public class DockableBarManager {

    private final Container holder;
    private final List<CommandBar> bars = new ArrayList<>();
    private final Map<Integer, Component> sideAreas = new TreeMap<>();

    /**
     * @param holder the container, with a BorderLayout, whose centre is the docking area; the bars
     *               go on its sides
     */
    public DockableBarManager(Container holder) {
        this.holder = holder;
    }

    public void addDockableBar(CommandBar bar) {
        bars.add(bar);
        layoutBars();
    }

    private void layoutBars() {
        for (Component area : sideAreas.values()) {
            holder.remove(area);
        }
        sideAreas.clear();
        Map<Integer, Map<Integer, List<CommandBar>>> sides = new TreeMap<>();
        for (CommandBar bar : bars) {
            sides.computeIfAbsent(bar.getInitSide(), side -> new TreeMap<>())
                    .computeIfAbsent(bar.getInitIndex(), index -> new ArrayList<>()).add(bar);
        }
        for (Map.Entry<Integer, Map<Integer, List<CommandBar>>> side : sides.entrySet()) {
            boolean horizontal = side.getKey() == DockContext.DOCK_SIDE_NORTH || side.getKey() == DockContext.DOCK_SIDE_SOUTH;
            JPanel area = new JPanel();
            area.setLayout(new BoxLayout(area, horizontal ? BoxLayout.Y_AXIS : BoxLayout.X_AXIS));
            for (List<CommandBar> row : side.getValue().values()) {
                area.add(createRow(row, horizontal));
            }
            sideAreas.put(side.getKey(), area);
            holder.add(area, DockContext.toBorderConstraint(side.getKey()));
        }
        holder.revalidate();
        holder.repaint();
    }

    private static JPanel createRow(List<CommandBar> row, boolean horizontal) {
        row.sort(Comparator.comparingInt(CommandBar::getInitSubindex));
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        boolean stretched = false;
        for (CommandBar bar : row) {
            bar.setOrientation(horizontal ? SwingConstants.HORIZONTAL : SwingConstants.VERTICAL);
            c.weightx = horizontal && bar.isStretch() ? 1 : 0;
            c.weighty = !horizontal && bar.isStretch() ? 1 : 0;
            c.fill = bar.isStretch() ? GridBagConstraints.BOTH : GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.NORTHWEST;
            c.gridx = horizontal ? GridBagConstraints.RELATIVE : 0;
            c.gridy = horizontal ? 0 : GridBagConstraints.RELATIVE;
            stretched |= bar.isStretch();
            panel.add(bar, c);
        }
        if (!stretched) {
            c.weightx = horizontal ? 1 : 0;
            c.weighty = horizontal ? 0 : 1;
            panel.add(Box.createGlue(), c);
        }
        return panel;
    }
}
