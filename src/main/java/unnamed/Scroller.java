/*
 * Pairs a ListView with its scroll timing and flags, and tells whether scrolling can go on; view
 * and recyclerView are the same list.
 */
package unnamed;

import android.view.View;
import android.widget.ListView;

/**
 * Scrolls a list while a touch rests near its edge, one animation frame at a time.
 */
public class Scroller {
    public final View view;
    public final ListView recyclerView;
    public final ScrollState state = new ScrollState();
    public boolean running;
    public boolean needsStart;
    public boolean needsCancel;

    public Scroller(ListView list) {
        this.view = list;
        this.recyclerView = list;
    }

    /** The list can still scroll in the direction the scroll goes. */
    public boolean shouldContinue() {
        // A scale of 0 stops; a positive scale checks whether the list can scroll down, and a
        // negative one checks up.
        return state.scale != 0 && recyclerView.canScrollList(state.scale > 0 ? 1 : -1);
    }
}
