package com.alravia.dbs.tips.ui;

import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.tips.tips.Tip;

import java.awt.Desktop;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Read-only HTML view of one tip text. The {b:}, {i:}, {k:}, {icon:} and {img:} markers of the tip
 * are expanded; links open in the browser.
 */
public class BalloonPanel extends JEditorPane {

    public BalloonPanel() {
        super("text/html", "");
        setEditable(false);
        addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent e) {
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null) {
                    try {
                        Desktop.getDesktop().browse(e.getURL().toURI());
                    } catch (Exception ex) {
                        Logger.logErrorThrowable(ex);
                    }
                }
            }
        });
    }

    public void setContent(String tip) {
        setText(Tip.formatHtmlNoBulb(tip));
        setCaretPosition(0);
    }
}
