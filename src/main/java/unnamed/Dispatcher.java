/*
 * One callback that receives the ResultHandler itself rather than its result.
 */
package unnamed;

/**
 * Told when the task it waits on completes.
 */
public interface Dispatcher {
    void dispatch(ResultHandler task);
}
