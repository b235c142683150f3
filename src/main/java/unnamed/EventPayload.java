package unnamed;

/** The encryption data queued with an event; the fragments only pass it. */
public final class EventPayload {
}
