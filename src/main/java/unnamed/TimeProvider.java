package unnamed;

/**
 * Supplies timestamps, so callers can provide their own clock.
 */
public interface TimeProvider {
    /**
     * @return a timestamp
     */
    public long getTimestamp();
}
