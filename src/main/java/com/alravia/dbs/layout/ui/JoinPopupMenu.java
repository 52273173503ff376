/*
 * Builds a popup for one diagram relation, stacked vertically as a header with an Edit button, a
 * titled group of join choices, and a right-aligned Ok button. Ok repaints the canvas and closes
 * the popup. Edit closes it and opens the relation's editor through EditorFactory.
 */
package com.alravia.dbs.layout.ui;

import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.swing.JideTitledBorder;
import com.jidesoft.swing.PartialEtchedBorder;
import com.alravia.dbs.diagram.model.DiagramRelation;
import com.alravia.dbs.diagram.ui.DiagramCanvas;
import com.alravia.dbs.diagram.util.swing.SwingUtils;
import com.alravia.dbs.layout.ui.editors.EditorFactory;
import com.alravia.dbs.project.ui.frame.Workspace;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;

public class JoinPopupMenu extends JPopupMenu {

    public JoinPopupMenu(Workspace workspace, final DiagramCanvas canvas, final DiagramRelation relation) {

        JButton okButton = new JButton(new AbstractAction("Ok") {
            @Override
            public void actionPerformed(ActionEvent e) {
                canvas.repaint();
                setVisible(false);
            }
        });

        JButton editButton = new JButton(new AbstractAction("Edit") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The popup is hidden before the editor is created, so it is already gone when the
                // editor appears.
                setVisible(false);
                EditorFactory.createEditor(workspace, relation);
            }
        });
        JPanel okPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        okPanel.setBorder(new JideTitledBorder(new PartialEtchedBorder(1, 1)));
        okPanel.add(okButton);

        JPanel relationPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // The label shows the owning table's display name as the main text and the relation's
        // display name as the subtitle, built as HTML by SwingUtils. The relation name also titles
        // the panel border.
        relationPanel.add(new JLabel(SwingUtils.htmlWithSubtitle(relation.getTable().getDisplayName(), relation.getDisplayName())));
        relationPanel.add(editButton);
        relationPanel.setBorder(new JideTitledBorder(new PartialEtchedBorder(1, 1), relation.getDisplayName()));

        JRadioButton inner = new JRadioButton("Join");
        JRadioButton leftOuter = new JRadioButton("Left Join");
        JRadioButton rightOuter = new JRadioButton("Right Join");

        JRadioButton exists = new JRadioButton("Exists");
        JRadioButton dontExists = new JRadioButton("Not Exists");
        JRadioButton doNothing = new JRadioButton("Do nothing");

        // All six buttons share one group, so choosing Do nothing in selectPanel clears any join
        // choice in joinPanel, and the reverse. No button starts selected.
        ButtonGroup group = new ButtonGroup();
        group.add(inner);
        group.add(leftOuter);
        group.add(rightOuter);
        group.add(exists);
        group.add(dontExists);
        group.add(doNothing);

        JPanel joinPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        joinPanel.add(inner);
        joinPanel.add(leftOuter);
        joinPanel.add(rightOuter);
        joinPanel.add(exists);
        joinPanel.add(dontExists);

        JPanel selectPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        selectPanel.add(doNothing);

        JPanel sqlPanel = new JPanel(new BorderLayout());
        sqlPanel.setBorder(new JideTitledBorder(new PartialEtchedBorder(1, 1), "SQL / Browse"));
        sqlPanel.add(selectPanel, BorderLayout.NORTH);
        sqlPanel.add(joinPanel, BorderLayout.CENTER);


        // vertical box layout
        setLayout(new JideBoxLayout(this, JideBoxLayout.Y_AXIS, 0));
        add(relationPanel);
        add(sqlPanel);
        add(okPanel);

    }


    /**
     * Shows the popup in the event source's coordinates, with its left edge 5 pixels left of the
     * mouse and its bottom edge 5 pixels below it. It uses the preferred height because the popup
     * has not been laid out yet. For a 200-pixel-tall popup and a click at (100, 300), it opens at
     * (95, 105) and ends at y 305. The event source must be a Component or the cast fails.
     */
    public void showAtMouse(MouseEvent e) {
        show((Component) e.getSource(), e.getX() - 5, e.getY() - (int) getPreferredSize().getHeight() + 5);
    }

}
