/*
 * The setters complete the task once under a lock, then drain the listener queue outside it;
 * listeners queued later run only when flushListeners is called on a completed task.
 */
package unnamed;

import java.util.ArrayDeque;

/**
 * A task's outcome: a result, an exception or a cancel, set once; its listeners hear of it once
 * it is complete.
 */
public class ResultHandler {
    public final ListenerQueue listeners = new ListenerQueue();
    private final Object lock = new Object();
    public boolean complete;
    public boolean canceled;
    public Object result;
    public Exception exception;

    public interface Listener {
        void onComplete(ResultHandler task);
    }

    public void setResult(Object result) {
        synchronized (lock) {
            // A second setResult, setException or setCanceled throws IllegalStateException, so the
            // first outcome is never overwritten.
            checkNotComplete();
            this.result = result;
            complete = true;
        }
        // Listeners run after the lock is released, so a listener can call back into this task
        // without blocking on it.
        listeners.flush(this);
    }

    public void setException(Exception exception) {
        synchronized (lock) {
            checkNotComplete();
            this.exception = exception;
            complete = true;
        }
        listeners.flush(this);
    }

    /** Cancels the task. */
    public void setCanceled() {
        synchronized (lock) {
            checkNotComplete();
            canceled = true;
            complete = true;
        }
        listeners.flush(this);
    }

    public void flushListeners() {
        synchronized (lock) {
            // An incomplete task keeps its listeners queued.
            if (!complete) {
                return;
            }
        }
        listeners.flush(this);
    }

    private void checkNotComplete() {
        if (complete) {
            throw new IllegalStateException("Task is already complete");
        }
    }

    public static final class ListenerQueue {
        private final ArrayDeque<Listener> queue = new ArrayDeque<>();

        public synchronized void enqueue(Listener listener) {
            queue.add(listener);
        }

        /**
         * Each listener is polled off under the queue's lock and run outside it, so it runs at
         * most once even if two threads flush together.
         */
        void flush(ResultHandler task) {
            while (true) {
                Listener listener;
                synchronized (this) {
                    listener = queue.poll();
                }
                if (listener == null) {
                    return;
                }
                listener.onComplete(task);
            }
        }
    }
}
