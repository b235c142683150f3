/*
 * Defines decoder lookup by MIME type and supplies a default that scans every codec the platform
 * lists. Encoders are skipped and the MIME match ignores case. A codec is kept only if it supports
 * secure and tunneled playback in the cases where the caller asks for them.
 */
package unnamed;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.ArrayList;
import java.util.List;

/** Chooses the decoders for a MIME type; defaultSelector asks the device's codec list. */
public interface CodecSelector {
    CodecSelector defaultSelector = (mimeType, secure, tunneling) -> {
        ArrayList<CodecEntry> decoders = new ArrayList<>();
        try {
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
                if (info.isEncoder()) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    if (!type.equalsIgnoreCase(mimeType)) {
                        continue;
                    }
                    MediaCodecInfo.CodecCapabilities capabilities = info.getCapabilitiesForType(type);
                    // A false flag waives its feature check; e.g. secure=true with tunneling=false
                    // keeps any decoder that has FEATURE_SecurePlayback, whatever its tunneling
                    // support.
                    if ((!secure || capabilities.isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_SecurePlayback))
                            && (!tunneling || capabilities.isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_TunneledPlayback))) {
                        decoders.add(new CodecEntry(info.getName(), capabilities));
                    }
                }
            }
        } catch (RuntimeException e) {
            // Runtime failures from the platform query become the checked CodecQueryException,
            // which callers must handle.
            throw new CodecQueryException(e);
        }
        // An empty list, not an exception, means no decoder matched.
        return decoders;
    };

    List<CodecEntry> getDecoders(String mimeType, boolean secure, boolean tunneling) throws CodecQueryException;
}
