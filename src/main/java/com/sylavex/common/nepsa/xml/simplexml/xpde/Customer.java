/*
 * Binds the XPDE Customer element, gathering its MeanOfPayment children, which sit directly inside
 * it with no wrapping element, into a list.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import java.util.ArrayList;
import java.util.List;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The XPDE <i>Customer</i> element.
 */
@Root(name = "Customer", strict = false)
public class Customer {
    @ElementList(entry = "MeanOfPayment", inline = true, required = false)
    private List<MeanOfPayment> meanOfPaymentList = new ArrayList<>();

    public List<MeanOfPayment> getMeanOfPaymentList() {
        return meanOfPaymentList;
    }

    public void setMeanOfPaymentList(List<MeanOfPayment> meanOfPaymentList) {
        this.meanOfPaymentList = meanOfPaymentList;
    }
}
