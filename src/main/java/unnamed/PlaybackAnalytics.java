/*
 * Keeps the collector it was built with in a final field.
 */
package unnamed;

/**
 * Hands queue changes to its collector.
 */
public class PlaybackAnalytics {
    public final PlaybackCollector collector;

    public PlaybackAnalytics(PlaybackCollector collector) {
        this.collector = collector;
    }
}
