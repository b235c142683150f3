/*
 * Maps RetrievalReferenceData to one optional ReservationReference string, kept as the element's
 * raw text; TransactionData holds at most one of these, and a missing element leaves the reference
 * null.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The XPDE <i>RetrievalReferenceData</i> element.
 */
@Root(name = "RetrievalReferenceData", strict = false)
public class RetrievalReferenceData {
    @Element(name = "ReservationReference", required = false)
    private String reservationReference;

    public String getReservationReference() {
        return reservationReference;
    }

    public void setReservationReference(String reservationReference) {
        this.reservationReference = reservationReference;
    }
}
