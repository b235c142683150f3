/*
 * Maps one Property as a pair of Key and Value strings; User keeps any number of these in a list,
 * and nothing here rejects a missing or repeated key.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The XPDE <i>Property</i> element.
 */
@Root(name = "Property", strict = false)
public class Property {
    @Element(name = "Key", required = false)
    private String key;

    @Element(name = "Value", required = false)
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
