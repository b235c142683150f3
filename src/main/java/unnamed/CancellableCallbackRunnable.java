/*
 * Runs the continuation against the dispatcher's task source on whichever thread executes it, and
 * reports every outcome through the dispatcher. An exception thrown by the continuation becomes
 * onFailure right away. Otherwise the kind chooses the path: either the returned value itself is
 * the success, or the value must be a ResultHandler, and a listener enqueued on it relays that
 * task's cancel, failure or success back to the dispatcher.
 */
package unnamed;

/**
 * Runs a continuation on its executor: kind 11 completes the result with what the continuation
 * returns, kind 12 with the outcome of the task it returns.
 */
public final class CancellableCallbackRunnable implements Runnable {
    public final int kind;
    public final CallbackDispatcher dispatcher;
    public final ResultHandler task;

    public CancellableCallbackRunnable(int kind, CallbackDispatcher dispatcher, ResultHandler task) {
        this.kind = kind;
        this.dispatcher = dispatcher;
        this.task = task;
    }

    @Override
    public void run() {
        Object value;
        try {
            value = dispatcher.taskSource.then(task);
        } catch (Exception e) {
            dispatcher.onFailure(e);
            return;
        }
        // Any kind other than 11 takes the chained-task path below, not only 12.
        if (kind == 11) {
            dispatcher.onSuccess(value);
            return;
        }
        // A null result has nothing to wait on, so it fails with a NullPointerException.
        if (value == null) {
            dispatcher.onFailure(new NullPointerException("Continuation returned null"));
            return;
        }
        ResultHandler next = (ResultHandler) value;
        next.listeners.enqueue(done -> {
            // Cancellation is checked before the exception, so a canceled task reports onCanceled
            // even if it also carries an exception.
            if (done.canceled) {
                dispatcher.onCanceled();
            } else if (done.exception != null) {
                dispatcher.onFailure(done.exception);
            } else {
                dispatcher.onSuccess(done.result);
            }
        });
        next.flushListeners();
    }
}
