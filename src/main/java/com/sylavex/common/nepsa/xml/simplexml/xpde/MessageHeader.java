/*
 * Maps the MessageHeader that both XPDERequest and XPDEResponse carry: message type and sub-type,
 * protocol version and mode, a service sequence number and a merchant identifier. All are optional
 * string elements kept verbatim, so no value is checked here; the same type is read from responses
 * and filled in for requests.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The XPDE <i>MessageHeader</i> element.
 */
@Root(name = "MessageHeader", strict = false)
public class MessageHeader {
    /**
     * Held as a String, so nothing here ties it to MessageTypeEnumeration or rejects other values.
     */
    @Element(name = "MessageType", required = false)
    private String messageType;

    @Element(name = "SubMessageType", required = false)
    private String subMessageType;

    @Element(name = "ProtocolVersion", required = false)
    private String protocolVersion;

    /**
     * Only a setter exists, so this value is set for outgoing messages and is never read back
     * through this class.
     */
    @Element(name = "ProtocolMode", required = false)
    private String protocolMode;

    @Element(name = "ServiceSequenceNumber", required = false)
    private String serviceSequenceNumber;

    @Element(name = "MerchantIdentifier", required = false)
    private String merchantIdentifier;

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getSubMessageType() {
        return subMessageType;
    }

    public void setSubMessageType(String subMessageType) {
        this.subMessageType = subMessageType;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public void setProtocolMode(String protocolMode) {
        this.protocolMode = protocolMode;
    }

    public String getServiceSequenceNumber() {
        return serviceSequenceNumber;
    }

    public void setServiceSequenceNumber(String serviceSequenceNumber) {
        this.serviceSequenceNumber = serviceSequenceNumber;
    }

    public String getMerchantIdentifier() {
        return merchantIdentifier;
    }

    public void setMerchantIdentifier(String merchantIdentifier) {
        this.merchantIdentifier = merchantIdentifier;
    }
}
