/*
 * Two public fields and a callback interface; no counting logic lives here.
 */
package unnamed;

/**
 * A count of pending operations; the callback runs when the last one is released.
 */
public class RefCounter {
    public int count;
    public Callback callback;

    public interface Callback {
        void onReleased();
    }
}
