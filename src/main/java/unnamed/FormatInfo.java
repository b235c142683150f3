/*
 * An immutable record of colour metadata; UNSET has every field at -1 and no HDR bytes, so it is
 * never valid.
 */
package unnamed;

/** The colour values of a video format; -1 marks a value that is not set. */
public final class FormatInfo {
    public static final FormatInfo UNSET = new FormatInfo(-1, -1, -1, -1, -1, null);

    public final int colorSpace;
    public final int colorRange;
    public final int colorTransfer;
    public final int lumaBitdepth;
    public final int chromaBitdepth;
    /**
     * The array is stored as given, so the caller and this object share it.
     */
    public final byte[] hdrStaticInfo;

    public FormatInfo(int colorSpace, int colorRange, int colorTransfer, int lumaBitdepth, int chromaBitdepth, byte[] hdrStaticInfo) {
        this.colorSpace = colorSpace;
        this.colorRange = colorRange;
        this.colorTransfer = colorTransfer;
        this.lumaBitdepth = lumaBitdepth;
        this.chromaBitdepth = chromaBitdepth;
        this.hdrStaticInfo = hdrStaticInfo;
    }

    /** Whether colour space, range and transfer are all set. */
    public boolean isValid() {
        // Bit depths and HDR bytes are not checked: (1, 2, 6, -1, -1, null) is valid, while any -1
        // among the first three values is not.
        return colorSpace != -1 && colorRange != -1 && colorTransfer != -1;
    }
}
