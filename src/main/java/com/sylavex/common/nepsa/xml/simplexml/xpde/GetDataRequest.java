/*
 * Maps a GetDataRequest that names a view and may carry a FilterData. Both elements are optional,
 * so a null field is left out when writing; callers fill it through the two setters.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The XPDE <i>GetDataRequest</i> element.
 */
@Root(name = "GetDataRequest", strict = false)
public class GetDataRequest {
    @Element(name = "ViewName", required = false)
    private String viewName;

    @Element(name = "FilterData", required = false)
    private FilterData filterData;

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    public FilterData getFilterData() {
        return filterData;
    }

    public void setFilterData(FilterData filterData) {
        this.filterData = filterData;
    }
}
