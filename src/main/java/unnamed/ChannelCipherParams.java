/*
 * Bundles a channel cipher's algorithm name, key bytes and IV. The arrays are stored as passed in.
 */
package unnamed;

/**
 * The cipher of a channel: its algorithm, key and initial vector.
 */
public final class ChannelCipherParams {
  public final String algorithm;
  public final byte[] key;
  public final byte[] iv;

  public ChannelCipherParams(String algorithm, byte[] key, byte[] iv) {
    this.algorithm = algorithm;
    this.key = key;
    this.iv = iv;
  }
}
