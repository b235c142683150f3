/*
 * An operation completes once effects becomes empty through completeEffect.
 */
package unnamed;

import java.util.ArrayList;

/**
 * A fragment's pending change, done once each of its effects completes.
 */
public class Operation {
    public final AppFragment fragment;
    public final ArrayList<Object> effects = new ArrayList<>();
    public boolean complete;

    public Operation(AppFragment fragment) {
        this.fragment = fragment;
    }

    public void completeEffect(TransitionEffect effect) {
        // remove returns false for an effect that is not in the list, so unknown or repeated
        // effects never mark the operation complete. An operation that starts with no effects is
        // never completed here.
        if (effects.remove(effect) && effects.isEmpty()) {
            complete = true;
        }
    }
}
