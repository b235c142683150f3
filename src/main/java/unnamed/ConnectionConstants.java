/*
 * Holds values shared across the NepWEB requests. serviceSequence is static and mutable, not
 * final, and starts at 1.
 */
package unnamed;

import com.sylavex.common.nepsa.xml.simplexml.xpde.MessageTypeEnumeration;

/**
 * Values shared by the NepWEB requests: the service sequence number of the next request, the
 * message types some app tags depend on, and the longest read timeout that is retried.
 */
public final class ConnectionConstants {
    public static int serviceSequence = 1;
    public static final String debitMessageType = MessageTypeEnumeration.DEBIT.toString();
    public static final String reversalMessageType = MessageTypeEnumeration.REVERSAL.toString();
    public static final String debitDifferedMessageType = MessageTypeEnumeration.DEBIT_DIFFERED.toString();
    /**
     * 210000 ms is 3.5 minutes.
     */
    public static final int timeoutMillis = 210000;
}
