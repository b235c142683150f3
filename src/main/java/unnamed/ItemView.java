/*
 * A text view that shows one candidate. Each bind overwrites both the text and the enabled state,
 * so a reused view keeps nothing from its previous candidate.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The view of one menu item: its title, shown enabled or not.
 */
public final class ItemView extends TextView {
    public ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(Candidate item) {
        setText(item.title);
        setEnabled(item.isEnabled());
    }
}
