package com.jidesoft.status;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Stand-in for JIDE's commercial ProgressStatusBarItem (not on any registry): a status bar item
 * with a status text, a progress bar from 0 to 100 (which may show its own text) and a progress
 * icon shown while the progress is indeterminate.
 */
public class ProgressStatusBarItem extends JPanel {

    private final JLabel statusLabel = new JLabel();
    private final JProgressBar progressBar = new JProgressBar(0, 100);
    private final JLabel iconLabel = new JLabel();

    public ProgressStatusBarItem() {
        super(new BorderLayout(4, 0));
        iconLabel.setVisible(false);
        progressBar.setBorder(BorderFactory.createEtchedBorder());
        add(iconLabel, BorderLayout.WEST);
        add(statusLabel, BorderLayout.CENTER);
        add(progressBar, BorderLayout.EAST);
    }

    public void setStatus(String status) {
        statusLabel.setText(status);
    }

    public void setProgress(int progress) {
        progressBar.setValue(progress);
    }

    public void setIndeterminate(boolean indeterminate) {
        progressBar.setIndeterminate(indeterminate);
        iconLabel.setVisible(indeterminate && iconLabel.getIcon() != null);
    }

    public void setProgressIcon(ImageIcon icon) {
        iconLabel.setIcon(icon);
    }

    /** The text on the progress bar; null shows none. */
    public void setProgressStatus(String text) {
        progressBar.setString(text);
        progressBar.setStringPainted(text != null);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        statusLabel.setEnabled(enabled);
        progressBar.setEnabled(enabled);
    }
}
