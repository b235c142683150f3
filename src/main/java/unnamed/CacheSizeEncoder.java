/*
 * Writes a CacheSizeSnapshot through an EncoderContext as two tagged fields: current size first,
 * then maximum size, both in bytes. The static block builds the two field descriptors once, and
 * INSTANCE is the shared encoder.
 */
package unnamed;

import java.io.IOException;
import java.util.HashMap;

public final class CacheSizeEncoder implements ValueEncoder {

  public static final FieldSpec currentCacheSizeBytesKey;

  public static final FieldSpec maxCacheSizeBytesKey;

  public static final CacheSizeEncoder INSTANCE = new CacheSizeEncoder();

  static {
    // Each field descriptor carries a FieldTag annotation; the current-size field gets tag 1 and
    // the max-size field gets tag 2.
    HashMap currentMap = AnnotationMaps.singletonMap(FieldTag.class, new FieldTagImpl(1));
    currentCacheSizeBytesKey =
        new FieldSpec("currentCacheSizeBytes", AnnotationMaps.unmodifiableCopy(currentMap));
    HashMap maxMap = AnnotationMaps.singletonMap(FieldTag.class, new FieldTagImpl(2));
    maxCacheSizeBytesKey =
        new FieldSpec("maxCacheSizeBytes", AnnotationMaps.unmodifiableCopy(maxMap));
  }

  @Override
  public final void encode(Object value, Object target) throws IOException {
    // These casts throw ClassCastException if value or target is of another type.
    CacheSizeSnapshot cacheSizeSnapshot = (CacheSizeSnapshot) value;
    EncoderContext writer = (EncoderContext) target;
    writer.add(currentCacheSizeBytesKey, cacheSizeSnapshot.currentCacheSizeBytes);
    writer.add(maxCacheSizeBytesKey, cacheSizeSnapshot.maxCacheSizeBytes);
  }
}
