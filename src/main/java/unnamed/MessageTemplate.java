/*
 * Wraps a TypedArray read from the context's theme and hands out values by attribute index.
 * Callers obtain it, read what they need, then recycle it once.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/**
 * Styled attributes of a view, read through their index.
 */
public final class MessageTemplate {
    public final Context context;
    public final TypedArray typedArray;

    public MessageTemplate(Context context, TypedArray typedArray) {
        this.context = context;
        this.typedArray = typedArray;
    }

    public static MessageTemplate obtain(Context context, AttributeSet attrs, int[] attributes, int defStyleAttr) {
        // defStyleRes is 0, so values come only from attrs, the defStyleAttr theme attribute and
        // the theme itself.
        return new MessageTemplate(context, context.obtainStyledAttributes(attrs, attributes, defStyleAttr, 0));
    }

    public ColorStateList getColorStateList(int index) {
        return typedArray.getColorStateList(index);
    }

    /**
     * Returns the array to the system pool; the template must not be read after this.
     */
    public void recycle() {
        typedArray.recycle();
    }
}
