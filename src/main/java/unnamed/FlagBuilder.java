/*
 * isSet needs every bit of the mask: value 5 (binary 101) passes mask 4 but fails mask 6.
 */
package unnamed;

/**
 * A set of numbered bits held in a long.
 */
public class FlagBuilder {
    public long value;

    public FlagBuilder() {
    }

    public FlagBuilder(long value) {
        this.value = value;
    }

    public void setBit(int bit) {
        value |= 1L << bit;
    }

    public boolean isSet(long mask) {
        return (value & mask) == mask;
    }
}
