/*
 * Maps TransactionIdentifierData as two optional SystemTransactionIdentifier children, one under
 * MerchantTransactionIdentifier and one under PaymentTransactionIdentifier; the element name, not
 * the type, tells them apart. Either side may be absent, so either getter can return null, and
 * this one class serves both TransactionData fields that hold identifiers.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The XPDE <i>TransactionIdentifierData</i> element.
 */
@Root(name = "TransactionIdentifierData", strict = false)
public class TransactionIdentifierData {
    @Element(name = "MerchantTransactionIdentifier", required = false)
    private SystemTransactionIdentifier merchantTransactionIdentifier;

    @Element(name = "PaymentTransactionIdentifier", required = false)
    private SystemTransactionIdentifier paymentTransactionIdentifier;

    public SystemTransactionIdentifier getMerchantTransactionIdentifier() {
        return merchantTransactionIdentifier;
    }

    public void setMerchantTransactionIdentifier(SystemTransactionIdentifier merchantTransactionIdentifier) {
        this.merchantTransactionIdentifier = merchantTransactionIdentifier;
    }

    public SystemTransactionIdentifier getPaymentTransactionIdentifier() {
        return paymentTransactionIdentifier;
    }

    public void setPaymentTransactionIdentifier(SystemTransactionIdentifier paymentTransactionIdentifier) {
        this.paymentTransactionIdentifier = paymentTransactionIdentifier;
    }
}
