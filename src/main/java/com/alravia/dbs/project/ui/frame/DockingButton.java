/*
 * A JideButton whose text, icon and handler come from a Swing Action, tagged UIResource and tied
 * to a docking window.
 */
package com.alravia.dbs.project.ui.frame;

import com.jidesoft.swing.JideButton;

import javax.swing.Action;
import javax.swing.plaf.UIResource;

public class DockingButton extends JideButton implements UIResource {

    final TestJideDocking docking;

    public DockingButton(final TestJideDocking docking, final Action action) {
        super(action);
        this.docking = docking;
    }

}
