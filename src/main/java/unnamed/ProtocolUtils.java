package unnamed;

import io.ably.lib.http.HttpUtils;
import io.ably.lib.types.Param;

/**
 * Accept headers for the protocol a client speaks.
 */
public final class ProtocolUtils {
  private ProtocolUtils() {
  }

  public static Param[] formatFor(boolean useBinaryProtocol) {
    return HttpUtils.defaultAcceptHeaders(useBinaryProtocol);
  }
}
