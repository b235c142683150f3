/*
 * Maps the root XPDEResponse element: the same MessageHeader type that requests use, plus a
 * ResponseBody. Both are optional, so getMessageHeader() or getResponseBody() returns null when
 * the parsed document lacks that element, and strict=false lets unknown elements pass.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * An XPDE response: the message header and the response body.
 */
@Root(name = "XPDEResponse", strict = false)
public class XPDEResponse {
    @Element(name = "MessageHeader", required = false)
    private MessageHeader messageHeader;

    @Element(name = "ResponseBody", required = false)
    private ResponseBody responseBody;

    public MessageHeader getMessageHeader() {
        return messageHeader;
    }

    public void setMessageHeader(MessageHeader messageHeader) {
        this.messageHeader = messageHeader;
    }

    public ResponseBody getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(ResponseBody responseBody) {
        this.responseBody = responseBody;
    }
}
