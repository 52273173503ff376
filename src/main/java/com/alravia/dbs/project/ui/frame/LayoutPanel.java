/*
 * Panel with its own JIDE docking manager, rooted at the given docking window, that shows its
 * layout name in a text pane and holds one centered, title-less dockable frame. The manager is
 * built and configured in the constructor before the frame is added to it. getDockingManager
 * exposes that manager to DockableHolder callers.
 */
package com.alravia.dbs.project.ui.frame;

import com.jidesoft.docking.DefaultDockingManager;
import com.jidesoft.docking.DockContext;
import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockableHolder;
import com.jidesoft.docking.DockingManager;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTextPane;

class LayoutPanel extends JPanel implements DockableHolder {

    public final DockingManager dockingManager;

    /**
     * The suffix is the current millisecond count modulo 100000, so it ranges from 0 to 99999; a
     * clock ending in ...4212345 gives "Layout_12345".
     */
    public final String layoutName = "Layout_" + System.currentTimeMillis() % 100000;
    final TestJideDocking docking;

    public LayoutPanel(TestJideDocking docking) {
        super(new BorderLayout());
        this.docking = docking;
        JTextPane tf = new JTextPane();
        tf.setText(layoutName);
        add(tf, BorderLayout.CENTER);

        dockingManager = new DefaultDockingManager(docking, this);
        // The profile key is set before loadLayoutData so that any saved layout is read under that
        // key.
        getDockingManager().setProfileKey("LayoutPane");
        getDockingManager().loadLayoutData();
        getDockingManager().setShowTitleBar(false);
        getDockingManager().setShowDividerGripper(true);
        getDockingManager().setEasyTabDock(true);
        getDockingManager().setFloatable(false);
        getDockingManager().setDoubleClickAction(DockingManager.DOUBLE_CLICK_TO_MAXIMIZE);

        DockableFrame f1 = new DockableFrame("Diagram_") {
            @Override
            public boolean shouldVetoHiding() {
                return false;
            }

            @Override
            public boolean shouldVetoRemoving() {
                // Neither hiding nor removing this frame is ever vetoed.
                return false;
            }
        };
        f1.getContext().setInitMode(DockContext.STATE_FRAMEDOCKED);
        f1.getContext().setInitSide(DockContext.DOCK_SIDE_CENTER);
        f1.add(new JPanel());
        getDockingManager().addFrame(f1);
        f1.setShowTitleBar(false);
        f1.setVisible(true);
    }


    public DockingManager getDockingManager() {
        return dockingManager;
    }


}
