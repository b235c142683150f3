/*
 * Zero-length, so the one shared array has no contents that anyone could change.
 */
package unnamed;

/**
 * Output prefixes of keyset entries; raw keys have the empty one.
 */
public final class OutputPrefixes {
    public static final byte[] EMPTY_PREFIX = new byte[0];
}
