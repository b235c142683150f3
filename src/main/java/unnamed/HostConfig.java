/*
 * The constructor takes a String but stores it in an Object field.
 */
package unnamed;

/**
 * The server a {@link TrustManagerChain} checks certificates for.
 */
public class HostConfig {
    public final Object host;

    public HostConfig(String host) {
        this.host = host;
    }
}
