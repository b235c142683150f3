/*
 * Only static fields, so one copy is shared process-wide by every user of this class.
 */
package unnamed;

/**
 * State of the running terminal request that AllPosClient and its watchdog share.
 */
public final class RequestState {
    /** Set to have 116 added to the next response's extended results. */
    public static boolean extendedResultPending;
    /** When the application last answered a terminal prompt; 0 while nothing is timed. */
    public static long lastActivityTime;
    /**
     * The tag and value of the completed request, null until set.
     */
    public static String completionTag;
    public static String completionValue;
}
