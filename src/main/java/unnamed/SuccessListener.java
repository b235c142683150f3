/*
 * Single callback; the result arrives as a plain Object that the receiver must cast itself.
 */
package unnamed;

/**
 * Told when the task it waits on succeeds.
 */
public interface SuccessListener {
    void onSuccess(Object result);
}
