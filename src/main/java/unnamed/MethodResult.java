package unnamed;

import io.flutter.plugin.common.MethodChannel;

/**
 * The answer to one Dart method call on the Ably channel.
 */
public interface MethodResult extends MethodChannel.Result {
}
