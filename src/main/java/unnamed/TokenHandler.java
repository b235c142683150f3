/*
 * Receives the token as text, together with its RegistrationToken.Type.
 */
package unnamed;

import io.ably.lib.types.RegistrationToken;

/**
 * Takes the push token that the messaging service hands out.
 */
public interface TokenHandler {
  void setRegistrationToken(RegistrationToken.Type type, String token);
}
