/*
 * A single callback, refresh, with no arguments and no result.
 */
package unnamed;

/**
 * Something a posted task refreshes.
 */
public interface Presenter {
    void refresh();
}
