/*
 * Mutable builder whose public fields are set directly or through setters, after which build
 * passes the builder to the Attachment constructor. The no-argument constructor gives most numeric
 * fields -1 as their unset value, sets timeoutMillis to Long.MAX_VALUE, and sets placeholder to an
 * empty list. The int constructor sets none of these.
 */
package unnamed;

import java.util.List;

public final class RequestBuilder {

    public int lineCount;

    public int selectionFlags;

    public String id;

    public String title;

    public String text;

    public int width;

    public int height;

    public String label;

    public String language;

    public EntryList metadata;

    public Attachment attachment;

    public String tag;

    public String sampleMimeType;

    public List initializationData;

    public Transformer transformer;

    public int columns;

    public byte[] data;

    public FormatInfo formatInfo;

    public SampleList placeholder;

    public int peakBitrate;

    public int averageBitrate;

    public int memoryPolicy;

    public int diskPolicy;

    public long timeoutMillis;

    public int priority;

    public int spacing;

    public float aspectRatio;

    public float alpha;

    public int resizeWidth;

    public int channelCount;

    public int sampleRate;

    public int quality;

    public int maxAge;

    public int sampleSize;

    public int gravity;

    public int scaleType;

    public int mode;

    public RequestBuilder() {
        // placeholder starts as the shared empty list rather than null.
        this.placeholder = ImmutableSampleList.EMPTY;
        this.peakBitrate = -1;
        this.averageBitrate = -1;
        this.memoryPolicy = -1;
        this.diskPolicy = -1;
        this.timeoutMillis = Long.MAX_VALUE;
        this.priority = -1;
        this.spacing = -1;
        this.aspectRatio = -1.0f;
        // alpha starts at 1.0 and sampleSize at 1, not at -1 like most other numeric fields.
        this.alpha = 1.0f;
        this.resizeWidth = -1;
        this.channelCount = -1;
        this.sampleRate = -1;
        this.quality = -1;
        this.maxAge = -1;
        this.sampleSize = 1;
        this.gravity = -1;
        this.scaleType = -1;
        this.mode = 0;
    }

    public final Attachment build() {
        // Attachment receives the builder itself and reads the fields from it.
        return new Attachment(this);
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final void setFormatInfo(FormatInfo formatInfo) {
        this.formatInfo = formatInfo;
    }

    public final void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public final void setInitializationData(ImmutableSampleList initializationData) {
        this.initializationData = initializationData;
    }

    public final void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /**
     * The MIME type is stored after MimeTypeUtil.normalize, not as it was passed in.
     */
    public final void setSampleMimeType(String sampleMimeType) {
        this.sampleMimeType = MimeTypeUtil.normalize(sampleMimeType);
    }

    public final void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * This constructor leaves every field at the Java default of 0, 0.0 or null. So placeholder is
     * null and alpha is 0, unlike with the no-argument constructor.
     */
    public RequestBuilder(int unused) {
    }
}
