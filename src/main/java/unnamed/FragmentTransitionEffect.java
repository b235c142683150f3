/*
 * Only the direction is held, and it is fixed at construction.
 */
package unnamed;

/**
 * A shared-element transition between two fragments; on a pop it runs backwards.
 */
public class FragmentTransitionEffect {
    public final boolean isPop;

    public FragmentTransitionEffect(boolean isPop) {
        this.isPop = isPop;
    }
}
