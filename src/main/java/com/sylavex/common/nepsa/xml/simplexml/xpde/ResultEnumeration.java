/*
 * Pairs each result constant with its XML spelling, which differs from name(): REFUSED gives
 * "Refused" through xmlValue().
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

/**
 * The result of an XPDE exchange, as carried in <i>Status/Result</i>.
 */
public enum ResultEnumeration {
    SUCCESS("Success"),
    REFUSED("Refused"),
    ERROR("Error"),
    INTERMEDIATE("Intermediate");

    private final String value;

    ResultEnumeration(String value) {
        this.value = value;
    }

    public String xmlValue() {
        return value;
    }
}
