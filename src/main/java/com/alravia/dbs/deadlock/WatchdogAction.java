/*
 * Runs on each Watchdog timer tick and logs when the armed deadline has passed, then pushes the
 * deadline further out.
 */
package com.alravia.dbs.deadlock;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class WatchdogAction extends AbstractAction {
    public void actionPerformed( ActionEvent e ) {
        if ( Watchdog.deadlineMillis > 0 && System.currentTimeMillis() > Watchdog.deadlineMillis ) {
            final int seconds = (int) (( System.currentTimeMillis() - Watchdog.startMillis ) / 1000);
            Logger.logError("Monitor warning " + Watchdog.label + " waited " + seconds );
            // Example: a watch started at 0 with a deadline of 10000 is reported on a tick at
            // 10500 as 10 s, and the next deadline becomes 10500 + 2 × 10000 = 30500.
            Watchdog.deadlineMillis = System.currentTimeMillis() + 2 * ( Watchdog.deadlineMillis - Watchdog.startMillis); // next alert comes even later
        }
    }
}
