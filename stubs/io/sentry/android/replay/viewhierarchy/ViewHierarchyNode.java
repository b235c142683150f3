/*
 * Stand-in for Sentry session replay's ViewHierarchyNode (the replay AAR is served, but the app calls
 * its recorder's lambdas by R8 names it does not have, so the replay classes stand in here): one
 * view's place on screen and whether a replay masks it.
 */
package io.sentry.android.replay.viewhierarchy;

import android.graphics.Rect;

/**
 * Holds only these two fields, whereas Sentry's own class is sealed and also carries position,
 * size and parent.
 */
public class ViewHierarchyNode {
    public final Rect visibleRect;
    public final boolean shouldMask;

    public ViewHierarchyNode(Rect visibleRect, boolean shouldMask) {
        this.visibleRect = visibleRect;
        this.shouldMask = shouldMask;
    }
}
