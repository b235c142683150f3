/*
 * Holds a currency as an alphabetic code, a fraction and a numeric code, all public and set by the
 * constructor. It is Serializable, so an instance can go through Java serialisation as a whole.
 */
package com.sylavex.common.client.model;

import java.io.Serializable;

public class Currency implements Serializable {

    public String alphaCode;
    public int fraction;
    public int numericalCode;

    public Currency(String alphaCode, int fraction, int numericalCode) {
        this.alphaCode = alphaCode;
        this.fraction = fraction;
        this.numericalCode = numericalCode;
    }

    public String getAlphaCode() {
        return alphaCode;
    }

    public int getFraction() {
        return fraction;
    }

    public int getNumericalCode() {
        return numericalCode;
    }

    @Override
    public String toString() {
        // Joins the fields with colons: code "EUR", fraction 2 and numeric 978 give "EUR:2:978".
        return alphaCode + ':' + fraction + ':' + numericalCode;
    }
}
