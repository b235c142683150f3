/*
 * Checks whether a codec's reported performance points cover a requested video size and frame
 * rate, returning 0, 1 or 2. 2 means a point covers the request, 1 means none does and the points
 * are not ignored, and 0 means there are no points or they are ignored. Whether to ignore them is
 * decided once and cached in Assertions.ignorePerformancePoints.
 */
package unnamed;

import android.media.MediaCodecInfo;

import java.util.List;

public abstract class VideoPerformanceChecker {
    public static int checkPerformanceSupport(MediaCodecInfo.VideoCapabilities videoCapabilities, int width, int height, double frameRate) {
        List<MediaCodecInfo.VideoCapabilities.PerformancePoint> supportedPerformancePoints = videoCapabilities.getSupportedPerformancePoints();
        if (supportedPerformancePoints == null || supportedPerformancePoints.isEmpty()) {
            return 0;
        }
        PerformancePoints.prepare();
        // The frame rate is truncated to int, so 29.97 becomes 29.
        MediaCodecInfo.VideoCapabilities.PerformancePoint requestedPoint = PerformancePoints.create(width, height, (int) frameRate);
        int coverage = 1;
        int index = 0;
        while (true) {
            if (index >= supportedPerformancePoints.size()) {
                break;
            }
            // The search stops at the first covering point.
            if (supportedPerformancePoints.get(index).covers(requestedPoint)) {
                coverage = 2;
                break;
            }
            index++;
        }
        if (coverage == 1) {
            // Cached decision whether the reported performance points should be ignored
            Boolean ignorePoints = Assertions.ignorePerformancePoints;
            if (ignorePoints == null) {
                int sdkInt = AndroidVersion.sdkInt;
                boolean ignore = true;
                // On SDK 35 and above the points are never ignored, and no decoder query is made.
                if (sdkInt >= 35) {
                    ignorePoints = Boolean.FALSE;
                } else {
                    // Below 35, the default AVC decoders decide. The loop stops at the first
                    // decoder that reports points, which clears ignore only if one of those points
                    // covers the default point. If that point is not covered, no decoder reports
                    // points, or the query fails, ignore stays true.
                    try {
                        RequestBuilder requestBuilder = new RequestBuilder();
                        requestBuilder.sampleMimeType = MimeTypeUtil.normalize("video/avc");
                        Attachment attachment = new Attachment(requestBuilder);
                        if (attachment.sampleMimeType != null) {
                            ImmutableSampleList decoders = CodecLookup.findDecoders(CodecSelector.defaultSelector, attachment, false, false);
                            for (int codecIndex = 0; codecIndex < decoders.size; codecIndex++) {
                                MediaCodecInfo.CodecCapabilities capabilities = ((CodecEntry) decoders.get(codecIndex)).capabilities;
                                if (capabilities != null && ((CodecEntry) decoders.get(codecIndex)).capabilities.getVideoCapabilities() != null) {
                                    List<MediaCodecInfo.VideoCapabilities.PerformancePoint> codecPoints = ((CodecEntry) decoders.get(codecIndex)).capabilities.getVideoCapabilities().getSupportedPerformancePoints();
                                    if (codecPoints != null && !codecPoints.isEmpty()) {
                                        PerformancePoints.prepare();
                                        MediaCodecInfo.VideoCapabilities.PerformancePoint defaultPoint = PerformancePoints.createDefault();
                                        int pointIndex = 0;
                                        int codecCoverage = 1;
                                        while (true) {
                                            if (pointIndex >= codecPoints.size()) {
                                                break;
                                            }
                                            if (codecPoints.get(pointIndex).covers(defaultPoint)) {
                                                codecCoverage = 2;
                                                break;
                                            }
                                            pointIndex++;
                                        }
                                        if (codecCoverage == 1) {
                                            break;
                                        }
                                        ignore = false;
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (CodecQueryException e) {
                        // Keep the default when the decoders cannot be queried
                    }
                    ignorePoints = Boolean.valueOf(ignore);
                }
                // Once stored, the cached value lets later calls skip the decoder query.
                Assertions.ignorePerformancePoints = ignorePoints;
            }
            // Only the no-cover case reaches this check; a covering point returns 2 even when the
            // points would be ignored.
            if (ignorePoints.booleanValue()) {
                return 0;
            }
        }
        return coverage;
    }
}
