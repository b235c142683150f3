/*
 * Drives a shared VideoPipeline from the renderer side. setInputFormat must run first, while the
 * pipeline is in state 0: it creates the handler, initialises the sink and moves the pipeline to
 * state 1. After that, reset clears queued messages and posts a job, notifySizeChanged registers
 * the stored format's size with the sink, render forwards frame timing, and setOutputSurface
 * records the target surface. The pipeline's state, handler, queue and output pair are fields of
 * VideoPipeline, not of this class.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;
import android.util.Pair;
import android.view.Surface;

import java.util.ArrayList;
import java.util.concurrent.Executor;

public final class SurfaceRenderer {

  public final Context context;
  public final VideoPipeline owner;
  public Attachment format;
  public boolean flushPending;
  public final int bufferSize;
  public final ArrayList listeners;
  public long startTimeUs;
  public long releaseTimeUs;
  public SinkFormat playbackSpeed;
  public Executor executor;

  public SurfaceRenderer(VideoPipeline owner, Context context) {
    this.owner = owner;
    this.context = context;
    bufferSize = AndroidVersion.isTv(context) ? 1 : 5;
    listeners = new ArrayList();
    // -Long.MAX_VALUE marks an unset release time; reset restores it.
    releaseTimeUs = -Long.MAX_VALUE;
    playbackSpeed = SinkFormat.UNSET;
    executor = VideoPipeline.DIRECT_EXECUTOR;
  }

  public void reset(boolean flush) {
    flushPending = false;
    releaseTimeUs = -Long.MAX_VALUE;
    // Only in owner state 1: bumps the pending count, drops queued messages and posts task 7. The
    // handler must already exist, and setInputFormat creates it.
    if (owner.state == 1) {
      VideoPipeline owner = this.owner;
      owner.count++;
      owner.messageQueue.clear();
      HandlerWrapper handler = this.owner.handler;
      Assertions.checkNotNull(handler);
      handler.post(new JobDispatcher(this.owner, 7));
    }
    if (flush) {
      VideoPipeline pipeline = owner;
      SyncState syncState = pipeline.syncState;
      CodecState codecState = syncState.codecState;
      // A flush also rewinds codec and sync bookkeeping: indices go to -1 and times to
      // -9223372036854775807 (Long.MIN_VALUE + 1) before the sync state is set to 1.
      codecState.positionUs = 0L;
      codecState.lastOutputIndex = -1L;
      codecState.lastInputIndex = -1L;
      syncState.lastSyncTimeUs = -9223372036854775807L;
      syncState.pendingTimeUs = -9223372036854775807L;
      syncState.setState(1);
      syncState.lastErrorTimeUs = -9223372036854775807L;
    }
  }

  public void setInputFormat(Attachment format) {
    try {
      VideoPipeline owner = this.owner;
      Assertions.checkState(owner.state == 0);
      FormatInfo inputFormatInfo = format.formatInfo;
      // An absent or invalid FormatInfo becomes FormatInfo.UNSET, and so does colour transfer 7 on
      // SDK levels below 34.
      FormatInfo formatInfo = inputFormatInfo != null && inputFormatInfo.isValid() ? inputFormatInfo : FormatInfo.UNSET;
      if (formatInfo.colorTransfer == 7 && AndroidVersion.sdkInt < 34) {
        formatInfo = FormatInfo.UNSET;
      }
      // The handler is bound to the calling thread's Looper, so this must run on a thread that has
      // one, or checkNotNull fails.
      Looper myLooper = Looper.myLooper();
      Assertions.checkNotNull(myLooper);
      owner.handler = owner.handlerFactory.createHandler(myLooper, /* callback= */ null);
      try {
        if (false) {
          throw (RenderException) null;
        }
        VideoSinkBase sink = owner.sink;
        sink.initialize();

        final Pair outputPair = owner.outputPair;
        if (outputPair != null) {
          final Surface first = (Surface) outputPair.first;
          final int width = ((SurfaceSize) outputPair.second).width;
        }
      } catch (RenderException e) {
        // Sink failures are wrapped together with the input format, so callers can see which
        // format failed.
        throw new RenderError(e, format);
      }
      // The format is stored and the state advanced only after the sink has initialised without
      // throwing.
      this.format = format;
      owner.state = 1;
    } catch (Throwable undeclared) {
      // sneakyThrow rethrows any Throwable unchanged without declaring it, so checked exceptions
      // such as RenderError escape as they are.
      throw sneakyThrow(undeclared);
    }
  }

  public void notifySizeChanged() {
    final Attachment format = this.format;
    // Does nothing until setInputFormat has stored a format.
    if (format == null) {
      return;
    }
    new ArrayList().addAll(listeners);
    FormatInfo inputFormatInfo = format.formatInfo;
    FormatInfo formatInfo;
    if (inputFormatInfo == null || !inputFormatInfo.isValid()) {
      formatInfo = FormatInfo.UNSET;
    } else {
      formatInfo = format.formatInfo;
    }
    final int width = format.width;
    // Width and height must both be positive, or checkArgument throws.
    Assertions.checkArgument(width > 0, "width must be positive, but is: " + width);
    final int height = format.height;
    Assertions.checkArgument(height > 0, "height must be positive, but is: " + height);
    owner.sink.registerInputStream(formatInfo, width, height);
  }

  public void render(long playbackTimeUs, long renderEtaUs) throws RenderError {
    try {
      owner.renderFrame(playbackTimeUs, renderEtaUs);
    } catch (FrameException frameException) {
      Attachment inputFormat = format;
      if (inputFormat == null) {
        // When no format has been set yet, an Attachment built from a new RequestBuilder is used,
        // so RenderError still receives a format.
        inputFormat = new Attachment(new RequestBuilder());
      }
      throw new RenderError(frameException, inputFormat);
    }
  }

  public void setOutputSurface(Surface outputSurface, SurfaceSize outputSize) {
    VideoPipeline owner = this.owner;
    // An identical surface and size pair is ignored; any other pair replaces the stored one.
    if (owner.outputPair != null
            && owner.outputPair.first.equals(outputSurface)
            && owner.outputPair.second.equals(outputSize)) {
      return;
    }
    owner.outputPair = Pair.create(outputSurface, outputSize);
    final int width = outputSize.width;
  }

  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
