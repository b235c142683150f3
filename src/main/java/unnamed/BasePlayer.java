package unnamed;

/**
 * A player's timeline and the period it plays.
 */
public class BasePlayer {
    public Object timeline;
    public int currentPeriodIndex;

    public Object getTimeline() {
        return timeline;
    }
}
