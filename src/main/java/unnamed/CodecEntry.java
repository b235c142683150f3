/*
 * Pairs a codec name with the capabilities queried for one MIME type;
 * CodecSelector.defaultSelector creates one for each matching decoder.
 */
package unnamed;

import android.media.MediaCodecInfo;

/** A decoder by name, with its capabilities for the MIME type it was found for. */
public final class CodecEntry {
    public final String name;
    public final MediaCodecInfo.CodecCapabilities capabilities;

    public CodecEntry(String name, MediaCodecInfo.CodecCapabilities capabilities) {
        this.name = name;
        this.capabilities = capabilities;
    }
}
