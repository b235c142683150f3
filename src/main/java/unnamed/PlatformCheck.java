/*
 * Looks up the class by name; a ClassNotFoundException means false.
 */
package unnamed;

/**
 * Whether the Conscrypt TLS provider is on the platform.
 */
public final class PlatformCheck {

    public static boolean verify() {
        try {
            // When the class is found, this also loads and initializes it; other loading errors
            // are not caught.
            Class.forName("org.conscrypt.Conscrypt");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
