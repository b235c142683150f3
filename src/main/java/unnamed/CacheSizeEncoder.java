package unnamed;

import java.io.IOException;
import java.util.HashMap;

public final class CacheSizeEncoder implements Encoder {

  public static final FieldDescriptor currentCacheSizeBytesKey;

  public static final FieldDescriptor maxCacheSizeBytesKey;

  public static final CacheSizeEncoder INSTANCE = new CacheSizeEncoder();

  static {
    // Protobuf field numbers: currentCacheSizeBytes is 1 and maxCacheSizeBytes is 2. Renumbering
    // changes the encoded output for both fields.
    HashMap currentMap = MapUtils.of(ProtoField.class, new ProtoFieldImpl(1));
    currentCacheSizeBytesKey =
        new FieldDescriptor("currentCacheSizeBytes", MapUtils.unmodifiableCopy(currentMap));
    HashMap maxMap = MapUtils.of(ProtoField.class, new ProtoFieldImpl(2));
    maxCacheSizeBytesKey =
        new FieldDescriptor("maxCacheSizeBytes", MapUtils.unmodifiableCopy(maxMap));
  }

  @Override
  public final void encode(Object value, Object target) throws IOException {
    // Any other argument types throw ClassCastException. Both fields are always written, current
    // before max.
    CacheSizeSnapshot cacheSizeSnapshot = (CacheSizeSnapshot) value;
    ValueWriter writer = (ValueWriter) target;
    long currentCacheSizeBytes = cacheSizeSnapshot.currentCacheSizeBytes;
    writer.write(currentCacheSizeBytesKey, currentCacheSizeBytes);
    writer.write(maxCacheSizeBytesKey, cacheSizeSnapshot.maxCacheSizeBytes);
  }
}
