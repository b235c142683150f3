package unnamed;

/**
 * Hands out track ids: each skip() moves to the next id, kept in index, with its text in value.
 * next() checks that an id has been made.
 */
public final class SeekMap2 {
    private final int firstId;
    private final int increment;
    public int index;
    public Object value;

    public SeekMap2(int firstId, int increment) {
        this.firstId = firstId;
        this.increment = increment;
        this.index = Integer.MIN_VALUE;
        this.value = "";
    }

    public void skip() {
        index = index == Integer.MIN_VALUE ? firstId : index + increment;
        value = String.valueOf(index);
    }

    public void next() {
        if (index == Integer.MIN_VALUE) {
            throw new IllegalStateException("skip() must be called before the ids are read.");
        }
    }
}
