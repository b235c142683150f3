/*
 * Holds the player's period queue, its playing, reading and current periods, and a map from each
 * tracked period to a timeline. findCurrentPeriod finds the period that matches the player's
 * current index. updateTimelines rebuilds the map so that every tracked period points to the
 * single timeline it is given.
 */
package unnamed;

import java.util.HashMap;

/**
 * Tracks the player's queue of media periods: which plays, which is read, which is current, and
 * the timeline each belongs to.
 */
public class MediaPeriodTracker {
    public Object periodQueue = ImmutableSampleList.EMPTY;
    public Object playingPeriod;
    public Object readingPeriod;
    public Object currentPeriod;
    public final Object period = new PeriodInfo();
    public final HashMap<PeriodId, Object> timelines = new HashMap<>();

    /** The queued period the player is in, else the playing one when it is there. */
    public static PeriodId findCurrentPeriod(PlayerHandle player, ImmutableList queue, PeriodId playingPeriod,
            PeriodInfo period) {
        // Writes the player's index into the shared period object, so the caller's PeriodInfo
        // holds it afterwards.
        period.index = player.currentPeriodIndex;
        for (Object item : queue) {
            PeriodId id = (PeriodId) item;
            if (id.periodIndex == period.index) {
                return id;
            }
        }
        // Example: with index 3 and no queued id at 3, the playing period is returned only if its
        // index is also 3; otherwise the result is null.
        return playingPeriod != null && playingPeriod.periodIndex == period.index ? playingPeriod : null;
    }

    public void updateTimelines(Object timeline) {
        // The map is cleared first so that ids no longer tracked drop out. An id that appears both
        // in a role and in the queue is stored once.
        timelines.clear();
        for (Object id : new Object[] {playingPeriod, readingPeriod, currentPeriod}) {
            if (id != null) {
                timelines.put((PeriodId) id, timeline);
            }
        }
        for (Object id : (ImmutableList) periodQueue) {
            timelines.put((PeriodId) id, timeline);
        }
    }
}
