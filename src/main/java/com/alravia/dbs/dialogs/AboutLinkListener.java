package com.alravia.dbs.dialogs;

import com.alravia.dbs.deadlock.Logger;

import java.awt.Desktop;

import javax.swing.JOptionPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Opens the links of the About text in the browser; a failure is shown over the dialog.
 */
class AboutLinkListener implements HyperlinkListener {

    final AboutDialog dialog;

    AboutLinkListener(AboutDialog dialog) {
        this.dialog = dialog;
    }

    public void hyperlinkUpdate(HyperlinkEvent e) {
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            try {
                Desktop.getDesktop().browse(e.getURL().toURI());
            } catch (Exception ex) {
                Logger.logErrorThrowable(ex);
                JOptionPane.showMessageDialog(dialog, ex, "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
