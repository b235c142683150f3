/*
 * Keeps up to a fixed number of released Poolable objects in an array, filling it from index 0
 * upward.
 */
package unnamed;

public final class ObjectPool {
    public final Object[] items;
    public int pooledCount;

    public ObjectPool(int maxPoolSize) {
        // A size of zero or less is rejected.
        if (maxPoolSize <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
        this.items = new Object[maxPoolSize];
    }

    /**
     * The default capacity is 256 slots.
     */
    public ObjectPool() {
        this.items = new Object[256];
    }

    public void release(Poolable poolable) {
        int position = this.pooledCount;
        Object[] items = this.items;
        // When the pool is full, the released object is dropped and the array never grows.
        if (position < items.length) {
            items[position] = poolable;
            this.pooledCount = position + 1;
        }
    }
}
