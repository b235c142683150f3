/*
 * Maps MeanOfPayment: type, entry mode, identifiers, expiry date and a nested
 * MeanOfPaymentComplementaryData, which may in turn carry CardData. Every value is an optional
 * element kept as raw text, so a format such as the expiry date is whatever the document holds,
 * and an absent element leaves its field null.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The XPDE <i>MeanOfPayment</i> element.
 */
@Root(name = "MeanOfPayment", strict = false)
public class MeanOfPayment {
    @Element(name = "Type", required = false)
    private String type;

    @Element(name = "EntryMode", required = false)
    private String entryMode;

    /**
     * Null when the element is absent; code that reaches CardData through
     * getComplementaryData().getCardData() must check both steps.
     */
    @Element(name = "ComplementaryData", required = false)
    private MeanOfPaymentComplementaryData complementaryData;

    /**
     * Has a getter but no setter, so Java code only reads it, after a document has been parsed.
     */
    @Element(name = "Identifier", required = false)
    private String identifier;

    @Element(name = "AccountIdentifier", required = false)
    private String accountIdentifier;

    /**
     * Read and written as its own element, apart from AccountIdentifier; nothing here derives one
     * value from the other.
     */
    @Element(name = "MaskedAccountIdentifier", required = false)
    private String maskedAccountIdentifier;

    @Element(name = "ExpirationDate", required = false)
    private String expirationDate;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getEntryMode() {
        return entryMode;
    }

    public void setEntryMode(String entryMode) {
        this.entryMode = entryMode;
    }

    public MeanOfPaymentComplementaryData getComplementaryData() {
        return complementaryData;
    }

    public void setComplementaryData(MeanOfPaymentComplementaryData complementaryData) {
        this.complementaryData = complementaryData;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getAccountIdentifier() {
        return accountIdentifier;
    }

    public void setAccountIdentifier(String accountIdentifier) {
        this.accountIdentifier = accountIdentifier;
    }

    public String getMaskedAccountIdentifier() {
        return maskedAccountIdentifier;
    }

    public void setMaskedAccountIdentifier(String maskedAccountIdentifier) {
        this.maskedAccountIdentifier = maskedAccountIdentifier;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }
}
