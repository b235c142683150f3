package unnamed;

import android.media.MediaCodecInfo;

/** A decoder by name, with its capabilities for the MIME type it was found for. */
public final class CodecEntry {
    public final String name;
    public final MediaCodecInfo.CodecCapabilities codecInfo;

    public CodecEntry(String name, MediaCodecInfo.CodecCapabilities codecInfo) {
        this.name = name;
        this.codecInfo = codecInfo;
    }
}
