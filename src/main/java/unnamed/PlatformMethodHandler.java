/*
 * Receives the call's name and arguments, together with the result through which the answer goes
 * back to Dart.
 */
package unnamed;

import io.flutter.plugin.common.MethodCall;

/**
 * Handles one Dart method of the Ably channel.
 */
public interface PlatformMethodHandler {
  void onMethodCall(MethodCall call, MethodResult result);
}
