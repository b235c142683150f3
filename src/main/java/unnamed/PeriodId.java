/*
 * Immutable; the period index is fixed at construction.
 */
package unnamed;

/**
 * Names a media period: the timeline period it belongs to.
 */
public class PeriodId {
    public final int periodIndex;

    public PeriodId(int periodIndex) {
        this.periodIndex = periodIndex;
    }
}
