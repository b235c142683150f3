/*
 * Carries one kind value; invoke calls the listener's onEvent with the caller's flag first and
 * this kind second.
 */
package unnamed;

/**
 * One analytics event, given to each listener.
 */
public final class ListenerEvent {
    public final int kind;

    public ListenerEvent(int kind) {
        this.kind = kind;
    }

    public void invoke(AnalyticsCollector.Listener listener, int eventFlag) {
        listener.onEvent(eventFlag, kind);
    }
}
