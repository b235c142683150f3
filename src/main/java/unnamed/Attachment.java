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

    public Attachment(RequestBuilder builder) {
        this.id = builder.name;
        this.sampleMimeType = builder.path;
        this.language = builder.description;
        this.selectionFlags = builder.fillMode;
        this.averageBitrate = builder.fallbackResId;
        this.peakBitrate = builder.errorResId;
        this.initializationData = builder.items;
        this.metadata = builder.target;
        this.channelCount = builder.resizeHeight;
        this.sampleRate = builder.rotation;
        this.width = builder.width;
        this.height = builder.height;
        this.formatInfo = builder.style;
    }

    /** A builder holding this format's values, for a changed copy. */
    public RequestBuilder buildUpon() {
        RequestBuilder builder = new RequestBuilder();
        builder.name = id;
        builder.path = sampleMimeType;
        builder.description = language;
        builder.fillMode = selectionFlags;
        builder.fallbackResId = averageBitrate;
        builder.errorResId = peakBitrate;
        builder.items = initializationData;
        builder.target = metadata;
        builder.resizeHeight = channelCount;
        builder.rotation = sampleRate;
        builder.width = width;
        builder.height = height;
        builder.style = formatInfo;
        return builder;
    }
}
