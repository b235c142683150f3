/*
 * Checks how PaymentResponse and XpdeResponseParser read replies. The reply helper builds a
 * response with a global status and extended result "12". When a status is given, it adds
 * transaction data whose app tags hold a terminal setting, the status as two hex digits and,
 * optionally, a flags container. The tests feed these replies to the final, reversal and two-stage
 * parses, and check the result text, result code, flags, and a capture request built after a
 * status-only reply.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sylavex.common.nepsa.xml.simplexml.xpde.ResponseBody;
import com.sylavex.common.nepsa.xml.simplexml.xpde.ResultEnumeration;
import com.sylavex.common.nepsa.xml.simplexml.xpde.Status;
import com.sylavex.common.nepsa.xml.simplexml.xpde.TransactionData;
import com.sylavex.common.nepsa.xml.simplexml.xpde.XPDERequest;
import com.sylavex.common.nepsa.xml.simplexml.xpde.XPDEResponse;

import org.junit.Test;

public class PaymentResponseTest {

    /** A reply with the given global result and, when status is not null, DFE219 and flags. */
    static XPDEResponse reply(ResultEnumeration global, Integer status, PaymentFlag flag) {
        XPDEResponse response = new XPDEResponse();
        response.setResponseBody(new ResponseBody());
        Status globalStatus = new Status();
        globalStatus.setResult(global.xmlValue());
        // The parses read this back as the integer 12.
        globalStatus.getExtendedResultList().add("12");
        response.getResponseBody().setGlobalStatus(globalStatus);
        if (status != null) {
            TlvContainer tags = new TlvContainer(0);
            // The terminal setting comes first: the tags after it must still be read.
            tags.putBoolean(-538869501, Boolean.TRUE);
            // The status is written as two upper-case hex digits, so 2 becomes "02".
            tags.putText(14672409, String.format("%02X", status));
            if (flag != null) {
                TlvContainer flags = new TlvContainer(1);
                flags.setFlag(flag);
                tags.putText(14672642, flags.toString());
            }
            TransactionData data = new TransactionData();
            data.setAppTags(tags.toString());
            response.getResponseBody().getTransactionDataList().add(data);
        }
        return response;
    }

    private static PaymentResponse payment() {
        return new PaymentResponse(Language.DEFAULT, 1, 1000, 2, "EUR", 978, "M1", null, false, null, null);
    }

    @Test
    public void theFinalReplyIsApprovedOnlyByItsResultTag() {
        PaymentResponse payment = payment();
        // Without transaction data the result text is "Success", but the code is 1, not the
        // approved 0.
        payment.parseErrorResponse(reply(ResultEnumeration.SUCCESS, null, null));
        assertEquals("Success", payment.result);
        assertEquals(1, payment.resultCode);
        assertEquals(12, (int) (Integer) payment.getExtendedResults().get(0));

        payment = payment();
        // With status 1 and a success global result the code becomes 0.
        payment.parseErrorResponse(reply(ResultEnumeration.SUCCESS, 1, null));
        assertEquals(ResultEnumeration.SUCCESS.xmlValue(), payment.result);
        assertEquals(0, payment.resultCode);

        payment = payment();
        // Status 2 with a refused global result gives code 1.
        payment.parseErrorResponse(reply(ResultEnumeration.REFUSED, 2, PaymentFlag.CARD_EXPIRED));
        assertEquals(ResultEnumeration.REFUSED.xmlValue(), payment.result);
        assertEquals(1, payment.resultCode);
    }

    @Test
    public void aPendingReversalKeepsPollingAndAMissingOneIsRefused() {
        PaymentResponse payment = payment();
        // Status 0 in a reversal leaves the code at -1, so the caller keeps polling.
        payment.parseReversal(reply(ResultEnumeration.SUCCESS, 0, null));
        assertEquals(-1, payment.resultCode);

        // Status 3 with a refused global result maps to the ERROR text and code 1.
        payment.parseReversal(reply(ResultEnumeration.REFUSED, 3, null));
        assertEquals(ResultEnumeration.ERROR.xmlValue(), payment.result);
        assertEquals(1, payment.resultCode);

        // A missing reversal reply is treated as refused.
        payment.parseReversal(null);
        assertEquals(ResultEnumeration.REFUSED.xmlValue(), payment.result);
    }

    @Test
    public void theSecondStageCarriesTheRefusalFlags() {
        PaymentResponse payment = payment();
        XPDEResponse refused = reply(ResultEnumeration.REFUSED, 2, PaymentFlag.LUHN_KEY_INVALID);
        // The same reply goes through both stages, and the flags and the leading terminal setting
        // must come out of its tags.
        payment.parseResponse(refused);
        payment.parseSecondaryResponse(refused);
        assertEquals(ResultEnumeration.REFUSED.xmlValue(), payment.result);
        assertTrue(payment.getFlags().hasFlag(PaymentFlag.LUHN_KEY_INVALID));
        assertTrue(payment.terminalSettings.enabled);
    }

    @Test
    public void aCaptureAfterAStatusReplyWithoutTransactionDataStillCarriesTheFlags() {
        PaymentResponse payment = payment();
        // This reply has no transaction data, so the flags are set by hand afterwards.
        payment.parseReversal(reply(ResultEnumeration.ERROR, null, null));
        payment.getFlags().setFlag(PaymentFlag.CARD_EXPIRED);
        XPDERequest capture = XpdeRequestFactory.buildCaptureRequest(
                new XpdeResponseParser("user", "device", Language.DEFAULT, null, null), payment);
        TransactionData data = capture.getRequestBody().getTransactionDataList().get(0);
        // The capture's app tags must hold the flag bytes in hex even though the earlier reply had
        // no tags.
        assertTrue(data.getAppTags().contains(ByteUtil.toHexString((byte[]) payment.getFlags().value)));
    }

    @Test
    public void theLoginReplySetsTheParserResult() {
        XpdeResponseParser parser = new XpdeResponseParser("user", "device", Language.DEFAULT, null, null);
        parser.parseResponse(reply(ResultEnumeration.REFUSED, 2, null));
        // The parser keeps the global result's XML text as its result code.
        assertEquals(ResultEnumeration.REFUSED.xmlValue(), parser.resultCode);
        assertEquals(12, (int) parser.getExtendedResults().get(0));
    }
}
