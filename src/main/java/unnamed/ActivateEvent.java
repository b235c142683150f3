package unnamed;

/**
 * Asks push to register this device.
 */
public final class ActivateEvent {
}
