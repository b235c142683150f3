/*
 * Moves completion handling off the completing thread. onComplete only posts a task, and the
 * executor decides when and where InFlightCalls.onComplete runs with the finished task.
 */
package unnamed;

import java.util.concurrent.Executor;

/**
 * Hands a completed task to its in-flight record on the given executor.
 */
public final class CompletionNotifier implements ResultHandler.Listener {
    public final Executor executor;
    public final InFlightCalls calls;

    public CompletionNotifier(Executor executor, InFlightCalls calls) {
        this.executor = executor;
        this.calls = calls;
    }

    @Override
    public void onComplete(ResultHandler task) {
        executor.execute(() -> calls.onComplete(task));
    }
}
