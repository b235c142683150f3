/*
 * Copies every field of a RequestBuilder into final fields, and buildUpon does the reverse. A
 * changed format is made by editing the returned builder and passing it to the constructor.
 * Primitive values are copied. The initializationData list, metadata and formatInfo references are
 * shared between the format, the builder it came from and any builder made from it, so changing
 * those objects changes every holder of them.
 */
package unnamed;

import java.util.List;

/** An immutable media format, built from a RequestBuilder. */
public final class Attachment {
    public final String id;
    public final String sampleMimeType;
    public final String language;
    public final int selectionFlags;
    public final int averageBitrate;
    public final int peakBitrate;
    public final List initializationData;
    public final EntryList metadata;
    public final int channelCount;
    public final int sampleRate;
    public final int width;
    public final int height;
    public final FormatInfo formatInfo;

    /**
     * Reads the builder's fields at this moment only, so later changes to the builder's primitive
     * fields leave this format alone.
     */
    public Attachment(RequestBuilder builder) {
        this.id = builder.id;
        this.sampleMimeType = builder.sampleMimeType;
        this.language = builder.language;
        this.selectionFlags = builder.selectionFlags;
        this.averageBitrate = builder.averageBitrate;
        this.peakBitrate = builder.peakBitrate;
        this.initializationData = builder.initializationData;
        this.metadata = builder.metadata;
        this.channelCount = builder.channelCount;
        this.sampleRate = builder.sampleRate;
        this.width = builder.width;
        this.height = builder.height;
        this.formatInfo = builder.formatInfo;
    }

    /** A builder holding this format's values, for a changed copy. */
    public RequestBuilder buildUpon() {
        RequestBuilder builder = new RequestBuilder();
        builder.id = id;
        builder.sampleMimeType = sampleMimeType;
        builder.language = language;
        builder.selectionFlags = selectionFlags;
        builder.averageBitrate = averageBitrate;
        builder.peakBitrate = peakBitrate;
        builder.initializationData = initializationData;
        builder.metadata = metadata;
        builder.channelCount = channelCount;
        builder.sampleRate = sampleRate;
        builder.width = width;
        builder.height = height;
        builder.formatInfo = formatInfo;
        return builder;
    }
}
