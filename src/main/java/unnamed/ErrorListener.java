/*
 * One callback receiving the failing Exception; it returns nothing and declares no checked
 * exceptions.
 */
package unnamed;

/**
 * Told when the task it waits on fails.
 */
public interface ErrorListener {
    void onFailure(Exception exception);
}
