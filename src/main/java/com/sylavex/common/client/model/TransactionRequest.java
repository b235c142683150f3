/*
 * Gathers every input of one transaction in public fields that the application writes directly;
 * there are getters for most fields but setters only for type and amount. Primitive fields, such
 * as amount and the boolean flags, always hold a value. The strings and the boxed Long, Character
 * and Boolean fields use null for a value that was not given. toString follows that split: it
 * always prints the primitives, prints a string or boxed field only when it is non-null, and
 * replaces the token so its value never appears in the output.
 */
package com.sylavex.common.client.model;

/**
 * A transaction to run. The application fills the fields it needs; a null or 0 value is not sent.
 */
public class TransactionRequest implements SylavexRequest {

    public TransactionType type;
    /**
     * Primitive, so it defaults to 0 and is printed by toString even when the application never
     * set it.
     */
    public long amount;
    /**
     * Null when no currency was given; toString then leaves out its line, and when set the line
     * shows Currency.toString's colon-joined form.
     */
    public Currency currency;
    public String merchantTransactionId;
    public String refMerchantTransactionId;
    /**
     * enrolCard and forceCall default to false and are always printed, so a log cannot tell an
     * unset flag from one set to false.
     */
    public boolean enrolCard;
    public String privateData;
    public String lastDueDate;
    public boolean forceCall;
    public String meanOfPayment;
    public String walletData;
    public String subMessageType;
    /**
     * Boxed so that a request with no tip (null) differs from a tip of 0, which toString would
     * print.
     */
    public Long tipsAmount;
    public String reservationId;
    public String adviceId;
    /**
     * Boxed for the same reason as tipsAmount: null means not given, while 0 is a real value.
     */
    public Long lunchVoucherEligibleAmount;
    public String appTheme;
    public String cardToken;
    public String cashierID;
    public String posEditor;
    public String posSolution;
    public String posVersion;
    /**
     * posDisplayAvailable and ticketManagement each hold a single character, or null when not
     * given.
     */
    public Character posDisplayAvailable;
    public Character ticketManagement;
    public String serviceLabel;
    /**
     * Never shown by toString, which prints a fixed placeholder in its place when it is set.
     */
    public String token;
    /**
     * These four flags are primitives that default to false and are always printed.
     */
    public boolean cardRemovalBeforeResponse;
    public boolean posKeyboardAvailable;
    public boolean posDeferredDebitSupported;
    public boolean posPartialAuthSupported;
    /**
     * These five flags are boxed, so each has three states: true, false, or null for not given.
     * toString leaves out the null ones, so a missing line means unset rather than false.
     */
    public Boolean useAlternateLanguage;
    public Boolean forceExtraFlag;
    public Boolean requestExtraFlag;
    public Boolean skipCardCheck;
    public Boolean htmlTicket;

    public TransactionType getType() {
        return type;
    }

    public long getAmount() {
        return amount;
    }

    public Currency getCurrency() {
        return currency;
    }

    public String getMerchantTransactionId() {
        return merchantTransactionId;
    }

    public String getRefMerchantTransactionId() {
        return refMerchantTransactionId;
    }

    public boolean isEnrolCard() {
        return enrolCard;
    }

    public String getPrivateData() {
        return privateData;
    }

    public String getLastDueDate() {
        return lastDueDate;
    }

    public boolean isForceCall() {
        return forceCall;
    }

    public String getMeanOfPayment() {
        return meanOfPayment;
    }

    public String getWalletData() {
        return walletData;
    }

    public String getSubMessageType() {
        return subMessageType;
    }

    public Long getTipsAmount() {
        return tipsAmount;
    }

    public String getReservationId() {
        return reservationId;
    }

    public String getAdviceId() {
        return adviceId;
    }

    public Long getLunchVoucherEligibleAmount() {
        return lunchVoucherEligibleAmount;
    }

    public String getAppTheme() {
        return appTheme;
    }

    public String getCardToken() {
        return cardToken;
    }

    public String getCashierID() {
        return cashierID;
    }

    public String getPosEditor() {
        return posEditor;
    }

    public String getPosSolution() {
        return posSolution;
    }

    public String getPosVersion() {
        return posVersion;
    }

    public Character getPosDisplayAvailable() {
        return posDisplayAvailable;
    }

    public Character getTicketManagement() {
        return ticketManagement;
    }

    public String getServiceLabel() {
        return serviceLabel;
    }

    public String getToken() {
        return token;
    }

    public boolean isCardRemovalBeforeResponse() {
        return cardRemovalBeforeResponse;
    }

    public boolean isPosKeyboardAvailable() {
        return posKeyboardAvailable;
    }

    public boolean isPosDeferredDebitSupported() {
        return posDeferredDebitSupported;
    }

    public boolean isPosPartialAuthSupported() {
        return posPartialAuthSupported;
    }

    /**
     * Only type and amount have setters; every other field is assigned directly.
     */
    public void setType(TransactionType type) {
        this.type = type;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    @Override
    public String toString() {
        // Fields are printed in declaration order, as name:value lines after the header. For a
        // DEBIT of 1000 with nothing else set, the output is the header, type:DEBIT, amount:1000,
        // enrolCard:false, forceCall:false and the four flags cardRemovalBeforeResponse to
        // posPartialAuthSupported, all false.
        StringBuilder vSb = new StringBuilder("TransactionRequest:\n");
        if (type != null) {
            vSb.append("type:").append(type).append('\n');
        }
        // amount has no null check because it is primitive, so a request without an amount shows
        // amount:0.
        vSb.append("amount:").append(amount).append('\n');
        if (currency != null) {
            vSb.append("currency:").append(currency).append('\n');
        }
        if (merchantTransactionId != null) {
            vSb.append("merchantTransactionId:").append(merchantTransactionId).append('\n');
        }
        if (refMerchantTransactionId != null) {
            vSb.append("refMerchantTransactionId:").append(refMerchantTransactionId).append('\n');
        }
        vSb.append("enrolCard:").append(enrolCard).append('\n');
        if (privateData != null) {
            vSb.append("privateData:").append(privateData).append('\n');
        }
        if (lastDueDate != null) {
            vSb.append("lastDueDate:").append(lastDueDate).append('\n');
        }
        vSb.append("forceCall:").append(forceCall).append('\n');
        if (meanOfPayment != null) {
            vSb.append("meanOfPayment:").append(meanOfPayment).append('\n');
        }
        if (walletData != null) {
            vSb.append("walletData:").append(walletData).append('\n');
        }
        if (subMessageType != null) {
            vSb.append("subMessageType:").append(subMessageType).append('\n');
        }
        if (tipsAmount != null) {
            vSb.append("tipsAmount:").append(tipsAmount).append('\n');
        }
        if (reservationId != null) {
            vSb.append("reservationId:").append(reservationId).append('\n');
        }
        if (adviceId != null) {
            vSb.append("adviceId:").append(adviceId).append('\n');
        }
        if (lunchVoucherEligibleAmount != null) {
            vSb.append("lunchVoucherEligibleAmount:").append(lunchVoucherEligibleAmount).append('\n');
        }
        if (appTheme != null) {
            vSb.append("appTheme:").append(appTheme).append('\n');
        }
        if (cardToken != null) {
            vSb.append("cardToken:").append(cardToken).append('\n');
        }
        if (cashierID != null) {
            vSb.append("cashierID:").append(cashierID).append('\n');
        }
        if (posEditor != null) {
            vSb.append("posEditor:").append(posEditor).append('\n');
        }
        if (posSolution != null) {
            vSb.append("posSolution:").append(posSolution).append('\n');
        }
        if (posVersion != null) {
            vSb.append("posVersion:").append(posVersion).append('\n');
        }
        if (posDisplayAvailable != null) {
            vSb.append("posDisplayAvailable:").append(posDisplayAvailable).append('\n');
        }
        if (ticketManagement != null) {
            vSb.append("ticketManagement:").append(ticketManagement).append('\n');
        }
        if (serviceLabel != null) {
            vSb.append("serviceLabel:").append(serviceLabel).append('\n');
        }
        if (token != null) {
            // Only the presence of a token is shown; a null token prints no line at all, and a set
            // one prints the placeholder.
            vSb.append("token:XXXXX\n");
        }
        // Primitive flags, printed whatever their value.
        vSb.append("cardRemovalBeforeResponse:").append(cardRemovalBeforeResponse).append('\n');
        vSb.append("posKeyboardAvailable:").append(posKeyboardAvailable).append('\n');
        vSb.append("posDeferredDebitSupported:").append(posDeferredDebitSupported).append('\n');
        vSb.append("posPartialAuthSupported:").append(posPartialAuthSupported).append('\n');
        // Boxed flags, printed only when set, in the same order as the fields.
        if (useAlternateLanguage != null) {
            vSb.append("useAlternateLanguage:").append(useAlternateLanguage).append('\n');
        }
        if (forceExtraFlag != null) {
            vSb.append("forceExtraFlag:").append(forceExtraFlag).append('\n');
        }
        if (requestExtraFlag != null) {
            vSb.append("requestExtraFlag:").append(requestExtraFlag).append('\n');
        }
        if (skipCardCheck != null) {
            vSb.append("skipCardCheck:").append(skipCardCheck).append('\n');
        }
        if (htmlTicket != null) {
            vSb.append("htmlTicket:").append(htmlTicket).append('\n');
        }
        return vSb.toString();
    }
}
