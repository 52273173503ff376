package com.alravia.dbs.deadlock;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.text.DefaultCaret;

/**
 * Read-only text pane of the log dialog. Long lines are not wrapped, so stack traces keep their
 * shape; the view follows the records as they are appended; Escape closes the dialog.
 */
public class LogTextPane extends JTextPane {

    public LogTextPane(final LogDialog dialog) {
        setEditable(false);
        ((DefaultCaret) getCaret()).setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "closeLog");
        getActionMap().put("closeLog", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        });
    }

    /**
     * Fills the viewport width only when the text is narrower, so wider lines scroll
     * horizontally.
     */
    @Override
    public boolean getScrollableTracksViewportWidth() {
        return getParent() == null || getUI().getPreferredSize(this).width <= getParent().getSize().width;
    }
}
