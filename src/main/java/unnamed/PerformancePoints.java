/*
 * prepare checks the API level that the PerformancePoint class needs. create and createDefault
 * build points without checking their arguments.
 */
package unnamed;

import android.media.MediaCodecInfo;

/** Makes the video performance points that decoders are asked to cover (API 29 and up). */
public final class PerformancePoints {
    private PerformancePoints() {}

    public static void prepare() {
        // PerformancePoint exists only from API 29, so this fails the state check on older
        // devices.
        Assertions.checkState(AndroidVersion.sdkInt >= 29);
    }

    public static MediaCodecInfo.VideoCapabilities.PerformancePoint create(int width, int height, int frameRate) {
        return new MediaCodecInfo.VideoCapabilities.PerformancePoint(width, height, frameRate);
    }

    /** 720p at 60 frames a second, which a decoder whose points can be trusted covers. */
    public static MediaCodecInfo.VideoCapabilities.PerformancePoint createDefault() {
        return create(1280, 720, 60);
    }
}
