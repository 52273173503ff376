/*
 * Starts Rate through its main on the event thread, then finds its frame among the showing JFrames
 * by a button labelled "Rechnen". The table must start empty and hold 144 rows after that button
 * is clicked. The frame is disposed in finally, so a failed check does not leave it open.
 */
package com.alravia.dbs.diagram.util.test;

import static com.alravia.dbs.project.ui.frame.DesktopDriver.click;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.edt;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.find;
import static com.alravia.dbs.project.ui.frame.DesktopDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Frame;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

class RateTest {

    @Test
    void itsFrameOpensEmptyAndComputesTheMonthsOfTheLoan() throws Exception {
        edt(() -> Rate.main(new String[0]));
        JFrame frame = edt(() -> {
            for (Frame f : Frame.getFrames()) {
                // Frames that are not JFrames or not showing yield an empty list, so only visible
                // JFrames are searched for the button.
                for (JButton button : f instanceof JFrame && f.isShowing() ? find((JFrame) f, JButton.class) : List.<JButton>of()) {
                    if ("Rechnen".equals(button.getText())) {
                        return (JFrame) f;
                    }
                }
            }
            throw new AssertionError("no Rate frame");
        });
        try {
            JTable table = edt(() -> find(frame, JTable.class).get(0));
            assertEquals(0, (int) edt(table::getRowCount));
            click(frame, "Rechnen");
            // Twelve blocks of twelve rows; getRowCount is polled until all 144 are present.
            waitFor(() -> table.getRowCount() == 12 * 12, "the months");
            edt(() -> {
                assertEquals("1-1", table.getValueAt(0, 0));
                // Row 13 is 12 + 1, the second row of the second block of twelve, labelled "2-2"
                // as row 0 is "1-1".
                assertEquals("2-2", table.getValueAt(13, 0));
            });
        } finally {
            edt(frame::dispose);
        }
    }
}
