/*
 * Holds the outcome of one transaction. The constructor passes the status text and the extended
 * result codes to the parent, then stores twenty-four fields on authorisation, tickets, card,
 * merchant and reservation data. Amounts, currencies, tips, entry mode, settlement and issuer
 * country come later through setters, so until those run the numbers stay 0, trsSettled false and
 * the currencies and issuer country null. toString appends every field to the parent's text,
 * leaving out null strings and null boxed values but always printing the primitives.
 */
package com.sylavex.common.client.model;

import java.util.List;

/**
 * The outcome of a transaction, as the client hands it to UICallback.transactionEnded.
 */
public class TransactionResponse extends SylavexResponse {

    public String authResponseCode;
    public String authorizationNumber;
    public String holderTicket;
    public String handwrittenTicket;
    public String smsTicket;
    public String cardToken;
    public String mopId;
    public String maskedPan;
    public String cardExpirationDate;
    public String merchantPrivateData;
    public String merchantLabel;
    /**
     * cardIsOffline and offlineTrsCount are primitives passed to the constructor, so they are
     * always printed, even as false and 0.
     */
    public boolean cardIsOffline;
    public int offlineTrsCount;
    public String refMerchantTrsId;
    public String terminalTimestamp;
    public String merchantTrsId;
    public String merchantTicket;
    public String scheme;
    public String aid;
    /**
     * testMode and signatureRequired are boxed, so null means the response did not say, and
     * toString then leaves their lines out.
     */
    public Boolean testMode;
    public Boolean signatureRequired;
    public String paymentAppliLabel;
    public String reservationId;
    public String adviceId;
    /**
     * No constructor argument feeds this field or the ones below it; each keeps its default until
     * its setter is called.
     */
    public long amount;
    public Currency currency;
    /**
     * dccAmount and dccCurrency are set apart from amount and currency, through their own setters;
     * without them dccAmount reads 0 and dccCurrency null.
     */
    public long dccAmount;
    public Currency dccCurrency;
    /**
     * Primitive here, unlike the boxed tipsAmount of TransactionRequest, so no tip and a tip of 0
     * both read as 0.
     */
    public long tipsAmount;
    /**
     * A raw int whose meaning this class does not define; it is one of the few fields with a
     * getter.
     */
    public int entryMode;
    public boolean trsSettled;
    public String issuerCountryCode;

    /**
     * Parameters follow the order of the assignments below. Many neighbouring arguments are
     * Strings, so swapping two of them still compiles and stores each value in the wrong field.
     */
    public TransactionResponse(String globalStatus,
                               List<Integer> extendedResultList,
                               String authResponseCode,
                               String authorizationNumber,
                               String holderTicket,
                               String handwrittenTicket,
                               String smsTicket,
                               String cardToken,
                               String mopId,
                               String maskedPan,
                               String cardExpirationDate,
                               String merchantPrivateData,
                               String merchantLabel,
                               boolean cardIsOffline,
                               int offlineTrsCount,
                               String refMerchantTrsId,
                               String terminalTimestamp,
                               String merchantTrsId,
                               String merchantTicket,
                               String scheme,
                               String aid,
                               Boolean testMode,
                               Boolean signatureRequired,
                               String paymentAppliLabel,
                               String reservationId,
                               String adviceId) {
        // The status text and result list reach the parent first, as Java requires before any
        // field here is set.
        super(globalStatus, extendedResultList);
        this.authResponseCode = authResponseCode;
        this.authorizationNumber = authorizationNumber;
        this.holderTicket = holderTicket;
        this.handwrittenTicket = handwrittenTicket;
        this.smsTicket = smsTicket;
        this.cardToken = cardToken;
        this.mopId = mopId;
        this.maskedPan = maskedPan;
        this.cardExpirationDate = cardExpirationDate;
        this.merchantPrivateData = merchantPrivateData;
        this.merchantLabel = merchantLabel;
        this.cardIsOffline = cardIsOffline;
        this.offlineTrsCount = offlineTrsCount;
        this.refMerchantTrsId = refMerchantTrsId;
        this.terminalTimestamp = terminalTimestamp;
        this.merchantTrsId = merchantTrsId;
        this.merchantTicket = merchantTicket;
        this.scheme = scheme;
        this.aid = aid;
        this.testMode = testMode;
        this.signatureRequired = signatureRequired;
        this.paymentAppliLabel = paymentAppliLabel;
        this.reservationId = reservationId;
        this.adviceId = adviceId;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public void setDccAmount(long dccAmount) {
        this.dccAmount = dccAmount;
    }

    public void setDccCurrency(Currency dccCurrency) {
        this.dccCurrency = dccCurrency;
    }

    public void setTipsAmount(long tipsAmount) {
        this.tipsAmount = tipsAmount;
    }

    public void setEntryMode(int entryMode) {
        this.entryMode = entryMode;
    }

    public void setTrsSettled(boolean trsSettled) {
        this.trsSettled = trsSettled;
    }

    public void setIssuerCountryCode(String issuerCountryCode) {
        this.issuerCountryCode = issuerCountryCode;
    }

    public int getEntryMode() {
        return entryMode;
    }

    @Override
    public String toString() {
        // Begins with the parent's text and adds one name:value line per field, in declaration
        // order.
        StringBuilder vSb = new StringBuilder(super.toString());
        if (authResponseCode != null) {
            vSb.append("authResponseCode:").append(authResponseCode).append('\n');
        }
        if (authorizationNumber != null) {
            vSb.append("authorizationNumber:").append(authorizationNumber).append('\n');
        }
        if (holderTicket != null) {
            vSb.append("holderTicket:").append(holderTicket).append('\n');
        }
        if (handwrittenTicket != null) {
            vSb.append("handwrittenTicket:").append(handwrittenTicket).append('\n');
        }
        if (smsTicket != null) {
            vSb.append("smsTicket:").append(smsTicket).append('\n');
        }
        if (cardToken != null) {
            vSb.append("cardToken:").append(cardToken).append('\n');
        }
        if (mopId != null) {
            vSb.append("mopId:").append(mopId).append('\n');
        }
        if (maskedPan != null) {
            vSb.append("maskedPan:").append(maskedPan).append('\n');
        }
        if (cardExpirationDate != null) {
            vSb.append("cardExpirationDate:").append(cardExpirationDate).append('\n');
        }
        if (merchantPrivateData != null) {
            vSb.append("merchantPrivateData:").append(merchantPrivateData).append('\n');
        }
        if (merchantLabel != null) {
            vSb.append("merchantLabel:").append(merchantLabel).append('\n');
        }
        // Printed whatever their value, so cardIsOffline:false and offlineTrsCount:0 appear on
        // every response.
        vSb.append("cardIsOffline:").append(cardIsOffline).append('\n');
        vSb.append("offlineTrsCount:").append(offlineTrsCount).append('\n');
        if (refMerchantTrsId != null) {
            vSb.append("refMerchantTrsId:").append(refMerchantTrsId).append('\n');
        }
        if (terminalTimestamp != null) {
            vSb.append("terminalTimestamp:").append(terminalTimestamp).append('\n');
        }
        if (merchantTrsId != null) {
            vSb.append("merchantTrsId:").append(merchantTrsId).append('\n');
        }
        if (merchantTicket != null) {
            vSb.append("merchantTicket:").append(merchantTicket).append('\n');
        }
        if (scheme != null) {
            vSb.append("scheme:").append(scheme).append('\n');
        }
        if (aid != null) {
            vSb.append("aid:").append(aid).append('\n');
        }
        if (testMode != null) {
            vSb.append("testMode:").append(testMode).append('\n');
        }
        if (signatureRequired != null) {
            vSb.append("signatureRequired:").append(signatureRequired).append('\n');
        }
        if (paymentAppliLabel != null) {
            vSb.append("paymentAppliLabel:").append(paymentAppliLabel).append('\n');
        }
        if (reservationId != null) {
            vSb.append("reservationId:").append(reservationId).append('\n');
        }
        if (adviceId != null) {
            vSb.append("adviceId:").append(adviceId).append('\n');
        }
        // The setter-filled fields come last. amount, dccAmount, tipsAmount, entryMode and
        // trsSettled always print, while the two currencies and issuer country print only when
        // set.
        vSb.append("amount:").append(amount).append('\n');
        // With amount 1500 and a currency of "EUR", 2, 978, the lines read amount:1500 then
        // currency:EUR:2:978, since Currency.toString joins its fields with colons.
        if (currency != null) {
            vSb.append("currency:").append(currency).append('\n');
        }
        vSb.append("dccAmount:").append(dccAmount).append('\n');
        if (dccCurrency != null) {
            vSb.append("dccCurrency:").append(dccCurrency).append('\n');
        }
        vSb.append("tipsAmount:").append(tipsAmount).append('\n');
        vSb.append("entryMode:").append(entryMode).append('\n');
        vSb.append("trsSettled:").append(trsSettled).append('\n');
        if (issuerCountryCode != null) {
            vSb.append("issuerCountryCode:").append(issuerCountryCode).append('\n');
        }
        return vSb.toString();
    }
}
