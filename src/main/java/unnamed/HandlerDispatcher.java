/*
 * Groups a Handler, a TaskRunner and a mutable scheduled flag; callers read and set the flag
 * themselves.
 */
package unnamed;

import android.os.Handler;

public final class HandlerDispatcher {
  public final Handler handler;
  public final TaskRunner dispatcher;
  public boolean scheduled;

  public HandlerDispatcher(Handler handler, TaskRunner dispatcher) {
    this.handler = handler;
    this.dispatcher = dispatcher;
  }
}
