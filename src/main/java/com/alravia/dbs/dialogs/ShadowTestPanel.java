/*
 * Standalone Swing Application Framework program: main launches it, and startup titles the main
 * frame and shows a ShadowTestView built with this application. Several colours are kept as
 * package-level constants; paleYellowTranslucent has alpha 148 and paleYellowFaint alpha 124, out
 * of 255.
 */
package com.alravia.dbs.dialogs;

import java.awt.Color;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

public class ShadowTestPanel extends SingleFrameApplication {

    static final Color yellow = new Color(255, 229, 63);
    static final Color orange = new Color(255, 105, 0);
    static final Color paleYellowTranslucent = new Color(253, 239, 175, 148);
    static final Color gold = new Color(255, 209, 0);
    static final Color paleYellowFaint = new Color(253, 239, 175, 124);
    static final Color amber = new Color(255, 179, 0);

    protected void startup() {
        getMainFrame().setTitle("BasicSingleFrameApp");
        show(new ShadowTestView(this));
    }

    public static void main(String[] args) {
        Application.launch(ShadowTestPanel.class, args);
    }
}
