/*
 * Binds the XPDE AmountData element. Amount and CurrencyFraction are read as BigDecimal, so their
 * text must be numeric and keeps its exact decimal form, while the currency and amount text stay
 * strings. Each child is optional, and an absent one leaves its field null.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import java.math.BigDecimal;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The XPDE <i>AmountData</i> element.
 */
@Root(name = "AmountData", strict = false)
public class AmountData {
    @Element(name = "Amount", required = false)
    private BigDecimal amount;

    @Element(name = "CurrencyFraction", required = false)
    private BigDecimal currencyFraction;

    @Element(name = "CurrencyAlpha", required = false)
    private String currencyAlpha;

    /**
     * Has a getter but no setter, so only the XML binding fills it.
     */
    @Element(name = "AmountAlpha", required = false)
    private String amountAlpha;

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getCurrencyFraction() {
        return currencyFraction;
    }

    public void setCurrencyFraction(BigDecimal currencyFraction) {
        this.currencyFraction = currencyFraction;
    }

    public String getCurrencyAlpha() {
        return currencyAlpha;
    }

    public void setCurrencyAlpha(String currencyAlpha) {
        this.currencyAlpha = currencyAlpha;
    }

    public String getAmountAlpha() {
        return amountAlpha;
    }
}
