/*
 * Two abstract operations: launch with an input, and unregister.
 */
package unnamed;

/**
 * Starts an activity for a result with the input given.
 */
public abstract class ResultLauncher {
    public abstract void launch(Object input);

    public abstract void unregister();
}
