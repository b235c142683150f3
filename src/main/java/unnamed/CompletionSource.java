/*
 * Creates its own task and exposes setters on it, so the producer completes the same ResultHandler
 * that consumers read from task.
 */
package unnamed;

/**
 * Completes its task from the producer's side.
 */
public class CompletionSource {
    public final ResultHandler task = new ResultHandler();

    public void setResult(Object result) {
        task.setResult(result);
    }

    public void setException(Exception exception) {
        task.setException(exception);
    }
}
