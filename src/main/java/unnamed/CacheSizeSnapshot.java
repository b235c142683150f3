package unnamed;

/**
 * The event store's size against its limit, in bytes.
 */
public final class CacheSizeSnapshot {
    public final long currentCacheSizeBytes;
    public final long maxCacheSizeBytes;

    public CacheSizeSnapshot(long currentCacheSizeBytes, long maxCacheSizeBytes) {
        this.currentCacheSizeBytes = currentCacheSizeBytes;
        this.maxCacheSizeBytes = maxCacheSizeBytes;
    }
}
