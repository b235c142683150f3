/*
 * Two callbacks: one for success, and one that carries the failure's ErrorInfo.
 */
package unnamed;

import io.ably.lib.types.ErrorInfo;

/**
 * Told how an operation on a channel or connection ended.
 */
public interface CompletionHandler {
  void onComplete();

  void onError(ErrorInfo reason);
}
