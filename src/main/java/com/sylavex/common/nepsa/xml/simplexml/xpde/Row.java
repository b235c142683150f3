/*
 * Maps one Row as a flat run of Field elements, each read as a RowField id and value pair, in
 * document order.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import java.util.ArrayList;
import java.util.List;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The XPDE <i>Row</i> element.
 */
@Root(name = "Row", strict = false)
public class Row {
    @ElementList(entry = "Field", inline = true, required = false)
    private List<RowField> fieldList = new ArrayList<>();

    public List<RowField> getFieldList() {
        return fieldList;
    }
}
