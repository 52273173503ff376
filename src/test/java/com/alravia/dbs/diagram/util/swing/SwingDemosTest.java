package com.alravia.dbs.diagram.util.swing;

import static com.alravia.dbs.project.ui.frame.DesktopDriver.edt;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.window;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alravia.dbs.project.ui.frame.DesktopDriver;

import java.awt.Window;

import org.junit.jupiter.api.Test;

class SwingDemosTest {

    /**
     * The find and replace demo runs in a program of its own: its dialog is shared with the
     * editors of this one.
     */
    @Test
    void theDemosOpenTheirWindows() throws Exception {
        CompositePaintingDemo.main(new String[0]);
        Window painting = window("Composite painting");
        edt(painting::dispose);
        String printed = DesktopDriver.openedInOwnProgram(FindReplace.class, "Find and Replace");
        assertTrue(printed.contains("opened 'Find and Replace'"), printed);
    }
}
