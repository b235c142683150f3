/*
 * Walks every entry list of the keyset. For each entry whose key data is a KeyParameters, it
 * compares a wrapped copy of the entry's prefix with the prefix that key reports. The first
 * mismatch aborts with a GeneralSecurityException naming the parameters and both prefixes, and
 * entries with other key data are not checked. Only when all checked entries match is the keyset
 * handed to a new WrappedPrimitive. Callers use the shared INSTANCE, and PrimitiveKeyClass is
 * reported as both primitive and key class.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

/**
 * Wraps a keyset after checking that every key with parameters has the output prefix of its entry.
 */
public final class PrimitiveKeysetValidator implements KeyTypeManager {
    public static final PrimitiveKeysetValidator INSTANCE = new PrimitiveKeysetValidator();
    public static final Logger logger = Logger.getLogger(PrimitiveKeysetValidator.class.getName());
    public static final byte[] SINGLE_ZERO_BYTE = {0};

    @Override
    public Object validateKeyset(KeysetData keyset) throws GeneralSecurityException {
        for (List<KeysetEntry> entryList : keyset.entries.values()) {
            for (KeysetEntry entry : entryList) {
                EntryKey keyData = entry.keyData;
                if (!(keyData instanceof KeyParameters)) {
                    continue;
                }
                KeyParameters keyParameters = (KeyParameters) keyData;
                byte[] prefix = entry.prefix;
                // The entry's prefix is copied before wrapping, and a null prefix is passed on as
                // null.
                ByteArrayWrapper expectedByteArrayWrapper =
                        ByteArrayWrapper.wrap(prefix == null ? null : Arrays.copyOf(prefix, prefix.length));
                // Equality is decided by ByteArrayWrapper.equals on the expected wrapper against
                // the prefix the key reports.
                if (!expectedByteArrayWrapper.equals(keyParameters.getOutputPrefix())) {
                    throw new GeneralSecurityException(
                            "Mac Key with parameters "
                                    + keyParameters.getParameters()
                                    + " has wrong output prefix ("
                                    + keyParameters.getOutputPrefix()
                                    + ") instead of ("
                                    + expectedByteArrayWrapper
                                    + ")");

                }
            }
        }
        // The keyset object itself is passed on, not a filtered copy.
        return new WrappedPrimitive(keyset);
    }

    @Override
    public Class getPrimitiveClass() {
        return PrimitiveKeyClass.class;
    }

    @Override
    public Class getKeyClass() {
        return PrimitiveKeyClass.class;
    }

}
