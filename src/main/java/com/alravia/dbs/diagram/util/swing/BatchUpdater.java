package com.alravia.dbs.diagram.util.swing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Собирает объекты и обрабатывает их одним пакетом в потоке обработки событий Swing
 * */
abstract class BatchUpdater implements Runnable {
    /**
     * Null when no run is scheduled; a non-null list means a run is already pending on the event
     * thread.
     */
    private List pending = null;

    /** subclass must override this method to perform the update */
    protected abstract void process(List objs);

    /** called to process the updates */
    @Override
    public final void run() {
        process(drain());
    }

    /** add one or more objects to the processing queue */
    public final synchronized void enqueue(Object... obj) {
        boolean alreadyQueued = true;

        if (pending == null) {
            alreadyQueued = false;
            pending = new ArrayList();
        }
        Collections.addAll(pending, obj);
        if (!alreadyQueued)
            schedule();
    }

    /** schedule on the event-dispatching thread for processing */
    protected void schedule() {
        SwingUtilities.invokeLater(this);
    }

    /** removes all pending notifications and returns them */
    private synchronized List drain() {
        List ret = pending;
        pending = null;
        return ret;
    }
}
