/*
 * Pairs a log source name with its list of dropped-event records; the list is stored as passed.
 */
package unnamed;

import java.util.List;

/**
 * The events dropped for one log source.
 */
public final class LogSourceMetrics {
    public final String logSource;
    public final List logEventDropped;

    public LogSourceMetrics(String logSource, List logEventDropped) {
        this.logSource = logSource;
        this.logEventDropped = logEventDropped;
    }
}
