/*
 * Stand-in for ably-android's RegistrationToken (only in the ably-android AAR, whose other classes
 * clash with the served ably-java): the kinds of push token.
 */
package io.ably.lib.types;

/**
 * Holds only the Type enum, unlike ably-android's class, which also carries the token and its
 * type.
 */
public final class RegistrationToken {
    public enum Type {
        GCM, FCM
    }
}
