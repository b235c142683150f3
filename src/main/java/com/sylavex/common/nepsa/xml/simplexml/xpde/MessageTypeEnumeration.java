/*
 * Lists the message types as constants; nothing here maps them to other strings.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

/**
 * The XPDE message types; the name is the value sent in <i>MessageHeader/MessageType</i>.
 */
public enum MessageTypeEnumeration {
    DEBIT,
    REVERSAL,
    REFUND,
    DEBIT_DIFFERED,
    INITIAL_RESERVATION,
    LOYALTY
}
