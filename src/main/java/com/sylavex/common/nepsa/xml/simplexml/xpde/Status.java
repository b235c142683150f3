/*
 * Maps Status: one optional Result string and any number of ExtendedResult strings, read into a
 * list in document order. The setter replaces the list, so a null argument makes
 * getExtendedResultList() return null instead of an empty list.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import java.util.ArrayList;
import java.util.List;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The XPDE <i>Status</i> element.
 */
@Root(name = "Status", strict = false)
public class Status {
    @Element(name = "Result", required = false)
    private String result;

    @ElementList(entry = "ExtendedResult", inline = true, required = false)
    private List<String> extendedResultList = new ArrayList<>();

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public List<String> getExtendedResultList() {
        return extendedResultList;
    }

    public void setExtendedResultList(List<String> extendedResultList) {
        this.extendedResultList = extendedResultList;
    }
}
