/*
 * Binds the XPDE Context element naming the store, POS number, merchant and application. All four
 * children are optional, and unknown children are skipped because the root is not strict.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import java.math.BigDecimal;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The XPDE <i>Context</i> element.
 */
@Root(name = "Context", strict = false)
public class Context {
    @Element(name = "StoreIdentifier", required = false)
    private String storeIdentifier;

    /**
     * Read as a BigDecimal, so its text must be numeric, unlike the three string identifiers.
     */
    @Element(name = "PosNumber", required = false)
    private BigDecimal posNumber;

    @Element(name = "MerchantIdentifier", required = false)
    private String merchantIdentifier;

    /**
     * Has a getter but no setter, so only the XML binding writes it.
     */
    @Element(name = "ApplicationIdentifier", required = false)
    private String applicationIdentifier;

    public String getStoreIdentifier() {
        return storeIdentifier;
    }

    public void setStoreIdentifier(String storeIdentifier) {
        this.storeIdentifier = storeIdentifier;
    }

    public BigDecimal getPosNumber() {
        return posNumber;
    }

    public void setPosNumber(BigDecimal posNumber) {
        this.posNumber = posNumber;
    }

    public String getMerchantIdentifier() {
        return merchantIdentifier;
    }

    public void setMerchantIdentifier(String merchantIdentifier) {
        this.merchantIdentifier = merchantIdentifier;
    }

    public String getApplicationIdentifier() {
        return applicationIdentifier;
    }
}
