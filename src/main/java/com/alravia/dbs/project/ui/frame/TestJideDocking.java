/*
 * Standalone Swing demo of a JIDE docking frame with a fixed Structure panel on the west and
 * layout tabs in the centre, whose arrangement is saved on exit and restored on start. The
 * constructor configures the docking manager and installs a tab-pane hook that adds an Add button,
 * a factory that rebuilds saved layout frames and a close handler that saves and exits. It then
 * adds frames, loads the saved layout and finally shows everything. createLayoutFrame supplies the
 * frames for the Add button, the factory and the start-up fallback.
 */
package com.alravia.dbs.project.ui.frame;

import com.jidesoft.action.DefaultDockableBarDockableHolder;
import com.jidesoft.docking.DockContext;
import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockableFrameFactory;
import com.jidesoft.docking.DockingManager;
import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JideTabbedPane;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class TestJideDocking extends DefaultDockableBarDockableHolder {

    /**
     * Counts factory calls for the life of the frame; it is never reset.
     */
    int frameCount = 0;

    public TestJideDocking() {
        super("Test ProjectFrame");
        DockingManager dockingManager = getDockingManager();
        dockingManager.setProfileKey("DbsFrame");
        dockingManager.setShowDividerGripper(true);
        // Display is deferred so frames can be added and the layout loaded first; showInitial at
        // the end of the constructor shows the window.
        dockingManager.setShowInitial(false);
        dockingManager.setFloatable(false);
        dockingManager.setEasyTabDock(true);
        dockingManager.setDoubleClickAction(DockingManager.DOUBLE_CLICK_TO_MAXIMIZE);
        dockingManager.setInitSplitPriority(DockingManager.SPLIT_EAST_WEST_SOUTH_NORTH);

        dockingManager.setTabbedPaneCustomizer(new DockingManager.TabbedPaneCustomizer() {
            public void customize(JideTabbedPane inner) {
                inner.addPropertyChangeListener(new PropertyChangeListener() {
                    @Override
                    public void propertyChange(PropertyChangeEvent evt) {
                        // Fires on any property change of the tab pane, so the leading-component
                        // check keeps the Add button from being installed twice; only panes whose
                        // first tab is a DockableFrame holding a LayoutPanel get one.
                        if (inner.getTabCount() > 0) {
                            Component component = inner.getComponentAt(0);
                            if (component instanceof DockableFrame && ((DockableFrame)component).getContentPane() instanceof LayoutPanel && inner.getTabLeadingComponent() == null) {
                                JideButton addButton = new DockingButton(TestJideDocking.this, new AbstractAction("Add") {
                                    @Override
                                    public void actionPerformed(ActionEvent e) {
                                        // The frame must be added before showFrame, which finds it
                                        // by key.
                                        DockableFrame df = createLayoutFrame();
                                        getDockingManager().addFrame(df);
                                        getDockingManager().showFrame(df.getKey());
                                    }
                                });
                                addButton.setToolTipText("New Layout");
                                inner.setTabLeadingComponent(addButton);
                                inner.setHideOneTab(false);
                                inner.setShowCloseButton(true);
                                inner.setShowCloseButtonOnTab(true);
                                inner.setShowCloseButtonOnSelectedTab(true);
                                inner.setScrollSelectedTabOnWheel(true);
                            }
                        }
                    }
                });
            }
        });
        dockingManager.setDockableFrameFactory(new DockableFrameFactory() {
            public DockableFrame create(String frameKey) {
                frameCount++;
                // Only the first three restored keys are rebuilt as layout frames under their
                // saved keys; from the fourth call on null is returned and that frame is not
                // restored.
                if (frameCount > 3) {
                    System.out.println("Reject " + frameKey);
                    return null;
                } else {
                    System.out.println("Restore " + frameKey);
                    DockableFrame df = createLayoutFrame();
                    df.setKey(frameKey);
                    return df;
                }
            }
        });
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Saves the arrangement before exiting; loadLayoutData reads it on the next start.
                getLayoutPersistence().saveLayoutData();
                System.exit(0);
            }
        });
        DockableFrame df = new DockableFrame("Structure");
        df.getContext().setInitMode(DockContext.STATE_FRAMEDOCKED);
        df.getContext().setInitSide(DockContext.DOCK_SIDE_WEST);
        JTextArea component = new JTextArea();
        component.setText("Structure");
        df.setContentPane(component);
        df.setInitIndex(1);
        df.setAvailableButtons(DockableFrame.BUTTON_AUTOHIDE | DockableFrame.BUTTON_FLOATING);
        df.setPreferredSize(new Dimension(150, 100));
        // Added before the layout is loaded so the saved data can position it.
        dockingManager.addFrame(df);
        getLayoutPersistence().beginLoadLayoutData();
        getLayoutPersistence().loadLayoutData();
        // On a first run only Structure exists, a count of 1, so one layout frame is added; after
        // restoring two layout frames the count is 3 and none is added.
        if (getDockingManager().getAllFrames().size() < 3) {
            DockableFrame frame = createLayoutFrame();
            dockingManager.addFrame(frame);
        }
        for (String key : getDockingManager().getAllFrames()) {
            getDockingManager().showFrame(key);
        }
        getDockingManager().showInitial();
    }

    public static void main(final String[] s) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                new TestJideDocking();
            }
        });
    }

    final DockableFrame createLayoutFrame() {
        LayoutPanel testPanel = new LayoutPanel(this);
        DockableFrame df = new DockableFrame(testPanel.layoutName);
        df.getContext().setInitMode(DockContext.STATE_FRAMEDOCKED);
        df.getContext().setInitSide(DockContext.DOCK_SIDE_CENTER);
        df.setPreferredSize(new Dimension(600, 600));
        df.setContentPane(testPanel);
        // Closing removes the frame from the docking manager rather than hiding it.
        df.setDefaultCloseAction(DockableFrame.CLOSE_ACTION_TO_REMOVE);
        df.setShowTitleBar(false);
        return df;
    }
}
