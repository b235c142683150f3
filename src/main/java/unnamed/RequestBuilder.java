package unnamed;

import java.util.List;

public final class RequestBuilder {

    public int lineCount;

    public int fillMode;

    public String name;

    public String title;

    public String text;

    public int width;

    public int height;

    public String label;

    public String description;

    public EntryList target;

    public Attachment attachment;

    public String tag;

    public String path;

    public List items;

    public Transformer transformer;

    public int columns;

    public byte[] data;

    public FormatInfo style;

    public SampleList placeholder;

    public int errorResId;

    public int fallbackResId;

    public int memoryPolicy;

    public int diskPolicy;

    public long timeoutMillis;

    public int priority;

    public int spacing;

    public float aspectRatio;

    public float alpha;

    public int resizeWidth;

    public int resizeHeight;

    public int rotation;

    public int quality;

    public int maxAge;

    public int sampleSize;

    public int gravity;

    public int scaleType;

    public int mode;

    /**
     * Most fields start at -1 to mean not set. alpha starts at 1.0, sampleSize at 1, mode at 0 and
     * timeoutMillis at Long.MAX_VALUE.
     */
    public RequestBuilder() {
        SampleListIterator emptyIterator = SampleList.EMPTY_ITERATOR;
        this.placeholder = ImmutableSampleList.EMPTY;
        this.errorResId = -1;
        this.fallbackResId = -1;
        this.memoryPolicy = -1;
        this.diskPolicy = -1;
        this.timeoutMillis = Long.MAX_VALUE;
        this.priority = -1;
        this.spacing = -1;
        this.aspectRatio = -1.0f;
        this.alpha = 1.0f;
        this.resizeWidth = -1;
        this.resizeHeight = -1;
        this.rotation = -1;
        this.quality = -1;
        this.maxAge = -1;
        this.sampleSize = 1;
        this.gravity = -1;
        this.scaleType = -1;
        this.mode = 0;
    }

    /**
     * The builder is passed whole, so changes made to it after build are not guarded against here.
     */
    public final Attachment build() {
        return new Attachment(this);
    }

    public final void setLabel(String str) {
        this.label = str;
    }

    public final void setStyle(FormatInfo style) {
        this.style = style;
    }

    public final void setSpacing(int i) {
        this.spacing = i;
    }

    public final void setItems(ImmutableSampleList immutableSampleList) {
        this.items = immutableSampleList;
    }

    public final void setAlpha(float f) {
        this.alpha = f;
    }

    /**
     * The path is stored after MimeTypeUtil.normalize, not as it was passed in.
     */
    public final void setPath(String str) {
        this.path = MimeTypeUtil.normalize(str);
    }

    public final void setPriority(int i) {
        this.priority = i;
    }

    /**
     * This constructor sets no sentinels: ints are 0, alpha is 0.0 and placeholder is null.
     */
    public RequestBuilder(int i) {
    }
}
