/*
 * One method that gives the current queue as an ImmutableSampleList.
 */
package unnamed;

/**
 * The player's queue of media periods.
 */
public interface QueueSource {
    ImmutableSampleList getQueue();
}
