/*
 * Unpacks a Dart call's argument map into a numeric handle and an untyped message payload.
 */
package unnamed;

import java.util.Map;

/**
 * A message from Dart: the handle of the client it is for, and its values.
 */
public final class MethodArguments {
  public final long handle;
  public final Object values;

  public MethodArguments(long handle, Object values) {
    this.handle = handle;
    this.values = values;
  }

  /** Reads {"handle": n, "message": {...}} as Dart sends it; either part may be missing. */
  public static MethodArguments from(Object arguments) {
    Map map = arguments instanceof Map ? (Map) arguments : null;
    Object handle = map == null ? null : map.get("handle");
    Object message = map == null ? null : map.get("message");
    // A missing handle, or arguments that are not a map, give handle 0. A present handle must be a
    // Number, or the cast throws. For example, {"handle": 3} gives handle 3 and null values.
    return new MethodArguments(handle == null ? 0L : ((Number) handle).longValue(), message);
  }
}
