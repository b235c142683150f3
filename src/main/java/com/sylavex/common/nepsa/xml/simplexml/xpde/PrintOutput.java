/*
 * Maps PrintOutput to a single optional Ticket string, kept as the element's raw text; an absent
 * Ticket leaves getTicket() null.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The XPDE <i>PrintOutput</i> element.
 */
@Root(name = "PrintOutput", strict = false)
public class PrintOutput {
    @Element(name = "Ticket", required = false)
    private String ticket;

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }
}
