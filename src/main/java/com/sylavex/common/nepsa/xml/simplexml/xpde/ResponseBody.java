/*
 * Maps ResponseBody, the counterpart of RequestBody: an optional GlobalStatus, any number of
 * TransactionData children, an optional PrintOutput and an optional GetDataResponse. Any of these
 * may be absent from a parsed response, so each getter can return null, except the list getter,
 * whose list stays empty when no TransactionData is present.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import java.util.ArrayList;
import java.util.List;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The XPDE <i>ResponseBody</i> element.
 */
@Root(name = "ResponseBody", strict = false)
public class ResponseBody {
    /**
     * The Status of the whole exchange; its Result is a String, so nothing here limits it to the
     * ResultEnumeration values.
     */
    @Element(name = "GlobalStatus", required = false)
    private Status globalStatus;

    @ElementList(entry = "TransactionData", inline = true, required = false)
    private List<TransactionData> transactionDataList = new ArrayList<>();

    @Element(name = "PrintOutput", required = false)
    private PrintOutput printOutput;

    @Element(name = "GetDataResponse", required = false)
    private GetDataResponse getDataResponse;

    public Status getGlobalStatus() {
        return globalStatus;
    }

    public void setGlobalStatus(Status globalStatus) {
        this.globalStatus = globalStatus;
    }

    public List<TransactionData> getTransactionDataList() {
        return transactionDataList;
    }

    public void setTransactionDataList(List<TransactionData> transactionDataList) {
        this.transactionDataList = transactionDataList;
    }

    public PrintOutput getPrintOutput() {
        return printOutput;
    }

    public void setPrintOutput(PrintOutput printOutput) {
        this.printOutput = printOutput;
    }

    public GetDataResponse getGetDataResponse() {
        return getDataResponse;
    }

    public void setGetDataResponse(GetDataResponse getDataResponse) {
        this.getDataResponse = getDataResponse;
    }
}
