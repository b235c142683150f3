/*
 * Holds one node of a layout constraint solve: the constructor sets anchor, direction and fixed
 * once, and leaves the other anchors, the widgets list, the counters, the weight and the flags for
 * other code to fill.
 */
package unnamed;

import java.util.ArrayList;

public final class ConstraintNode {
    public Anchor center;
    public ArrayList widgets;
    public Anchor right;
    public int count;
    public int index;
    public final Anchor anchor;
    public Anchor bottom;
    public final boolean fixed;
    public final int direction;
    public boolean hasEnd;
    public float weight;
    public boolean inChain;
    public Anchor baseline;
    public Anchor top;
    public Anchor left;
    public boolean hasStart;
    public boolean resolved;
    
    public ConstraintNode(final Anchor anchor, final int direction, final boolean fixed) {
        this.weight = 0.0f;
        this.anchor = anchor;
        this.direction = direction;
        this.fixed = fixed;
    }
}
