/*
 * An Anchor carrying a list of child anchors, which stays empty until callers add to it.
 */
package unnamed;

import java.util.ArrayList;

/**
 * A widget that holds the other widgets of a constraint layout.
 */
public class WidgetContainer extends Anchor {
    public final ArrayList<Anchor> children = new ArrayList<>();
}
