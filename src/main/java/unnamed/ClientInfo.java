/*
 * Declares only the client type enum, whose first constant, UNKNOWN, has ordinal 0.
 */
package unnamed;

/**
 * What a log upload says of the client sending it.
 */
public abstract class ClientInfo {

    public enum ClientType {
        UNKNOWN,
        ANDROID_FIREBASE
    }
}
