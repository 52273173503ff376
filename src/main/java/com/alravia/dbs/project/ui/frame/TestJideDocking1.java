/*
 * Standalone variant of the docking demo that saves and loads its arrangement under a named layout
 * key and keeps adding empty layout frames once a second while the window is open. The factory
 * never hands back a frame itself; for the first three saved keys it adds a fresh frame named
 * after the key, and it rejects the rest.
 */
package com.alravia.dbs.project.ui.frame;

import com.jidesoft.action.DefaultDockableBarDockableHolder;
import com.jidesoft.docking.DockContext;
import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockableFrameFactory;
import com.jidesoft.docking.DockingManager;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class TestJideDocking1 extends DefaultDockableBarDockableHolder {

    private static final String LAYOUT_KEY = "LayoutKey";

    /**
     * Counts factory calls; never reset.
     */
    int restoreCount = 0;

    public TestJideDocking1() {
        super("Test ProjectFrame");

        DockingManager dockingManager = getDockingManager();
        dockingManager.setProfileKey("DockingManagerKey");
        dockingManager.setShowDividerGripper(true);
        dockingManager.setShowInitial(false);
        dockingManager.setFloatable(false);
        dockingManager.setEasyTabDock(true);
        dockingManager.setDoubleClickAction(DockingManager.DOUBLE_CLICK_TO_MAXIMIZE);
        dockingManager.setInitSplitPriority(DockingManager.SPLIT_EAST_WEST_SOUTH_NORTH);

        dockingManager.setDockableFrameFactory(new DockableFrameFactory() {

            public DockableFrame create(String frameKey) {

                restoreCount++;
                if (restoreCount > 3) {
                    System.out.println("Reject " + frameKey);
                    return null;
                } else {
                    System.out.println("Restore " + frameKey);
                    // The frame is added directly through addLayoutFrame, and null is returned in
                    // both branches, so the docking manager never receives a frame from this
                    // factory.
                    addLayoutFrame(frameKey);
                }
                return null;
            }
        });
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Saved under the same key that loadLayoutDataFrom reads at start-up.
                getDockingManager().saveLayoutDataAs(LAYOUT_KEY);
                System.exit(0);
            }
        });

        addStructureFrame();

        getDockingManager().loadLayoutDataFrom(LAYOUT_KEY);

        // A Swing Timer fires on the event dispatch thread, so addLayoutFrame runs there; each
        // tick adds a frame named Layout_ plus the current millisecond clock, which keeps keys
        // distinct between ticks a second apart.
        Timer timer = new Timer(1000, new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                addLayoutFrame("Layout_" + System.currentTimeMillis());
            }
        });
        timer.setRepeats(true);
        timer.start();

        getDockingManager().showInitial();
    }

    private void addStructureFrame() {
        DockableFrame df = new DockableFrame("Structure");
        df.getContext().setInitMode(DockContext.STATE_FRAMEDOCKED);
        df.getContext().setInitSide(DockContext.DOCK_SIDE_WEST);
        JTextArea component = new JTextArea();
        component.setText("Structure");
        df.setContentPane(component);
        df.setInitIndex(1);
        df.setAvailableButtons(DockableFrame.BUTTON_AUTOHIDE | DockableFrame.BUTTON_FLOATING);
        df.setPreferredSize(new Dimension(150, 100));
        getDockingManager().addFrame(df);
    }

    final void addLayoutFrame(String layoutName) {
        // The layout name is used as the frame key, so a key passed from the factory becomes the
        // restored frame's key.
        DockableFrame df = new DockableFrame(layoutName);
        df.getContext().setInitMode(DockContext.STATE_FRAMEDOCKED);
        df.getContext().setInitSide(DockContext.DOCK_SIDE_CENTER);
        df.setPreferredSize(new Dimension(600, 600));
        df.setContentPane(new JPanel());
        // Closing removes the frame instead of hiding it.
        df.setDefaultCloseAction(DockableFrame.CLOSE_ACTION_TO_REMOVE);
        df.setShowTitleBar(false);
        getDockingManager().addFrame(df);
    }

    public static void main(final String[] s) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                new TestJideDocking1();
            }
        });
    }
}
