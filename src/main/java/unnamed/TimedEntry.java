/*
 * Immutable pair of a component tag and its UTC splice time, both stored exactly as passed.
 */
package unnamed;

/** One component of a scheduled splice: its tag and UTC splice time. */
public final class TimedEntry {
    public final int componentTag;
    public final long utcSpliceTime;

    public TimedEntry(int componentTag, long utcSpliceTime) {
        this.componentTag = componentTag;
        this.utcSpliceTime = utcSpliceTime;
    }
}
