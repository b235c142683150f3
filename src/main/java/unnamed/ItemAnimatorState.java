/*
 * Holds an item animator's shared mutable state: four pending queues for removals, changes,
 * additions and moves, and three lists of batched groups. It also holds remove and add durations,
 * both starting at 120.
 */
package unnamed;

import java.util.ArrayList;

/**
 * A list's pending item animations, run together at the next frame.
 */
public class ItemAnimatorState {
    public final ArrayList pendingRemovals = new ArrayList();
    public final ArrayList pendingChanges = new ArrayList();
    public final ArrayList pendingAdditions = new ArrayList();
    public final ArrayList pendingMoves = new ArrayList();
    public final ArrayList removeLists = new ArrayList();
    public final ArrayList addLists = new ArrayList();
    public final ArrayList moveLists = new ArrayList();
    public long removeDuration = 120L;
    public long addDuration = 120L;
}
