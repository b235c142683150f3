/*
 * Stand-in for the video frame processor that SurfaceRenderer feeds, part of a renderer that is not
 * rebuilt: it records that it was initialized and the input stream registered last.
 */
package unnamed;

public final class VideoSinkBase {
    public boolean initialized;
    public FormatInfo inputFormatInfo;
    public int inputWidth;
    public int inputHeight;

    public void initialize() {
        initialized = true;
    }

    public void registerInputStream(FormatInfo formatInfo, int width, int height) {
        Assertions.checkState(initialized);
        inputFormatInfo = formatInfo;
        inputWidth = width;
        inputHeight = height;
    }
}
