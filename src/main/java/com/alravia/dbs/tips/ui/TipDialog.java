/*
 * Opens a modal dialog around a TipPanel, but only if the tip is marked as shown or the caller
 * forces it. A Close button is added next to the panel's Previous and Next buttons; it advances
 * the tip and disposes the dialog.
 */
package com.alravia.dbs.tips.ui;

import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.tips.tips.Tip;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class TipDialog {

    public TipDialog(final JFrame owner, final Tip tip) {
        this(owner, tip, false);
    }

    public TipDialog(final JFrame owner, final Tip tip, boolean isAlwaysShown) {
        // The panel is built before the visibility check, so the TipPanel constructor, which can
        // reset progress, runs even when no dialog appears.
        final TipPanel panel = new TipPanel(tip, null, isAlwaysShown);

        if (tip.isShown() || isAlwaysShown) {
            Logger.logInfo("Show Tips dialog '"+tip.getTitle()+"'" );
            final JDialog dialog = new JDialog(owner, tip.getDialogTitle(), true);
            final JButton closeButton = new JButton(new AbstractAction("Close") {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    // The tip is advanced on close, so the next time the dialog opens it starts
                    // one tip further on.
                    tip.nextTip();
                    dialog.dispose();
                }
            });
            // The panel's public button row gains a third button, after Previous and Next.
            panel.buttonPanel.add(closeButton);


            final JPanel dialogPanel = new JPanel(new BorderLayout());
            dialogPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            dialogPanel.add(panel, BorderLayout.CENTER);

            dialog.getContentPane().add(dialogPanel, BorderLayout.CENTER);
            dialog.pack();
            // A null reference centres the dialog on the screen instead of over the owner.
            dialog.setLocationRelativeTo(null);
            // A modal setVisible blocks until the dialog closes, so it is deferred to a later
            // event so that the constructor can return first.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    dialog.setVisible(true);
                }
            });
            }
        }

}
