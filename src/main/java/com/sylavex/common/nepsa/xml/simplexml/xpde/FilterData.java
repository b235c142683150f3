/*
 * Maps a FilterData element: every FilterValue child is read into one list, in document order, and
 * written back as siblings with no wrapping element.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import java.util.ArrayList;
import java.util.List;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The XPDE <i>FilterData</i> element.
 */
@Root(name = "FilterData", strict = false)
public class FilterData {
    @ElementList(entry = "FilterValue", inline = true, required = false)
    private List<FilterValue> filterValueList = new ArrayList<>();

    public List<FilterValue> getFilterValueList() {
        return filterValueList;
    }
}
