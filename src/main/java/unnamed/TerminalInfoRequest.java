package unnamed;

import com.sylavex.common.client.model.SylavexRequest;

/** Asks the client for the terminal's information. */
public class TerminalInfoRequest implements SylavexRequest {
}
