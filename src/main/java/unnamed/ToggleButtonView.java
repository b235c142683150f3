/*
 * ToggleButton subclass whose only constructor passes context, attributes and default style
 * straight on to ToggleButton.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

public final class ToggleButtonView extends ToggleButton {

    public ToggleButtonView(
            Context context, AttributeSet attributeSet, int defaultStyle) {
        super(context, attributeSet, defaultStyle);
    }
}
