/*
 * Holds a key template, a long expiry value and a ratio in final public fields that are set once
 * by the constructor.
 */
package unnamed;

final public class BlobRecord {
    final public float ratio;
    final public long expiryMillis;
    final public KeyTemplate payload;

    public BlobRecord(
            KeyTemplate template, long expiryMillis, float ratio, boolean flag, long extraValue) {
        this.payload = template;
        this.expiryMillis = expiryMillis;
        this.ratio = ratio;
    }
}
