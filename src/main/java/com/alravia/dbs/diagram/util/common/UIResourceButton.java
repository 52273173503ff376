/*
 * JIDE button marked as a UIResource, so Swing look-and-feel code treats it as installed by the UI
 * rather than by the application.
 */
package com.alravia.dbs.diagram.util.common;

import com.jidesoft.swing.JideButton;

import javax.swing.Action;
import javax.swing.plaf.UIResource;

public class UIResourceButton extends JideButton implements UIResource {
    public UIResourceButton() {
    }

    public UIResourceButton(Action a) {
        super(a);
    }
}
