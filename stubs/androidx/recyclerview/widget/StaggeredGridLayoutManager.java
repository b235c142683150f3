/*
 * Stand-in for RecyclerView's StaggeredGridLayoutManager (the app calls its gap check by its R8
 * name J, which no served jar has, and the served AAR's classes would clash with the stand-ins in
 * this package): spans of differing heights, and the check that lays them out again once a gap
 * shows.
 */
package androidx.recyclerview.widget;

public class StaggeredGridLayoutManager {
    public final int[] spanBottoms;
    public boolean layoutRequested;

    public StaggeredGridLayoutManager(int spanCount) {
        spanBottoms = new int[spanCount];
    }

    /** Asks for a new layout when the spans' bottoms no longer line up; true if it did. */
    public boolean J() {
        for (int bottom : spanBottoms) {
            if (bottom != spanBottoms[0]) {
                // Only sets this flag, unlike RecyclerView's gap check, which calls requestLayout.
                layoutRequested = true;
                return true;
            }
        }
        return false;
    }
}
