/*
 * Maps each named extended result to its numeric code and back. getCode gives the number, and
 * fromInt scans all constants in turn, so a code with no constant yields null rather than an
 * exception.
 */
package com.sylavex.common.client.model;

/**
 * Extended result codes that the SDK names. MAC_ERROR is 91, the code StandAloneClient answers
 * with the MAC dialog; the account codes are those of its login error dialogs.
 */
public enum ExtendedResult {
    SYS_ERROR(1),
    SYS_REFUSED(2),
    INCORRECT_PASSWORD(60),
    LOCKED_ACCOUNT(61),
    SESSION_TIMEOUT(63),
    AUTHENTICATION_ERROR(64),
    UNKNOWN_ACCOUNT(65),
    NO_ACCESS(70),
    EXPIRED_PASSWORD(71),
    SYS_UPDATE_NEEDED(72),
    MAC_ERROR(91);

    private final int code;

    ExtendedResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * The result with that code, or null for a code the SDK does not name.
     */
    public static ExtendedResult fromInt(int code) {
        // Codes are distinct among the constants, so the first match is the only one: 61 gives
        // LOCKED_ACCOUNT, while 62 gives null.
        for (ExtendedResult result : values()) {
            if (result.code == code) {
                return result;
            }
        }
        return null;
    }
}
