/*
 * Exercises the primitives built from a keyset. The Aead taken from ObjectFactory encrypts with
 * the primary entry and puts its prefix in front. It decrypts when any entry filed under the
 * ciphertext's prefix, or the raw entry, opens it, and fails with a fixed message otherwise. The
 * validator refuses an entry whose key reports an output prefix other than the one it is filed
 * under. ByteArrayWrapper keys compare by content and don't follow later changes to the wrapped
 * array.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;

public class KeysetPrimitivesTest {
    /**
     * The two prefixes differ only in their last byte, yet they land in separate map entries.
     */
    private static final byte[] PRIMARY_PREFIX = {1, 0, 0, 0, 1};
    private static final byte[] OLD_PREFIX = {1, 0, 0, 0, 2};
    private static final byte[] PLAINTEXT = "pay 12.50".getBytes(StandardCharsets.UTF_8);
    private static final byte[] AD = {7};

    /** Marks its output with its id and opens only what carries that id. */
    private static final class MarkingAead implements Aead {
        final byte id;

        MarkingAead(int id) {
            this.id = (byte) id;
        }

        @Override
        public byte[] encrypt(byte[] plaintext, byte[] associatedData) {
            return ECIESAEADHKDFHybridEncrypt.concatenate(new byte[] {id}, plaintext);
        }

        @Override
        public byte[] decrypt(byte[] ciphertext, byte[] associatedData) throws GeneralSecurityException {
            // The leading id byte is the only thing that tells one entry's output from another's
            // here, so a wrong entry always fails.
            if (ciphertext.length == 0 || ciphertext[0] != id) {
                throw new GeneralSecurityException("not my ciphertext");
            }
            return java.util.Arrays.copyOfRange(ciphertext, 1, ciphertext.length);
        }
    }

    /**
     * The primary is added first and the others in argument order, so entries that share a prefix
     * keep that order in their list.
     */
    private static KeysetData keyset(KeysetEntry primary, KeysetEntry... others) {
        KeysetData keyset = new KeysetData(new KeysetAnnotations(Collections.emptyMap()));
        keyset.primary = primary;
        add(keyset, primary);
        for (KeysetEntry entry : others) {
            add(keyset, entry);
        }
        return keyset;
    }

    private static void add(KeysetData keyset, KeysetEntry entry) {
        // Entries are grouped by the content of their prefix, so equal prefixes from different
        // arrays share one list.
        keyset.entries.computeIfAbsent(ByteArrayWrapper.wrap(entry.prefix), prefix -> new ArrayList<>()).add(entry);
    }

    private final MarkingAead primaryAead = new MarkingAead(1);
    private final MarkingAead oldAead = new MarkingAead(2);
    private final MarkingAead rawAead = new MarkingAead(3);
    /**
     * The entry with id 9 is listed before oldAead under the same prefix, so opening an old
     * ciphertext only works if decryption goes on past a failing entry.
     */
    private final Aead aead = (Aead) ObjectFactory.INSTANCE.getPrimitive(keyset(
            new KeysetEntry(primaryAead, PRIMARY_PREFIX, null),
            new KeysetEntry(new MarkingAead(9), OLD_PREFIX, null),
            new KeysetEntry(oldAead, OLD_PREFIX, null),
            new KeysetEntry(rawAead, OutputPrefixes.EMPTY_PREFIX, null)));

    @Test
    public void encryptsWithThePrimaryPrefixAndKey() throws GeneralSecurityException {
        byte[] ciphertext = aead.encrypt(PLAINTEXT, AD);
        // The expected output is the primary prefix followed by the primary entry's own output.
        assertArrayEquals(ECIESAEADHKDFHybridEncrypt.concatenate(PRIMARY_PREFIX, primaryAead.encrypt(PLAINTEXT, AD)),
                ciphertext);
        assertArrayEquals(PLAINTEXT, aead.decrypt(ciphertext, AD));
    }

    @Test
    public void decryptsWithAnyEntryThatMatches() throws GeneralSecurityException {
        byte[] fromOldKey = ECIESAEADHKDFHybridEncrypt.concatenate(OLD_PREFIX, oldAead.encrypt(PLAINTEXT, AD));
        assertArrayEquals(PLAINTEXT, aead.decrypt(fromOldKey, AD));
        // The raw entry's output carries no prefix, so only the entry under the empty prefix can
        // open it.
        assertArrayEquals(PLAINTEXT, aead.decrypt(rawAead.encrypt(PLAINTEXT, AD), AD));
    }

    @Test
    public void failsOnACiphertextThatNoEntryOpens() {
        // The ciphertext has the primary prefix, but id 5 belongs to no entry, so every attempt
        // fails.
        byte[] fromOtherKey = ECIESAEADHKDFHybridEncrypt.concatenate(PRIMARY_PREFIX, new MarkingAead(5).encrypt(PLAINTEXT, AD));
        GeneralSecurityException e = assertThrows(GeneralSecurityException.class, () -> aead.decrypt(fromOtherKey, AD));
        assertEquals("decryption failed", e.getMessage());
    }

    /**
     * Builds key parameters whose reported output prefix is the given bytes, independent of where
     * the entry is filed.
     */
    private static KeyParameters macKey(byte[] outputPrefix) {
        return new KeyParameters() {
            @Override
            public ByteArrayWrapper getOutputPrefix() {
                return ByteArrayWrapper.wrap(outputPrefix);
            }

            @Override
            public Object getParameters() {
                return "HMAC-SHA256";
            }
        };
    }

    @Test
    public void macWrapperRefusesAKeyWithTheWrongPrefix() throws GeneralSecurityException {
        KeysetEntry good = new KeysetEntry(null, PRIMARY_PREFIX, macKey(PRIMARY_PREFIX));
        assertTrue(PrimitiveKeysetValidator.INSTANCE.validateKeyset(keyset(good)) instanceof WrappedPrimitive);

        // This entry is filed under OLD_PREFIX while its key reports PRIMARY_PREFIX, and that
        // mismatch is what makes validation throw.
        KeysetEntry wrong = new KeysetEntry(null, OLD_PREFIX, macKey(PRIMARY_PREFIX));
        GeneralSecurityException e = assertThrows(GeneralSecurityException.class,
                () -> PrimitiveKeysetValidator.INSTANCE.validateKeyset(keyset(good, wrong)));
        assertTrue(e.getMessage().contains("has wrong output prefix"));
    }

    @Test
    public void byteArrayWrapperComparesByContentAndKeepsItsOwnCopy() {
        byte[] data = {4, 5, 6};
        ByteArrayWrapper key = ByteArrayWrapper.wrap(data);
        HashMap<ByteArrayWrapper, String> map = new HashMap<>();
        map.put(key, "found");
        // Changing the source array after wrapping doesn't disturb the stored key, so the lookup
        // with the original content still finds it.
        data[0] = 9;
        assertEquals("found", map.get(ByteArrayWrapper.wrap(new byte[] {4, 5, 6})));
        // The wrapper made from the changed array holds {9, 5, 6}, so it is not equal to the first
        // one.
        assertNotEquals(key, ByteArrayWrapper.wrap(data));
    }
}
