/*
 * Holds the ErrorInfo given at construction, unchanged, in a public final field.
 */
package unnamed;

import io.ably.lib.types.ErrorInfo;

/**
 * Why push activation failed.
 */
public final class ActivationError {
  public final ErrorInfo reason;

  public ActivationError(ErrorInfo reason) {
    this.reason = reason;
  }
}
