/*
 * A callback that receives the source and the lifecycle event for each change.
 */
package unnamed;

/**
 * Told of each lifecycle event of the source it observes.
 */
public interface StateListener {
    void onStateChanged(StateSource source, LifecycleEvent event);
}
