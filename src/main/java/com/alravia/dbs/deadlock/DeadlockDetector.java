/*
 * Polls the JVM for threads deadlocked on object monitors, first after 10 ms and then every period
 * milliseconds (4000 by default). Each new set of deadlocked thread ids is mapped to live Thread
 * objects. Their names and stack traces are logged as one message, and a bug report is sent. The
 * last reported set is kept, so an unchanged deadlock is reported once.
 */
package com.alravia.dbs.deadlock;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class DeadlockDetector {

    /**
     * A daemon timer, so it does not keep the JVM running.
     */
    private final Timer timer = new Timer("ThreadDeadlockDetector", true);
    private final ThreadMXBean threadBean = ManagementFactory.getThreadMXBean();
    private static final int DEFAULT_PERIOD = 4000;
    private long[] lastReportedIds;

    public DeadlockDetector() {
        this(DEFAULT_PERIOD);
    }

    public DeadlockDetector(int period) {
        this.timer.schedule(new TimerTask() {

            @Override
            public void run() {
                checkDeadlock();
            }
        }, 10, period);
    }

    final void checkDeadlock() {
        long[] ids = findDeadlockedThreadIds();
        if (ids != null) {
            // The bean returns null when no thread is deadlocked. Sorting makes the comparison
            // with the last report independent of the order the ids come in.
            Arrays.sort(ids);
        }
        if (ids != null && ids.length > 0 && !Arrays.equals(ids, lastReportedIds)) {
            Thread[] threads = new Thread[ids.length];
            for (int i = 0; i < threads.length; i++) {
                threads[i] = findThread(threadBean.getThreadInfo(ids[i]));
            }
            reportDeadlock(threads);
            lastReportedIds = ids;
        }
    }

    private long[] findDeadlockedThreadIds() {
        return threadBean.findMonitorDeadlockedThreads();
    }

    /**
     * Throws when no live thread has the reported id.
     */
    private Thread findThread(ThreadInfo info) {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getId() == info.getThreadId()) {
                return thread;
            }
        }
        throw new IllegalStateException("Deadlocked Thread not found");
    }

    private void reportDeadlock(Thread[] threads) {
        StringBuilder buffer = new StringBuilder("THREAD DEADLOCK DETECTED ");
        for (Thread thread : threads) {
            buffer.append(thread);
            for (StackTraceElement element : thread.getStackTrace()) {
                buffer.append("\t").append(element);
            }
        }
        com.alravia.dbs.deadlock.Logger.logError(buffer.toString());
        com.alravia.dbs.dialogs.support.BugReport.sendReport("Thread deadlock detected");
    }
}
