/*
 * Binds the XPDE CardData element, whose Adf children sit directly inside it with no wrapping
 * element and are gathered into a list of ADF objects.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import java.util.ArrayList;
import java.util.List;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The XPDE <i>CardData</i> element.
 */
@Root(name = "CardData", strict = false)
public class CardData {
    @ElementList(entry = "Adf", inline = true, required = false)
    private List<ADF> adfList = new ArrayList<>();

    public List<ADF> getAdfList() {
        return adfList;
    }

    public void setAdfList(List<ADF> adfList) {
        this.adfList = adfList;
    }
}
