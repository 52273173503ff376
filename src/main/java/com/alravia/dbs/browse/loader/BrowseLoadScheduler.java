/*
 * Runs background table loads one at a time over a single shared connection. load() records the
 * request time, opens the connection if it is missing or closed, and queues a request. A repeating
 * timer checks every 100 ms: it drops a finished LoadTask and, while no task is running, starts a
 * LoadTask for the oldest queued request. Once the queue has stayed empty for over 5 seconds, it
 * releases the connection. dispose() stops the timer and releases the connection.
 */
package com.alravia.dbs.browse.loader;

import com.alravia.dbs.browse.ui.BrowseEditor;
import com.alravia.dbs.diagram.util.swing.UniqueCopyOnWriteList;
import com.alravia.dbs.rdbms.connect.config.ConnectionSession;

import java.util.List;

import javax.swing.Timer;

public class BrowseLoadScheduler {

    private final BrowseEditor editor;
    private final Timer timer;

    public BrowseLoadScheduler(BrowseEditor editor) {
        this.editor = editor;
        // Swing timers fire on the event dispatch thread.
        timer = new javax.swing.Timer(100, new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {

                // A finished task is dropped first so that the same tick can start the next
                // request.
                if (currentTask != null && currentTask.isDone()) {
                    currentTask = null;
                }
                if (currentTask == null && loaderConnection != null) {
                    if (queue.isEmpty()) {
                        // Idle for more than 5 seconds.
                        if (System.currentTimeMillis() - lastRequestTime > 5000) {
                            loaderConnection.release();
                        }
                    } else {
                        LoadRequest r = (LoadRequest) queue.get(0);
                        queue.remove(r);
                        currentTask = new LoadTask(editor.getWorkspace(), r.model, r.refresh, loaderConnection);
                    }
                }
            }
        });
        timer.setRepeats(true);
        timer.start();
    }

    /**
     * Field initializers run before the constructor body, so the timer listener never sees a null
     * queue.
     */
    protected final List queue = new UniqueCopyOnWriteList();
    long lastRequestTime;
    LoadTask currentTask;
    ConnectionSession loaderConnection;

    public void load(BrowseTableModel model, boolean refresh) {
        lastRequestTime = System.currentTimeMillis();
        if (loaderConnection == null || loaderConnection.isClosed()) {
            loaderConnection = editor.connect("Browse Loader Task");
        }
        if (loaderConnection != null) {
            enqueue(model, refresh);
        }
    }

    private void enqueue(BrowseTableModel model, boolean refresh) {
        // A new request for a related store makes the running load stale, so that load is
        // cancelled before queuing.
        if ((currentTask != null) && !currentTask.isDone() && currentTask.model.store.isRelatedTo(model.store)) {
            currentTask.cancel(true);
        }
        for (Object o : queue) {
            LoadRequest r = (LoadRequest) o;
            if (r.model == model) {
                // Merging keeps a refresh: a pending refresh=true request replaced by a
                // refresh=false one is queued as true.
                refresh |= r.refresh;
                queue.remove(r);
            }
        }
        queue.add(new LoadRequest(this, model, refresh));
    }

    public void dispose() {
        if (timer != null) {
            timer.stop();
        }
        if (loaderConnection != null) {
            loaderConnection.release();
        }
    }
}
