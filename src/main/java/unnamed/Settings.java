/*
 * A fixed set of four features, each with a 1-based position and the matching single-bit mask.
 */
package unnamed;

/**
 * Optional features of a merchant: a bit of the feature mask and a position in the allowed
 * transaction types.
 */
public enum Settings {
    FIRST_FEATURE(1),
    SECOND_FEATURE(2),
    THIRD_FEATURE(3),
    FOURTH_FEATURE(4);

    /** The feature whose allowed-type flag turns on the PLBS capability. */
    public static Settings plbsConfig = FIRST_FEATURE;

    public final int position;
    public final long mask;

    Settings(int position) {
        this.position = position;
        // Position 1 gives mask 1, and position 4 gives 1 << 3 = 8.
        this.mask = 1L << (position - 1);
    }
}
