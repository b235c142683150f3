/*
 * Maps ParameterFile: one optional HeaderParameterFile, then a flat run of AppTags elements, each
 * read as one string into appTagsList in document order. getAppTagsList returns the live list, so
 * adding to it changes what is written.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import java.util.ArrayList;
import java.util.List;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The XPDE <i>ParameterFile</i> element.
 */
@Root(name = "ParameterFile", strict = false)
public class ParameterFile {
    @Element(name = "HeaderParameterFile", required = false)
    private HeaderParameterFile headerParameterFile;

    @ElementList(entry = "AppTags", inline = true, required = false)
    private List<String> appTagsList = new ArrayList<>();

    public HeaderParameterFile getHeaderParameterFile() {
        return headerParameterFile;
    }

    public void setHeaderParameterFile(HeaderParameterFile headerParameterFile) {
        this.headerParameterFile = headerParameterFile;
    }

    public List<String> getAppTagsList() {
        return appTagsList;
    }
}
