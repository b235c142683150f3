/*
 * Supplies channel encryption parameters and request ids, drawing all randomness from one shared
 * SecureRandom. A static block picks the AES key size once, at class load. createChannelCipher
 * does one of three things: it makes fresh AES parameters with that key size and a random IV, it
 * passes given ChannelCipherParams straight through, or it rejects any other options object.
 */
package unnamed;

import io.ably.lib.types.AblyException;
import io.ably.lib.types.Param;
import io.ably.lib.util.Base64Coder;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public abstract class ChannelCrypto {

    public static final SecureRandom secureRandom = new SecureRandom();
    public static final int aesKeyBits;

    static {
        int keyBits;
        try {
            // Uses 256-bit keys only when the runtime's policy allows AES keys of at least 256
            // bits; otherwise, or if AES is unknown, it falls back to 128.
            keyBits = Cipher.getMaxAllowedKeyLength("aes") < 256 ? 128 : 256;
        } catch (NoSuchAlgorithmException e) {
            keyBits = 128;
        }
        aesKeyBits = keyBits;
    }

    public static ChannelCipherParams createChannelCipher(Object options) throws AblyException {
        if (options == null) {
            try {
                KeyGenerator keyGen = KeyGenerator.getInstance("aes".toUpperCase(Locale.ROOT));
                keyGen.init(ChannelCrypto.aesKeyBits);
                SecretKey key = keyGen.generateKey();
                byte[] raw = key.getEncoded();
                // The IV is 16 bytes, one AES block, filled from the shared SecureRandom.
                byte[] iv = new byte[16];
                secureRandom.nextBytes(iv);
                return new ChannelCipherParams("aes", raw, iv);
            } catch(NoSuchAlgorithmException ignored) {}
        } else if(options instanceof ChannelCipherParams) {
            return (ChannelCipherParams)options;
        } else {
            throw ErrorLogger.createException(400, 40000, "ChannelOptions not supported");
        }
        // Reached only when key generation threw NoSuchAlgorithmException, so the caller then gets
        // null.
        return null;
    }

    public static Param generateRequestId() {
        // Nine random bytes from the shared SecureRandom feed Base64Coder.encode.
        byte[] array = new byte[9];
        secureRandom.nextBytes(array);
        // Nine bytes form exactly three 3-byte groups, so the id is 12 Base64 characters with no
        // padding.
        char nonce[] = Base64Coder.encode(array, 9);
        return new Param("request_id", new String(nonce));
    }
}
