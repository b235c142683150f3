/*
 * Pairs a listener with the executor meant to run it; the executor is stored as Object and cast
 * back where it is used.
 */
package unnamed;

/**
 * A listener call to make on its serial executor.
 */
public class ListenerTask {
    public final Object executor;
    public final Runnable listener;

    public ListenerTask(SerialExecutor executor, Runnable listener) {
        this.executor = executor;
        this.listener = listener;
    }
}
