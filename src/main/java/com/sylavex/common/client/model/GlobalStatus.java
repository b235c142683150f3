/*
 * Names the three overall outcomes of a response and parses them back from text; toString returns
 * the same text.
 */
package com.sylavex.common.client.model;

public enum GlobalStatus {
    SUCCESS("Success"),
    REFUSED("Refused"),
    ERROR("Error");

    private final String text;

    GlobalStatus(String text) {
        this.text = text;
    }

    /**
     * The status of a response's raw text, or null when it is none of them.
     */
    public static GlobalStatus fromString(String text) {
        for (GlobalStatus status : values()) {
            // Matching ignores case, so "success" or "SUCCESS" give SUCCESS; a null text matches
            // nothing and yields null.
            if (status.text.equalsIgnoreCase(text)) {
                return status;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return text;
    }
}
