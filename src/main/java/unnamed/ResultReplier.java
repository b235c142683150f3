/*
 * Sends a Flutter MethodChannel reply at most once and posts it to the main thread. A shared fixed
 * pool of 8 threads is also exposed for background work.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class ResultReplier {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final ExecutorService executor;

    public boolean replied;
    public MethodChannel.Result result;

    static {
        ExecutorService executorService = Executors.newFixedThreadPool(8);
        Intrinsics.checkNotNullExpressionValue(executorService, "newFixedThreadPool(...)");
        executor = executorService;
    }

    public ResultReplier(MethodChannel.Result result) {
        this.result = result;
    }

    public final void postResult(Serializable value) {
        // Once a reply is sent, later calls do nothing.
        if (this.replied) {
            return;
        }

        this.replied = true;

        MethodChannel.Result result = this.result;

        // Clears the stored result so it cannot be used again and is no longer held.
        this.result = null;

        // The reply runs on the main looper, where MethodChannel results are delivered.
        mainHandler.post(new ReplyRunnable(26, result, value));
    }
}
