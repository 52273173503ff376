package com.alravia.dbs.dialogs;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import org.jdesktop.application.FrameView;

/**
 * The main view of the shadow test application: one ShadowPanel.
 */
class ShadowTestView extends FrameView {

    ShadowTestView(ShadowTestPanel application) {
        super(application);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new ShadowPanel(application), BorderLayout.CENTER);
        setComponent(panel);
    }
}
