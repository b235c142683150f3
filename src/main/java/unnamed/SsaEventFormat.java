/*
 * Records which comma-separated column of a Format: line holds the start time, end time, style and
 * text, plus the total column count. parse builds an instance from such a line, and toFormat
 * copies the five ints into a FormatInfo. matchesFlags reads the same fields as packed flags and
 * operands, apart from parsing.
 */
package unnamed;

import android.text.TextUtils;

public final class SsaEventFormat {

  public int startIndex;
  public int endIndex;
  public int styleIndex;
  public int textIndex;
  public int fieldCount;

  public SsaEventFormat() {
    // -1 marks a column that has not been found.
    startIndex = -1;
    endIndex = -1;
    styleIndex = -1;
    textIndex = -1;
    fieldCount = -1;
  }

  public static SsaEventFormat parse(String formatLine) {
    // The line must begin with the literal "Format:"; those seven characters are cut off before
    // splitting on commas.
    Assertions.checkArgument(formatLine.startsWith("Format:"));
    String[] names = TextUtils.split(formatLine.substring(7), ",");
    int startIndex = -1;
    int endIndex = -1;
    int styleIndex = -1;
    int textIndex = -1;
    for (int i = 0; i < names.length; i++) {
      // Names are trimmed and lowercased, so " Start" and "START" both match; a repeated name
      // keeps its last index.
      String name = StringBuilderUtils.toLowerCase(names[i].trim());
      switch (name) {
        case "start":
          startIndex = i;
          break;
        case "end":
          endIndex = i;
          break;
        case "style":
          styleIndex = i;
          break;
        case "text":
          textIndex = i;
          break;
        default:
          break;
      }
    }
    SsaEventFormat format;
    // Style is optional and may stay -1, but a missing start, end or text column makes parse
    // return null. Example: "Format: Layer, Start, End, Text" gives start 1, end 2, style -1, text
    // 3, fieldCount 4.
    if (startIndex != -1 && endIndex != -1 && textIndex != -1) {
      format = new SsaEventFormat(0);
      format.startIndex = startIndex;
      format.endIndex = endIndex;
      format.styleIndex = styleIndex;
      format.textIndex = textIndex;
      // fieldCount counts every column, including unrecognised ones such as Layer.
      format.fieldCount = names.length;
    } else {
      format = null;
    }
    return format;
  }

  /** Leaves every field at zero. */
  public SsaEventFormat(int unused) {}

  public void setEndIndex(int endIndex) {
    this.endIndex = endIndex;
  }

  public void setStartIndex(int startIndex) {
    this.startIndex = startIndex;
  }

  public void setFieldCount(int fieldCount) {
    this.fieldCount = fieldCount;
  }

  public void setStyleIndex(int styleIndex) {
    this.styleIndex = styleIndex;
  }

  public void setTextIndex(int textIndex) {
    this.textIndex = textIndex;
  }

  /**
   * Treats startIndex as four groups of three flag bits (greater, equal, less) and returns false
   * when a group is set but the matching comparison does not hold.
   */
  public boolean matchesFlags() {
    int flags = startIndex;
    if ((flags & 7) != 0) {
      // Bit 1 means greater, 2 equal and 4 less; with flags 0x3, textIndex 5 and endIndex 5 give
      // compare 2, which is set, so this group passes.
      int compare = textIndex > endIndex ? 1 : textIndex == endIndex ? 2 : 4;
      if ((compare & flags) == 0) {
        return false;
      }
    }
    if ((flags & 0x70) != 0) {
      int compare = textIndex > styleIndex ? 1 : textIndex == styleIndex ? 2 : 4;
      // Each later group shifts the compare result by a further 4 bits to line up with its own
      // three flag bits.
      if (((compare << 4) & flags) == 0) {
        return false;
      }
    }
    if ((flags & 0x700) != 0) {
      int compare = fieldCount > endIndex ? 1 : fieldCount == endIndex ? 2 : 4;
      if (((compare << 8) & flags) == 0) {
        return false;
      }
    }
    if ((flags & 0x7000) != 0) {
      int compare = fieldCount > styleIndex ? 1 : fieldCount == styleIndex ? 2 : 4;
      if (((compare << 12) & flags) == 0) {
        return false;
      }
    }
    return true;
  }

  public FormatInfo toFormat() {
    return new FormatInfo(startIndex, endIndex, styleIndex, textIndex, fieldCount, null);
  }
}
