/*
 * Panel that browses the entries of a Tip: a heading with a counter at the top, the current entry
 * in a scroll pane, and a bottom row with a "show" checkbox and Previous and Next buttons. Next
 * and Previous change the tip's index and then call refresh, which re-reads the index, content and
 * counter from the tip. The panel hides itself unless the tip is marked shown or the caller forces
 * it.
 */
package com.alravia.dbs.tips.ui;

import com.alravia.dbs.diagram.util.swing.SwingUtils;
import com.alravia.dbs.tips.tips.Tip;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class TipPanel extends JPanel {
    /**
     * Package-private so that NextAction and PreviousAction can step it.
     */
    final Tip tip;
    private final BalloonPanel contentView;
    private final JLabel textLabel = new JLabel();
    final JCheckBox showCheckBox;
    /**
     * Public so that TipDialog can append its Close button after Previous and Next.
     */
    public final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 4));
    /**
     * Passing this from a field initializer is allowed here because the actions use the panel only
     * when a button is clicked.
     */
    private final JButton previousButton = new JButton(new PreviousAction(this,"Previous"));
    private final JButton nextButton = new JButton(new NextAction(this, "Next"));

    public TipPanel(final Tip tip, final String title, boolean isAlwaysShown) {
        super(new BorderLayout(5,5));
        this.tip = tip;
        contentView = new BalloonPanel();
        // Welcome tips and forced displays always start from the beginning instead of the saved
        // position.
        if (tip.isWelcome() || isAlwaysShown) {
            tip.resetProgress();
        }

        final JPanel headerPanel = new JPanel(new BorderLayout());
        showCheckBox = new JCheckBox(new AbstractAction("Show " + tip.getResourceName() + " dialog") {
            public void actionPerformed(final ActionEvent e) {
                // Each click writes the checkbox state back to the tip, which TipDialog checks
                // before opening.
                tip.setShown( showCheckBox.isSelected() );
            }
        });
        showCheckBox.setSelected(tip.isShown());
        headerPanel.add(showCheckBox, BorderLayout.WEST);
        previousButton.setMnemonic('P');
        nextButton.setMnemonic('N');

        JLabel headingLabel = new JLabel( SwingUtils.loadIcon("bulb.png"));
        headingLabel.setText("<html><font style='font-family:Tahoma;font-size:14px;'>&nbsp;" + tip.getHeading() + "</font></html>");
        final JPanel headingPanel = new JPanel(new BorderLayout());
        headingPanel.add(headingLabel, BorderLayout.WEST);
        headingPanel.add(textLabel, BorderLayout.EAST);
        buttonPanel.add(previousButton);
        buttonPanel.add(nextButton);
        headerPanel.add(buttonPanel, BorderLayout.EAST);
        add(headingPanel, BorderLayout.NORTH);
        final JScrollPane scrollPane = new JScrollPane(contentView);
        scrollPane.setPreferredSize(new Dimension(650, 450));
        add(scrollPane, BorderLayout.CENTER);
        add(headerPanel, BorderLayout.SOUTH);
        // With no title the panel gets only padding; otherwise a titled border wraps that same
        // padding.
        setBorder(title == null?
                BorderFactory.createEmptyBorder(10,10,5,10):
                BorderFactory.createCompoundBorder(
                        BorderFactory.createTitledBorder(title),
                        BorderFactory.createEmptyBorder(10, 10, 5, 10)));
        // Loads the first content and sets the initial button states before the panel is shown.
        refresh();
        setVisible(isAlwaysShown || tip.isShown());
    }

    /**
     * A group tip keeps both buttons enabled at every index. For other tips with 3 entries, index
     * 0 disables Previous because 0 > 0 is false, and index 2 disables Next because 2 < 2 is
     * false.
     */
    final void refresh() {
        final int index = tip.getStoredIndex();
        previousButton.setEnabled(tip.isGroup() || index > 0);
        nextButton.setEnabled(tip.isGroup() || index < tip.getTipCount() - 1);
        contentView.setContent(tip.getCurrentTip());
        textLabel.setText(tip.getCounterText());
    }

}
