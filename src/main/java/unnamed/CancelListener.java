package unnamed;

/**
 * Told when the task it waits on is canceled.
 */
public interface CancelListener {
    void onCanceled();
}
