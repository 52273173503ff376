package com.alravia.dbs.dialogs;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alravia.dbs.project.ui.frame.DesktopDriver;

import org.junit.jupiter.api.Test;

class ShadowTestPanelTest {

    /**
     * An application of its own, so it runs in a program of its own.
     */
    @Test
    void itsMainOpensItsFrame() throws Exception {
        String printed = DesktopDriver.openedInOwnProgram(ShadowTestPanel.class, "BasicSingleFrameApp");
        assertTrue(printed.contains("opened 'BasicSingleFrameApp'"), printed);
    }
}
