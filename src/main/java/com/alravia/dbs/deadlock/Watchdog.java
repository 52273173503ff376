/*
 * Provides three debugging helpers: a forced garbage collection, a check that logs and prints the
 * stack when the caller is off the event dispatch thread, and a single long-operation watch.
 * startWatch arms a 10 s deadline and stopWatch disarms it by zeroing it. The class's Timer runs
 * WatchdogAction every 2 s on the event dispatch thread and checks that deadline. Only one watch
 * exists at a time; a new startWatch replaces the label and restarts the clock.
 */
package com.alravia.dbs.deadlock;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class Watchdog {
    private static final int WARN_MILLIS = 10000;
    static String label;
    static long startMillis;
    static long deadlineMillis;

    public static void collectGarbage() {
        Runtime runtime = Runtime.getRuntime();
        runtime.gc();
        try {
            Thread.sleep( 100 );
        } catch ( InterruptedException e ) {
            Logger.ping();
        }
        // The sleeps give the collector time between passes so objects freed by finalization can
        // be reclaimed by the second gc.
        runtime.runFinalization();
        try {
            Thread.sleep( 100 );
        } catch ( InterruptedException e ) {
            Logger.ping();
        }
        runtime.gc();
    }

    public static void checkAwtThreadPrint(){
        if ( ! SwingUtilities.isEventDispatchThread() ){
            String output = StackTraces.formatThread( Thread.currentThread() );
            Logger.logError("THIS SHOULD BE EXECUTED IN AWT THREAD\n" + output);
            System.out.println("THIS SHOULD BE EXECUTED IN AWT THREAD\n" + output);
        }
    }

    private static final Timer watchdogTimer = new Timer( 2000, new WatchdogAction() );

    static {
        // This runs after the timer field's initializer because it comes later in the class, so
        // the timer exists when started.
        watchdogTimer.start();
    }

    /**
     * Starts a long lasting operation watch dog, that would emit a log warning when the operation takes more time than WARN_MILLIS
     */
    public static void startWatch( String label ) {
        Watchdog.label = label;
        startMillis = System.currentTimeMillis();
        deadlineMillis = startMillis + WARN_MILLIS;
    }

    public static void stopWatch(){
        // Zero means disarmed; WatchdogAction only checks a positive deadline.
        deadlineMillis = 0;
    }
}
