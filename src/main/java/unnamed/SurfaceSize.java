/*
 * Immutable pixel size that is compared by value, so it can serve as a map or set key.
 */
package unnamed;

/** The size of an output surface in pixels. */
public final class SurfaceSize {
    public final int width;
    public final int height;

    public SurfaceSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof SurfaceSize && ((SurfaceSize) obj).width == width && ((SurfaceSize) obj).height == height;
    }

    @Override
    public int hashCode() {
        // Example: 1920 by 1080 hashes to 1920*31+1080 = 60600. Sizes whose hashes collide are
        // still told apart by equals.
        return width * 31 + height;
    }
}
