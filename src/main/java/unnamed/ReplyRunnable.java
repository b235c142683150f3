/*
 * Posted to a thread, run passes value, possibly null, to result.success; kind is stored, but run
 * does the same for every kind.
 */
package unnamed;

import io.flutter.plugin.common.MethodChannel;

import java.io.Serializable;

/**
 * Hands a value to a Dart result, on the thread it is posted to.
 */
public final class ReplyRunnable implements Runnable {
  public final int kind;
  public final MethodChannel.Result result;
  public final Serializable value;

  public ReplyRunnable(int kind, MethodChannel.Result result, Serializable value) {
    this.kind = kind;
    this.result = result;
    this.value = value;
  }

  @Override
  public void run() {
    result.success(value);
  }
}
