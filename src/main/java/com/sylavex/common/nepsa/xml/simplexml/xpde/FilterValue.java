/*
 * Maps one FilterValue: an optional Condition and any number of Field children, each read as a
 * RowField. Callers set the condition and fill the list that getFieldList returns, which is the
 * live list that gets written.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import java.util.ArrayList;
import java.util.List;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The XPDE <i>FilterValue</i> element.
 */
@Root(name = "FilterValue", strict = false)
public class FilterValue {
    @Element(name = "Condition", required = false)
    private FilterCriteriaEnumeration condition;

    @ElementList(entry = "Field", inline = true, required = false)
    private List<RowField> fieldList = new ArrayList<>();

    public void setCondition(FilterCriteriaEnumeration condition) {
        this.condition = condition;
    }

    public List<RowField> getFieldList() {
        return fieldList;
    }
}
