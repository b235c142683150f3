package unnamed;

/**
 * Told when the task it waits on is canceled.
 */
public interface Completable {
    void onCompleted();
}
