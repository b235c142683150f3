/*
 * Runs StandAloneClient against an in-process NepWebServer, pointing SoapChannel at it through a
 * system property. The UICallback puts every ending result into the `ended` queue, which next()
 * waits on. It records every UI request in `shown` and answers keys-entry prompts from `answers`,
 * oldest first. So a test queues its typed entries before starting a transaction. The tests cover
 * login, approval and refusal of a keyed card, a retry after a bad card number, a refund, a code
 * payment and an unreachable server.
 */
package com.sylavex.standalone.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.sylavex.common.client.callback.ActionType;
import com.sylavex.common.client.callback.UICallback;
import com.sylavex.common.client.callback.UIRequest;
import com.sylavex.common.client.model.Currency;
import com.sylavex.common.client.model.FetchResponse;
import com.sylavex.common.client.model.GlobalStatus;
import com.sylavex.common.client.model.LoadBalancingAlgorithm;
import com.sylavex.common.client.model.LoginRequest;
import com.sylavex.common.client.model.LoginResponse;
import com.sylavex.common.client.model.TerminalInformation;
import com.sylavex.common.client.model.TransactionRequest;
import com.sylavex.common.client.model.TransactionResponse;
import com.sylavex.common.client.model.TransactionType;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import nepweb.NepWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ChainedAppender;
import unnamed.Language;
import unnamed.MessageKey;
import unnamed.PreferenceStore;
import unnamed.SoapChannel;

@RunWith(RobolectricTestRunner.class)
public class StandAloneClientTest {
    private NepWebServer server;
    private StandAloneClient client;
    /**
     * A blocking queue, because the callbacks fire on the client's thread while the test thread
     * waits in next().
     */
    private final LinkedBlockingQueue<Object> ended = new LinkedBlockingQueue<>();
    private final ArrayDeque<String> answers = new ArrayDeque<>();
    private final List<UIRequest> shown = new ArrayList<>();

    private final UICallback callback = new UICallback() {
        @Override
        public void loginEnded(LoginResponse result) {
            ended.add(result);
        }

        @Override
        public synchronized String postUIRequest(UIRequest request) {
            shown.add(request);
            return request.actionType == ActionType.KEYS_ENTRY ? answers.poll() : null;
        }

        @Override
        public void transactionEnded(TransactionResponse result) {
            ended.add(result);
        }

        @Override
        public void fetchLocalTransactionListEnded(FetchResponse result) {
            ended.add(result);
        }

        @Override
        public void getTerminalInformationEnded(TerminalInformation result) {
            ended.add(result);
        }
    };

    @Before
    public void startServerAndClient() throws Exception {
        server = NepWebServer.start();
        // Set before the client starts so its SOAP calls go to the local server; stop() clears it
        // again.
        System.setProperty(SoapChannel.LOCAL_SERVER_PROPERTY, server.url());
        client = new StandAloneClient(callback, null, false, RuntimeEnvironment.getApplication());
        client.start();
    }

    @After
    public void stop() {
        // Interrupts the client, stops the server and clears the property, in that order, so the
        // next test starts fresh.
        client.interrupt();
        server.stop();
        System.clearProperty(SoapChannel.LOCAL_SERVER_PROPERTY);
    }

    private Object next() throws InterruptedException {
        // Waits up to 120 s; a null result fails with "no callback" instead of hanging.
        Object result = ended.poll(120, TimeUnit.SECONDS);
        assertNotNull("no callback", result);
        return result;
    }

    private LoginResponse login(String merchantId) throws InterruptedException {
        // One server URL with FIRST_ALIVE; the result must be the next ended callback, cast to
        // LoginResponse.
        client.login(new LoginRequest(merchantId, new String[] {server.url()}, LoadBalancingAlgorithm.FIRST_ALIVE, null));
        return (LoginResponse) next();
    }

    /** A typed entry as the manual entry reads it: each part found after the separator it splits on. */
    private static String typed(long lengthKey, long valueKey, long copyKey, String value) {
        // The result is "OK" + decode(lengthKey) + decode(valueKey) + value. A nonzero copyKey
        // appends decode(valueKey) + decode(copyKey) + value, so the value appears twice. With
        // copyKey 0, as for the expiry, it appears once.
        String entry = "OK" + ChainedAppender.decode(lengthKey) + ChainedAppender.decode(valueKey) + value;
        return copyKey == 0 ? entry : entry + ChainedAppender.decode(valueKey) + ChainedAppender.decode(copyKey) + value;
    }

    private TransactionResponse pay(TransactionType type, String card, String expiry, String reference) throws InterruptedException {
        // The card number is typed with its second copy and the expiry without one; both are
        // queued before the transaction starts, because prompts take answers as they arrive.
        answers.add(typed(-7917349454442536873L, -7917349463032471465L, -7917349471622406057L, card));
        answers.add(typed(-7917349488802275241L, -7917349497392209833L, 0, expiry));
        return start(type, reference, null);
    }

    private TransactionResponse start(TransactionType type, String reference, String meanOfPayment) throws InterruptedException {
        TransactionRequest request = new TransactionRequest();
        request.meanOfPayment = meanOfPayment;
        request.type = type;
        // 1250 in minor units with exponent 2 is 12.50 EUR, and 978 is its ISO 4217 numeric code.
        request.amount = 1250;
        request.currency = new Currency("EUR", 2, 978);
        // nanoTime gives each request its own merchant transaction id within a run.
        request.merchantTransactionId = "T" + System.nanoTime();
        request.refMerchantTransactionId = reference;
        client.startTransaction(request);
        return (TransactionResponse) next();
    }

    @Test
    public void loginIsAcceptedForAKnownMerchant() throws Exception {
        assertEquals(GlobalStatus.SUCCESS, login("12345678").getGlobalStatus());
        // Per the assert, a successful login stores the merchant id under "merchantIdentifier"
        // with an "M" prefix.
        assertEquals("M12345678", PreferenceStore.getString(RuntimeEnvironment.getApplication(), "merchantIdentifier", null));
    }

    @Test
    public void aKeyedCardIsApprovedOrRefusedByTheServer() throws Exception {
        login("12345678");
        // The same card is approved with expiry 1299 and refused with 0120, and the server records
        // both.
        assertEquals(GlobalStatus.SUCCESS, pay(TransactionType.VAD_DEBIT, "4111111111111111", "1299", null).getGlobalStatus());
        assertEquals(GlobalStatus.REFUSED, pay(TransactionType.VAD_DEBIT, "4111111111111111", "0120", null).getGlobalStatus());
        assertEquals(2, server.transactions.size());
    }

    @Test
    public void aWrongCardNumberIsAskedForAgain() throws Exception {
        login("12345678");
        // Queued ahead of pay()'s own answers: this number differs in its last digit. The client
        // shows INVALID_CARD_NUMBER as a QUESTION and takes the next queued entry, so only one
        // transaction reaches the server.
        answers.add(typed(-7917349454442536873L, -7917349463032471465L, -7917349471622406057L, "4111111111111112"));
        assertEquals(GlobalStatus.SUCCESS, pay(TransactionType.VAD_DEBIT, "4111111111111111", "1299", null).getGlobalStatus());
        assertEquals(1, server.transactions.size());
        assertEquals(MessageKey.INVALID_CARD_NUMBER.text(Language.DEFAULT), shown.stream()
                .filter(r -> r.actionType == ActionType.QUESTION).findFirst().get().message);
    }

    @Test
    public void aRefundIsSentAsOne() throws Exception {
        login("12345678");
        assertEquals(GlobalStatus.SUCCESS, pay(TransactionType.VAD_CREDIT, "4111111111111111", "1299", null).getGlobalStatus());
        // A VAD_CREDIT reaches the server with type "REFUND".
        assertEquals("REFUND", server.transactions.get(0).type);
    }

    @Test
    public void aQrCodePaymentIsApproved() throws Exception {
        login("12345678");
        // meanOfPayment "Code" needs no typed answers. The first request whose first label starts
        // with "PAY " must be a MESSAGE.
        assertEquals(GlobalStatus.SUCCESS, start(TransactionType.DEBIT, null, "Code").getGlobalStatus());
        assertEquals(1, server.transactions.size());
        assertEquals(ActionType.MESSAGE, shown.stream().filter(r -> r.labelList != null && r.labelList[0].startsWith("PAY "))
                .findFirst().get().actionType);
    }

    @Test
    public void anUnreachableServerEndsTheLoginInError() throws Exception {
        // Stopping the server first must still end the login, with ERROR rather than no callback.
        server.stop();
        assertEquals(GlobalStatus.ERROR, login("12345678").getGlobalStatus());
    }
}
