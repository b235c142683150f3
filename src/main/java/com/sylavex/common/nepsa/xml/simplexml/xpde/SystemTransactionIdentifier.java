/*
 * Maps a transaction identifier and its local time, both optional strings kept verbatim, so no
 * time format is parsed or checked here. TransactionIdentifierData uses this one type for both its
 * merchant and payment identifiers, which are told apart only by the enclosing element name.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The XPDE <i>SystemTransactionIdentifier</i> element.
 */
@Root(name = "SystemTransactionIdentifier", strict = false)
public class SystemTransactionIdentifier {
    @Element(name = "TransactionIdentifier", required = false)
    private String transactionIdentifier;

    @Element(name = "TransactionLocalTime", required = false)
    private String transactionLocalTime;

    public String getTransactionIdentifier() {
        return transactionIdentifier;
    }

    public void setTransactionIdentifier(String transactionIdentifier) {
        this.transactionIdentifier = transactionIdentifier;
    }

    public String getTransactionLocalTime() {
        return transactionLocalTime;
    }

    public void setTransactionLocalTime(String transactionLocalTime) {
        this.transactionLocalTime = transactionLocalTime;
    }
}
