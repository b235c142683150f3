/*
 * Maps a pair of Id and Val strings. The lists that hold it name the element Field through their
 * entry setting, and that entry name, not the RowField root name, is what appears in the document.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The XPDE <i>RowField</i> element.
 */
@Root(name = "RowField", strict = false)
public class RowField {
    @Element(name = "Id", required = false)
    private String id;

    @Element(name = "Val", required = false)
    private String val;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }
}
