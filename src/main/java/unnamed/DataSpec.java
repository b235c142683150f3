/*
 * The flags form a bit set; e.g. flags 9 contains both 8 and 1.
 */
package unnamed;

/** What a data source is asked to open; flag 8 marks a transfer that is not to be measured. */
public final class DataSpec {
    public final int flags;

    public DataSpec(int flags) {
        this.flags = flags;
    }
}
