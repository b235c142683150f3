package unnamed;

import io.flutter.plugin.common.MethodChannel;

import java.util.concurrent.CountDownLatch;

/**
 * Hands one Dart reply to a waiting thread. The latch is released on error, on notImplemented, or
 * on success, which stores a non-null value in resultHolder[0] first.
 */
final public class RealtimeAuthResult implements MethodChannel.Result {
    public final CountDownLatch latch;
    public final Object[] resultHolder;

    public RealtimeAuthResult(
            Object[] resultHolder, CountDownLatch latch) {
        this.resultHolder = resultHolder;
        this.latch = latch;
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        BitUtil.logError("P",
                "\"realtimeAuthCallback\" platform method received error from Dart side: " +
                        errorMessage);
        latch.countDown();
    }

    @Override
    public void notImplemented() {
        BitUtil.logError("P",
                String.format("\"%s\" platform method not implemented on Dart side", "realtimeAuthCallback"));
        latch.countDown();
    }

    @Override
    public void success(Object result) {
        // A null success stores nothing, so the waiter finds no token and fails, as on error.
        if (result != null) {
            resultHolder[0] = result;
        }
        latch.countDown();
    }
}
