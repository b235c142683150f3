/*
 * Acts as an AEAD over a set of keys: encrypt uses the primary entry's primitive and puts a copy
 * of the primary prefix in front of its output. decrypt first treats the first five bytes as a key
 * prefix and tries each entry registered for it on the rest. It then tries each entry with the
 * empty prefix on the whole ciphertext, and throws only after all of them fail.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.util.Arrays;

public final class PrimitiveSetCipher implements Aead {
    public final KeysetData keysetHandle;
    public final Monitor encryptMonitor;
    public final Monitor decryptMonitor;

    public PrimitiveSetCipher(KeysetData keysetHandle) {
        this.keysetHandle = keysetHandle;
        // Only a keyset with entries is registered with ErrorLogger2; in both branches the two
        // monitors end up as ErrorLogger2.DEFAULT_MONITOR.
        if (!keysetHandle.keysetInfo.entries.isEmpty()) {
            MonitoringClient registeredClient =
                    MonitoringRegistry.INSTANCE.clientReference.get();
            // A client registered in MonitoringRegistry wins; otherwise the default client is
            // used.
            MonitoringClient client =
                    registeredClient == null ? MonitoringRegistry.DEFAULT_CLIENT : registeredClient;
            Monitor monitor = ErrorLogger2.DEFAULT_MONITOR;
            ErrorLogger2.registerKeyset(keysetHandle);
            client.getClass();
            encryptMonitor = monitor;
            decryptMonitor = monitor;
        } else {
            encryptMonitor = ErrorLogger2.DEFAULT_MONITOR;
            decryptMonitor = ErrorLogger2.DEFAULT_MONITOR;
        }
    }

    @Override
    public byte[] encrypt(final byte[] plaintext, final byte[] associatedData)
            throws GeneralSecurityException {

        try {
            byte[] prefix = keysetHandle.primary.prefix;
            // Output is the prefix followed by the inner ciphertext, so a 5-byte prefix and a
            // 40-byte inner result give 45 bytes.
            byte[] ciphertext =
                    ECIESAEADHKDFHybridEncrypt
                            .concatenate(prefix == null ? null : Arrays.copyOf(prefix, prefix.length),
                                    ((Aead) keysetHandle.primary.primitive)
                                            .encrypt(plaintext, associatedData));
            encryptMonitor.getClass();

            return ciphertext;

        } catch (GeneralSecurityException e) {
            encryptMonitor.getClass();
            // Failures of the primary primitive are rethrown unchanged.
            throw e;
        }
    }

    @Override
    public byte[] decrypt(final byte[] ciphertext, final byte[] associatedData)
            throws GeneralSecurityException {
        // Handle header prefix bytes
        if (ciphertext.length > 5) {
            // Ciphertexts of five bytes or fewer skip straight to the empty-prefix pass; for a
            // 45-byte input, bytes 0 to 4 select candidate entries and the other 40 are decrypted.
            byte[] prefix = Arrays.copyOf(ciphertext, 5);
            byte[] ctNoPrefix = Arrays.copyOfRange(ciphertext, 5, ciphertext.length);
            for (KeysetEntry entry : keysetHandle.getEntriesForPrefix(prefix)) {
                // try the entry
                try {
                    Aead aead = (Aead) entry.primitive;
                    byte[] output = aead.decrypt(ctNoPrefix, associatedData);

                    decryptMonitor.getClass();
                    return output;
                } catch (GeneralSecurityException e) {
                    // A failing candidate is logged and the next entry with the same prefix is
                    // tried.
                    ObjectFactory.logger.info("ciphertext prefix matches a key, but cannot decrypt: " + e);
                }
            }
        }
        // Handle no prefix
        for (KeysetEntry entry : keysetHandle.getEntriesForPrefix(OutputPrefixes.EMPTY_PREFIX)) {
            // try the entry
            try {
                Aead aead = (Aead) entry.primitive;
                // The full ciphertext is decrypted here, including bytes the prefixed pass set
                // aside, so a ciphertext whose start equals some key prefix can still open with an
                // unprefixed key.
                byte[] output = aead.decrypt(ciphertext, associatedData);

                decryptMonitor.getClass();
                return output;
            } catch (GeneralSecurityException e) {
            }
        }

        decryptMonitor.getClass();
        // Reached when no prefixed or unprefixed entry decrypts; this exception carries none of
        // the individual failures.
        throw new GeneralSecurityException("decryption failed");
    }
}
