/*
 * Wraps the platform's default X509 trust manager and adds pinning and hostname checks for server
 * chains. The constructor takes the first X509TrustManager from the default TrustManagerFactory,
 * and client checks and accepted issuers pass straight to it. checkServerTrusted first requires
 * the second certificate to match a pinned certificate digest or, failing that, a pinned
 * public-key digest. It then requires the leaf subject to contain a field built from config.host,
 * and only then runs the default trust check. Expected values, messages and digest algorithm names
 * all come from StringDecryptor.decrypt over StringTable.strings.
 */
package unnamed;

import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Locale;
import java.util.logging.Level;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class TrustManagerChain implements X509TrustManager {
    public final X509TrustManager defaultTrustManager;
    public final HostConfig config;

    public TrustManagerChain(HostConfig config) throws Exception {
        this.config = config;

        final AppLogger logger2 = AppLogger.instance;
        // The debug message is written only when a logger instance exists and ALL-level logging is
        // enabled.
        if (logger2 != null && AppLogger.isLoggable(Level.ALL)) {
            AppLogger.debug(StringDecryptor.decrypt(-212325104725133L, StringTable.strings));
        }

        TrustManagerFactory defaultTrustManagerFactory =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

        // Using null here initialises the TMF with the default trust store.
        defaultTrustManagerFactory.init((KeyStore) null);

        // Get hold of the default trust manager
        X509TrustManager x509TrustManager = null;

        // Only the first X509TrustManager is kept; a factory with none makes the constructor
        // throw.
        for (TrustManager trustManager : defaultTrustManagerFactory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                x509TrustManager = (X509TrustManager) trustManager;

                break;
            }
        }

        if (x509TrustManager == null) {
            throw new Exception(StringDecryptor.decrypt(-212449658776717L, StringTable.strings));
        }

        this.defaultTrustManager = x509TrustManager;
    }

    @Override
    public final void checkClientTrusted(
            java.security.cert.X509Certificate[] chain, String authType)
            throws CertificateException {
        // Client chains get no checks beyond the default trust manager's.
        defaultTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public final void checkServerTrusted(
            java.security.cert.X509Certificate[] chain, String authType)
            throws CertificateException {
        // The pinning checks below look at the second certificate of the chain
        if (chain == null || chain.length < 2) {
            throw new CertificateException(StringDecryptor.decrypt(-214219185302669L, StringTable.strings));
        }

        try {
            MessageDigest md = MessageDigest.getInstance(StringDecryptor.decrypt(-214283609812109L, StringTable.strings));
            // The digest covers the full DER encoding of chain[1], and ByteUtil.toHex turns it
            // into a hex string for comparison.
            String fingerprint = ByteUtil.toHex(md.digest(chain[1].getEncoded()));

            // A null hex result is logged and rejected with a CertificateException.
            if (fingerprint == null) {
                final AppLogger logger = AppLogger.instance;
                final String str2 = StringDecryptor.decrypt(-214326559485069L, StringTable.strings);
                logger.getClass();

                AppLogger.error(str2);

                throw new CertificateException(StringDecryptor.decrypt(-213965782232205L, StringTable.strings));
            }

            // Lowercasing makes the fingerprint comparison independent of the hex digit case that
            // ByteUtil.toHex produces.
            final String lowerFingerprint = fingerprint.toLowerCase(Locale.getDefault());

            // A pinned certificate goes straight on to the hostname verification
            if (!(lowerFingerprint.equals(StringDecryptor.decrypt(-213501925764237L, StringTable.strings))
                    || lowerFingerprint.equals(StringDecryptor.decrypt(-215318696930445L, StringTable.strings))
                    || lowerFingerprint.equals(StringDecryptor.decrypt(-215486200654989L, StringTable.strings))
                    || lowerFingerprint.equals(StringDecryptor.decrypt(-214030206741645L, StringTable.strings))
                    || lowerFingerprint.equals(StringDecryptor.decrypt(-213334422039693L, StringTable.strings))
                    || lowerFingerprint.equals(StringDecryptor.decrypt(-214889200200845L, StringTable.strings))
                    || lowerFingerprint.equals(StringDecryptor.decrypt(-214721696476301L, StringTable.strings))
                    || lowerFingerprint.equals(StringDecryptor.decrypt(-214575667588237L, StringTable.strings))
                    || lowerFingerprint.equals(StringDecryptor.decrypt(-216392438754445L, StringTable.strings))
                    || lowerFingerprint.equals(StringDecryptor.decrypt(-216559942478989L, StringTable.strings))
                    || lowerFingerprint.equals(StringDecryptor.decrypt(-213716674129037L, StringTable.strings))
                    || lowerFingerprint.equals(StringDecryptor.decrypt(-215103948565645L, StringTable.strings)))) {
                // Unknown certificate fingerprint, fall back to public key pinning
                final AppLogger logger = AppLogger.instance;
                // The unmatched fingerprint is logged at info level, between two fixed pieces of
                // text, before the public-key check runs.
                final String str1 = StringDecryptor.decrypt(-216177690389645L, StringTable.strings) + fingerprint + StringDecryptor.decrypt(-215795438300301L, StringTable.strings);
                logger.getClass();

                AppLogger.info(str1);

                // This second digest covers only the encoded public key of chain[1], so a
                // different certificate carrying the same key yields the same hash.
                byte[] publicKey = chain[1].getPublicKey().getEncoded();
                md = MessageDigest.getInstance(StringDecryptor.decrypt(-215872747711629L, StringTable.strings));
                // This hex string is compared exactly as returned, without lowercasing.
                String publicKeyHash = ByteUtil.toHex(md.digest(publicKey));

                if (publicKeyHash == null) {
                    final String str4 = StringDecryptor.decrypt(-215907107449997L, StringTable.strings);

                    AppLogger.error(str4);

                    throw new CertificateException(StringDecryptor.decrypt(-215520560393357L, StringTable.strings));
                }

                // A pinned public key goes on to the hostname verification
                if (!(publicKeyHash.equals(StringDecryptor.decrypt(-215584984902797L, StringTable.strings))
                        || publicKeyHash.equals(StringDecryptor.decrypt(-217225662409869L, StringTable.strings))
                        || publicKeyHash.equals(StringDecryptor.decrypt(-217504835284109L, StringTable.strings))
                        || publicKeyHash.equals(StringDecryptor.decrypt(-217015209012365L, StringTable.strings))
                        || publicKeyHash.equals(StringDecryptor.decrypt(-216736036138125L, StringTable.strings))
                        || publicKeyHash.equals(StringDecryptor.decrypt(-218655886519437L, StringTable.strings))
                        || publicKeyHash.equals(StringDecryptor.decrypt(-218376713645197L, StringTable.strings)))) {
                    // Neither the certificate nor its key matched any pinned value, so the chain
                    // is rejected.
                    AppLogger.error(StringDecryptor.decrypt(-218097540770957L, StringTable.strings));

                    throw new CertificateException(StringDecryptor.decrypt(-217758238354573L, StringTable.strings));
                }
            }
        } catch (NoSuchAlgorithmException e) {
            // A missing digest algorithm is reported as a CertificateException, so callers see a
            // single exception type.
            throw new CertificateException(StringDecryptor.decrypt(-217822662864013L, StringTable.strings));
        } catch (CertificateException e) {
            // CertificateExceptions from the pinning checks are rethrown unchanged.
            throw e;
        }

        // Verify the host
        final Locale systemDefaultLocale = Locale.getDefault();
        // The subject is lowercased and split into its fields at the commas that are not escaped;
        // one field must equal a prefix followed by config.host exactly. A host with uppercase
        // letters can therefore never match.
        final String subject = chain[0].getSubjectX500Principal().getName().toLowerCase(systemDefaultLocale);

        // The negative lookbehind keeps escaped commas (\,) inside a field. Example: a subject
        // "CN=Host,O=Org" becomes "cn=host,o=org" and splits into "cn=host" and "o=org"; a field
        // passes only if it equals the decrypted prefix joined with config.host in full.
        if (Arrays.asList(subject.split("(?<!\\\\),")).contains(StringDecryptor.decrypt(-217887087373453L, StringTable.strings) + (String) config.host)) {
            // The default trust manager validates the full chain only after the pinning and
            // hostname checks have passed.
            defaultTrustManager.checkServerTrusted(chain, authType);
        } else {
            final AppLogger logger = AppLogger.instance;
            final String str4 = StringDecryptor.decrypt(-217938626981005L, StringTable.strings).concat(subject);
            logger.getClass();

            AppLogger.debug(str4);

            // A subject with no matching field is logged at debug level and rejected.
            throw new CertificateException(StringDecryptor.decrypt(-219648023964813L, StringTable.strings));
        }
    }

    @Override
    public final java.security.cert.X509Certificate[] getAcceptedIssuers() {
        // Accepted issuers come unchanged from the default trust manager.
        return defaultTrustManager.getAcceptedIssuers();
    }
}
