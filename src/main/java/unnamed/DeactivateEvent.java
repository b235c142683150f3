package unnamed;

/**
 * Asks push to remove this device's registration.
 */
public final class DeactivateEvent {
}
