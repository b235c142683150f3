/*
 * granted starts false and stays false until an answer sets it.
 */
package unnamed;

/**
 * The answer to a USB permission request, and the monitor its waiter sleeps on.
 */
public class PermissionState {
    public boolean granted;
}
