/*
 * Encodes a LogSourceMetrics value by adding its logSource and logEventDropped fields to an
 * EncoderContext. Each field goes under a descriptor that the static initializer builds once.
 */
package unnamed;

import java.io.IOException;
import java.util.HashMap;

public final class LogEventEncoder implements ValueEncoder {
    public static final LogEventEncoder INSTANCE = new LogEventEncoder();
    public static final FieldSpec logSourceDescriptor;
    public static final FieldSpec logEventDroppedDescriptor;

    static {
        // The descriptors carry field tags 1 and 2 as annotations passed through
        // AnnotationMaps.unmodifiableCopy, and encode adds the fields in that tag order.
        HashMap logSourceMap = AnnotationMaps.singletonMap(FieldTag.class, new FieldTagImpl(1));
        logSourceDescriptor = new FieldSpec("logSource", AnnotationMaps.unmodifiableCopy(logSourceMap));
        HashMap logEventDroppedMap = AnnotationMaps.singletonMap(FieldTag.class, new FieldTagImpl(2));
        logEventDroppedDescriptor = new FieldSpec("logEventDropped", AnnotationMaps.unmodifiableCopy(logEventDroppedMap));
    }

    @Override
    public final void encode(Object value, Object context) throws IOException {
        // value and context are cast without checks, so an object of any other type throws
        // ClassCastException.
        LogSourceMetrics metrics = (LogSourceMetrics) value;
        EncoderContext encoderContext = (EncoderContext) context;
        encoderContext.add(logSourceDescriptor, metrics.logSource);
        encoderContext.add(logEventDroppedDescriptor, metrics.logEventDropped);
    }
}
