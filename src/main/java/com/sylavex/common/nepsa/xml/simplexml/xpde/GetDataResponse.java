/*
 * Maps GetDataResponse, whose rows sit in its Body child; a response without Body leaves getBody()
 * null, so check it before reading rows.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The XPDE <i>GetDataResponse</i> element.
 */
@Root(name = "GetDataResponse", strict = false)
public class GetDataResponse {
    @Element(name = "Body", required = false)
    private GetDataBody body;

    public GetDataBody getBody() {
        return body;
    }

    public void setBody(GetDataBody body) {
        this.body = body;
    }
}
