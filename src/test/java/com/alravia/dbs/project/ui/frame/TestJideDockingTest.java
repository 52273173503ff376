/*
 * Opens the first docking test frame in this JVM and checks on the event thread that its Structure
 * frame shows and that its docking manager holds two frames. It then starts the second test frame
 * through the driver's separate-program launcher and checks the text that program printed.
 */
package com.alravia.dbs.project.ui.frame;

import static com.alravia.dbs.project.ui.frame.DesktopDriver.edt;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;

import org.junit.jupiter.api.Test;

class TestJideDockingTest {

    /**
     * The second test frame adds a layout frame every second for good, so it runs in a program of
     * its own.
     */
    @Test
    void theDockingTestFramesOpen() throws Exception {
        TestJideDocking.main(new String[0]);
        TestJideDocking docking = (TestJideDocking) window("Test ProjectFrame");
        try {
            edt(() -> {
                assertTrue(docking.getDockingManager().getFrame("Structure").isShowing());
                assertEquals(2, docking.getDockingManager().getAllFrames().size());
            });
        } finally {
            // This is in finally so that a failing check still disposes the frame.
            edt(docking::dispose);
        }
        String printed = DesktopDriver.openedInOwnProgram(TestJideDocking1.class, "Test ProjectFrame");
        assertTrue(printed.contains("opened 'Test ProjectFrame'"), printed);
    }
}
