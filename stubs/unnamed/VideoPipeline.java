/*
 * Stand-in for the video frame processing pipeline behind SurfaceRenderer, a renderer that is not
 * rebuilt: it holds the state that the renderer reads and writes, and renderFrame records the
 * rendered position. State 0 is created, 1 initialized. count is the number of flushes posted to
 * the handler; when the last is released, the pending frame time is dropped.
 */
package unnamed;

import android.util.Pair;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public final class VideoPipeline extends RefCounter {
    public static final Executor DIRECT_EXECUTOR = Runnable::run;

    public final ArrayDeque messageQueue = new ArrayDeque();
    public final SyncState syncState = new SyncState();
    public final HandlerFactory handlerFactory = new HandlerFactory() {};
    public final VideoSinkBase sink = new VideoSinkBase();
    public int state;
    public HandlerWrapper handler;
    public Pair outputPair;

    public VideoPipeline() {
        callback = () -> syncState.pendingTimeUs = -9223372036854775807L;
    }

    /** Records the position when initialized and no flush is pending; before that it throws. */
    public void renderFrame(long positionUs, long elapsedRealtimeUs) throws FrameException {
        if (state != 1) {
            throw new FrameException("render before the pipeline is initialized");
        }
        if (count == 0) {
            syncState.codecState.positionUs = positionUs;
            syncState.lastSyncTimeUs = elapsedRealtimeUs;
        }
    }
}
