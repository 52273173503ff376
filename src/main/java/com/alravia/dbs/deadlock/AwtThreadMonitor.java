/*
 * Logs two Swing threading problems through Logger. checkAwtThread logs the caller's stack when it
 * runs off the event dispatch thread, once per distinct stack. startMonitor watches the thread
 * that first calls it and logs that thread's stack when it stays busy for too long. Both record
 * traces in reportedTraces.
 */
package com.alravia.dbs.deadlock;

import java.util.ArrayList;

import javax.swing.SwingUtilities;

public class AwtThreadMonitor{
    /**
     * Set by the first startMonitor call to the calling thread; later calls find it non-null and
     * start nothing.
     */
    static Thread awtThread;
    static int stallCount = 0;
    static ArrayList reportedTraces = new ArrayList();

    public static void checkAwtThread(){
        if ( ! SwingUtilities.isEventDispatchThread() ){
            String output = StackTraces.formatThread( Thread.currentThread() );
            synchronized (reportedTraces) {
                if ( !reportedTraces.contains( output ) ){
                    reportedTraces.add( output );
                    Logger.logError("THIS SHOULD BE EXECUTED IN AWT THREAD\n" + output);
                }
            }
        }
    }

    public static void startMonitor(){
        if ( awtThread == null ) {
            awtThread = Thread.currentThread();
            final Thread monitorThread = new Thread(){
                public void run(){
                    Thread.currentThread().setName("DbsMonitor");
                    // Sampling stops once the watched thread dies; an interrupt during the wait is
                    // swallowed and sampling goes on.
                    while (awtThread.isAlive()) {
                        synchronized (this) {
                            try {
                                switch( awtThread.getState() ){
                                    case WAITING:
                                    case TIMED_WAITING: stallCount = 0; break;
                                    // RUNNABLE and BLOCKED samples both count toward a stall; a
                                    // WAITING or TIMED_WAITING sample resets the count.
                                    default:stallCount++;
                                }
                                // With a 100 ms wait per sample, 31 non-waiting samples in a row,
                                // about 3.1 s, trigger a report, and counting then starts again
                                // from zero.
                                if (stallCount > 30) {
                                    final String output = StackTraces.formatThread( awtThread );
                                    synchronized (reportedTraces) {
                                        if (! reportedTraces.contains( output ) ){
                                            reportedTraces.add( output );
                                        }
                                    }
                                    Logger.logError("AWT TOO LONG EXECUTION\n" + output);
                                    stallCount = 0;
                                }
                                wait(100);
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                }
            };
            monitorThread.start();
        }
    }
}
