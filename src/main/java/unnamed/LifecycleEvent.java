/*
 * Events that move a lifecycle between its states, listed in the order a lifecycle passes through
 * them, with ON_ANY last.
 */
package unnamed;

/**
 * The events that move a lifecycle between its states.
 */
public enum LifecycleEvent {
    ON_CREATE,
    ON_START,
    ON_RESUME,
    ON_PAUSE,
    ON_STOP,
    ON_DESTROY,
    ON_ANY
}
