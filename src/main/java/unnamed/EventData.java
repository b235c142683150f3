/*
 * Exposes one LifecycleEventRegistry so observers can attach to the implementer's lifecycle.
 */
package unnamed;

/**
 * What has a lifecycle that observers follow.
 */
public interface EventData {
    LifecycleEventRegistry getLifecycle();
}
