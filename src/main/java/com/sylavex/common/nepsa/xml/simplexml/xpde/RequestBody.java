/*
 * Maps RequestBody: any number of TransactionData children written as siblings, plus an optional
 * GetDataRequest. The list starts empty, so a body with no transactions is written without any
 * TransactionData elements.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import java.util.ArrayList;
import java.util.List;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The XPDE <i>RequestBody</i> element.
 */
@Root(name = "RequestBody", strict = false)
public class RequestBody {
    @ElementList(entry = "TransactionData", inline = true, required = false)
    private List<TransactionData> transactionDataList = new ArrayList<>();

    @Element(name = "GetDataRequest", required = false)
    private GetDataRequest getDataRequest;

    public List<TransactionData> getTransactionDataList() {
        return transactionDataList;
    }

    /**
     * Replaces the list outright, and the getter then returns the object passed in, so a null
     * argument makes getTransactionDataList() return null.
     */
    public void setTransactionDataList(List<TransactionData> transactionDataList) {
        this.transactionDataList = transactionDataList;
    }

    public GetDataRequest getGetDataRequest() {
        return getDataRequest;
    }

    public void setGetDataRequest(GetDataRequest getDataRequest) {
        this.getDataRequest = getDataRequest;
    }
}
