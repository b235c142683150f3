package unnamed;

import java.util.Arrays;
import java.util.Base64;

/**
 * Base64 of the first bytes of an array, as characters.
 */
public final class CharEncoder {
  private CharEncoder() {
  }

  public static char[] encode(int length, byte[] bytes) {
    return Base64.getEncoder().encodeToString(Arrays.copyOf(bytes, length)).toCharArray();
  }
}
