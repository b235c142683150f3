/*
 * Maps the root XPDERequest element: a MessageHeader, then a RequestBody. Both are optional, so
 * either getter returns null for a document that lacks that element; an outgoing request is built
 * by setting both and filling the body's lists.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * An XPDE request: the message header and the request body.
 */
@Root(name = "XPDERequest", strict = false)
public class XPDERequest {
    @Element(name = "MessageHeader", required = false)
    private MessageHeader messageHeader;

    @Element(name = "RequestBody", required = false)
    private RequestBody requestBody;

    public MessageHeader getMessageHeader() {
        return messageHeader;
    }

    public void setMessageHeader(MessageHeader messageHeader) {
        this.messageHeader = messageHeader;
    }

    public RequestBody getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
    }
}
