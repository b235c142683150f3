/*
 * then receives the finished task's handler and returns what follows it; it may throw.
 */
package unnamed;

/**
 * What follows a completed task: a result, or with continueWithTask the task giving it.
 */
public interface TaskSource {
    Object then(ResultHandler task) throws Exception;
}
