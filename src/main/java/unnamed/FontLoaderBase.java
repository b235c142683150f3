/*
 * Fixes a Typeface style per loader at construction; a subclass that passes none gets
 * Typeface.NORMAL.
 */
package unnamed;

import android.graphics.Typeface;

/**
 * Base of the font loaders: the Typeface style that they load fonts in.
 */
public abstract class FontLoaderBase {
    public final int style;

    public FontLoaderBase() {
        this(Typeface.NORMAL);
    }

    public FontLoaderBase(int style) {
        this.style = style;
    }
}
