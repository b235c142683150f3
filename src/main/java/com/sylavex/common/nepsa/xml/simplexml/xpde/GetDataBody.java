/*
 * Maps GetDataBody as a flat run of Row children; getRowList returns the live list, so rows added
 * to it are the rows written.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import java.util.ArrayList;
import java.util.List;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The XPDE <i>GetDataBody</i> element.
 */
@Root(name = "GetDataBody", strict = false)
public class GetDataBody {
    @ElementList(entry = "Row", inline = true, required = false)
    private List<Row> rowList = new ArrayList<>();

    public List<Row> getRowList() {
        return rowList;
    }
}
