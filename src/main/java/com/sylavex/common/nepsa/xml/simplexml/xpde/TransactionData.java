/*
 * Maps one TransactionData, the unit that both RequestBody and ResponseBody carry in lists. It
 * gathers tag strings, Context, User, Customer, the amount, parameter files, a retrieval reference
 * and two sets of transaction identifiers, each an optional element, so a parsed document may fill
 * any subset of them. Nothing here checks that the fields fit together; callers set just the
 * fields they want written, since null ones are left out.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import java.util.ArrayList;
import java.util.List;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The XPDE <i>TransactionData</i> element.
 */
@Root(name = "TransactionData", strict = false)
public class TransactionData {
    /**
     * Holds a single AppTags string, whereas ParameterFile reads repeated AppTags elements into a
     * list.
     */
    @Element(name = "AppTags", required = false)
    private String appTags;

    /**
     * Kept as one opaque string; no tag parsing happens in this class.
     */
    @Element(name = "EmvTags", required = false)
    private String emvTags;

    @Element(name = "Context", required = false)
    private Context context;

    @Element(name = "User", required = false)
    private User user;

    @Element(name = "Customer", required = false)
    private Customer customer;

    /**
     * Holds an AmountData, written under the element name TransactionAmount rather than under the
     * type's own name.
     */
    @Element(name = "TransactionAmount", required = false)
    private AmountData transactionAmount;

    /**
     * Any number of ParameterFile siblings. The setter swaps in the whole list, so a null argument
     * leaves getParameterFileList() returning null rather than an empty list.
     */
    @ElementList(entry = "ParameterFile", inline = true, required = false)
    private List<ParameterFile> parameterFileList = new ArrayList<>();

    @Element(name = "RetrievalReferenceData", required = false)
    private RetrievalReferenceData retrievalReferenceData;

    @Element(name = "TransactionIdentifierData", required = false)
    private TransactionIdentifierData transactionIdentifierData;

    /**
     * Has the same type as transactionIdentifierData but its own element name, so only the name
     * tells the two apart, and setting one never changes the other.
     */
    @Element(name = "ReferenceTransactionIdentifierData", required = false)
    private TransactionIdentifierData referenceTransactionIdentifierData;

    public String getAppTags() {
        return appTags;
    }

    public void setAppTags(String appTags) {
        this.appTags = appTags;
    }

    public String getEmvTags() {
        return emvTags;
    }

    public void setEmvTags(String emvTags) {
        this.emvTags = emvTags;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public AmountData getTransactionAmount() {
        return transactionAmount;
    }

    public void setTransactionAmount(AmountData transactionAmount) {
        this.transactionAmount = transactionAmount;
    }

    public List<ParameterFile> getParameterFileList() {
        return parameterFileList;
    }

    public void setParameterFileList(List<ParameterFile> parameterFileList) {
        this.parameterFileList = parameterFileList;
    }

    public RetrievalReferenceData getRetrievalReferenceData() {
        return retrievalReferenceData;
    }

    public void setRetrievalReferenceData(RetrievalReferenceData retrievalReferenceData) {
        this.retrievalReferenceData = retrievalReferenceData;
    }

    public TransactionIdentifierData getTransactionIdentifierData() {
        return transactionIdentifierData;
    }

    public void setTransactionIdentifierData(TransactionIdentifierData transactionIdentifierData) {
        this.transactionIdentifierData = transactionIdentifierData;
    }

    public TransactionIdentifierData getReferenceTransactionIdentifierData() {
        return referenceTransactionIdentifierData;
    }

    public void setReferenceTransactionIdentifierData(TransactionIdentifierData referenceTransactionIdentifierData) {
        this.referenceTransactionIdentifierData = referenceTransactionIdentifierData;
    }
}
