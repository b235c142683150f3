/*
 * A mutable set of text attributes in which each field has its own unset marker. The int
 * attributes use -1, references use null, lineHeight uses Float.MAX_VALUE, and each color has a
 * has-flag. mergeFrom fills only the unset fields from another style, so values already set here
 * always win.
 */
package unnamed;

import android.text.Layout;

public final class TextStyle {
  public String fontFamily;
  public int fontColor;
  public boolean hasFontColor;
  public int backgroundColor;
  public boolean hasBackgroundColor;
  public float fontSizeEm;
  public String language;
  public Layout.Alignment alignment;
  public Layout.Alignment verticalAlignment;
  public RubyAnnotation ruby;

  public int fontStyle = -1;
  public int underline = -1;
  public int bold = -1;
  public int italic = -1;
  public int sizeUnit = -1;
  public int textCombine = -1;
  public int rubyPosition = -1;
  public int combineUpright = -1;

  public float lineHeight = Float.MAX_VALUE;

  /** Copies every attribute that is still unset here from the given style. */
  public final void mergeFrom(TextStyle style) {
    // A null style leaves this one unchanged.
    if (style != null) {
      // A color is copied only when the source really has one, so an unset source color never
      // marks this one as set.
      if (!hasFontColor && style.hasFontColor) {
        fontColor = style.fontColor;
        hasFontColor = true;
      }

      // An unset source value is also -1, so copying it changes nothing.
      if (bold == -1) {
        bold = style.bold;
      }

      if (italic == -1) {
        italic = style.italic;
      }

      if (fontFamily == null) {
        String family = style.fontFamily;
        if (family != null) {
          fontFamily = family;
        }
      }

      if (fontStyle == -1) {
        fontStyle = style.fontStyle;
      }

      if (underline == -1) {
        underline = style.underline;
      }

      if (rubyPosition == -1) {
        rubyPosition = style.rubyPosition;
      }

      if (alignment == null) {
        Layout.Alignment textAlignment = style.alignment;
        if (textAlignment != null) {
          alignment = textAlignment;
        }
      }

      if (verticalAlignment == null) {
        Layout.Alignment otherAlignment = style.verticalAlignment;
        if (otherAlignment != null) {
          verticalAlignment = otherAlignment;
        }
      }

      if (combineUpright == -1) {
        combineUpright = style.combineUpright;
      }

      if (sizeUnit == -1) {
        // sizeUnit and fontSizeEm travel together. The size is taken only when the unit is unset,
        // so an explicit unit keeps its own size even when that size is 0.
        sizeUnit = style.sizeUnit;
        fontSizeEm = style.fontSizeEm;
      }

      if (ruby == null) {
        ruby = style.ruby;
      }

      if (language == null) {
        language = style.language;
      }

      // Float.MAX_VALUE marks lineHeight as unset; the source value, set or not, is copied over
      // it.
      if (lineHeight == Float.MAX_VALUE) {
        lineHeight = style.lineHeight;
      }

      if (!hasBackgroundColor && style.hasBackgroundColor) {
        backgroundColor = style.backgroundColor;
        hasBackgroundColor = true;
      }

      if (textCombine == -1) {
        int combine = style.textCombine;
        if (combine != -1) {
          textCombine = combine;
        }
      }
    }
  }
}
