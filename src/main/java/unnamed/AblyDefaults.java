/*
 * Holds the agent list: the library's agent version, then "ably-flutter"; it cannot be
 * instantiated.
 */
package unnamed;

import io.ably.lib.transport.Defaults;

/**
 * The agents this client reports to the service.
 */
public final class AblyDefaults {
  public static final String[] agents = {Defaults.ABLY_AGENT_VERSION, "ably-flutter"};

  private AblyDefaults() {
  }
}
