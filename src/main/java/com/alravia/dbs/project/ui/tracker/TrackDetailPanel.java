package com.alravia.dbs.project.ui.tracker;

import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.PartialLineBorder;
import com.alravia.dbs.diagram.util.common.MouseUtils;
import com.alravia.dbs.diagram.util.swing.PaddedTableLayout;
import com.alravia.dbs.diagram.util.swing.SwingUtils;
import com.alravia.dbs.rdbms.connect.config.DbConnection;

import java.awt.Color;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;

class TrackDetailPanel extends JPanel {

    /**
     * Package-visible so StopAllAction can read which entry to stop; null until setEntry is first
     * called.
     */
    DbConnection entry;
    final JTextArea messageArea = new JTextArea();
    private final JTextArea resultArea = new JTextArea();
    /**
     * The actions receive this panel before tracker is assigned, but they read its fields only
     * when triggered, after the constructor has finished.
     */
    private final JButton stopButton = new JButton(new StopAllAction(this, "Stop"));
    private final JideButton closeButton = new JideButton(new CollapseAllAction(this, "", SwingUtils.loadIcon("close_white.png")));

    public TrackDetailPanel(final SqlTrackTool tracker) {
        super(new PaddedTableLayout(2, 2,
                new double[][]{
                        {
                                -1D, -2D, -2D
                        }, {
                        -2D, -2D, -2D, -2D
                }
                }
        ));
        setBackground(Color.WHITE);

        this.tracker = tracker;
        messageArea.setOpaque(false);
        messageArea.setTabSize(2);
        messageArea.setLineWrap(true);
        messageArea.setWrapStyleWord(true);
        resultArea.setLineWrap(true);
        messageArea.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent mouseEvent) {
                if (MouseUtils.isRightButton(mouseEvent)) {
                    final JPopupMenu menu = new JPopupMenu();
                    menu.add(new JMenuItem(new AbstractAction("Copy to clipboard") {
                        public void actionPerformed(ActionEvent actionEvent) {
                            // With nothing selected, the whole message is selected so the copy
                            // takes all of it.
                            if (messageArea.getSelectedText() == null) {
                                messageArea.selectAll();
                            }
                            StringSelection stringSelection = new StringSelection(messageArea.getSelectedText());
                            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                            // The StringSelection serves as both the clipboard content and its
                            // owner.
                            clipboard.setContents(stringSelection, stringSelection);
                        }
                    }));
                    menu.show((Component) mouseEvent.getSource(), mouseEvent.getX(), mouseEvent.getY());
                }
            }
        });
        add(closeButton, "2,0,r,t");
        add(messageArea, "0,0,1,0,f,c");
        add(resultArea, "0,1,1,1,f,c");
        add(stopButton, "0,3,l,c");
        // An outer empty margin, a gray line border and an inner empty margin surround the
        // content.
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2), BorderFactory.createCompoundBorder(new PartialLineBorder(Color.GRAY, 1, true, 3), BorderFactory.createEmptyBorder(2, 2, 2, 2))));
    }

    final void setEntry(DbConnection entry) {
        this.entry = entry;
        refresh();
    }

    public void refresh() {
        // Disabled first so that only an entry that is still running ends up with an enabled stop
        // button.
        stopButton.setEnabled(false);
        // With no entry, the text areas keep whatever they last showed.
        if (entry != null) {
            messageArea.setText(entry.message);
            // Failure is tested before completion, so a failed entry shows its error text rather
            // than Done.
            if (entry.isFailed()) {
                resultArea.setText(entry.getErrorMessage());
            } else if (entry.isDone()) {
                resultArea.setText("Done");
            } else {
                resultArea.setText("Running");
                stopButton.setEnabled(true);
            }
        }
        repaint();
    }

    final SqlTrackTool tracker;
}
