/*
 * Maps PersonDetails, which here carries only an optional Language string, read and written
 * verbatim; a missing element leaves it null.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The XPDE <i>PersonDetails</i> element.
 */
@Root(name = "PersonDetails", strict = false)
public class PersonDetails {
    @Element(name = "Language", required = false)
    private String language;

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
