package unnamed;

import io.ably.lib.types.ClientOptions;
import io.ably.lib.types.Param;

/**
 * The query of a push request, asking the service to wait for the whole operation where the options say so.
 */
public final class PushParams {
  private PushParams() {
  }

  public static Param[] withAuthParams(Param[] params, ClientOptions options) {
    return options.pushFullWait ? Param.push(params, new Param("fullWait", "true")) : params;
  }
}
