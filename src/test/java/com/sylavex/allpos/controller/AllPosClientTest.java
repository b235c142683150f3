package com.sylavex.allpos.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sylavex.common.client.callback.ActionType;
import com.sylavex.common.client.callback.UICallback;
import com.sylavex.common.client.callback.UIRequest;
import com.sylavex.common.client.helper.NepClientHelper;
import com.sylavex.common.client.model.ClientType;
import com.sylavex.common.client.model.ConnectedTerminal;
import com.sylavex.common.client.model.Connectivity;
import com.sylavex.common.client.model.Currency;
import com.sylavex.common.client.model.FetchRequest;
import com.sylavex.common.client.model.FetchResponse;
import com.sylavex.common.client.model.LoginRequest;
import com.sylavex.common.client.model.LoginResponse;
import com.sylavex.common.client.model.TerminalInformation;
import com.sylavex.common.client.model.TransactionRequest;
import com.sylavex.common.client.model.TransactionResponse;
import com.sylavex.common.client.model.TransactionType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.BindException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.logging.Logger;

import terminal.PaymentTerminal;
import unnamed.RequestState;

@RunWith(RobolectricTestRunner.class)
public class AllPosClientTest {

    /** The application's callback: keeps what the client ends with and answers its prompts. */
    static final class Recorder implements UICallback {
        /**
         * Every ended callback feeds this one queue in arrival order, so tests must take results
         * in the order the client produces them.
         */
        final LinkedBlockingQueue<Object> ended = new LinkedBlockingQueue<>();
        final List<UIRequest> prompts = Collections.synchronizedList(new ArrayList<UIRequest>());
        /**
         * Volatile, so that a replacement made on the test thread is seen by whichever thread
         * calls postUIRequest; the default answers null to every prompt.
         */
        volatile Function<UIRequest, String> answers = request -> null;

        @Override
        public void loginEnded(LoginResponse result) {
            ended.add(result);
        }

        @Override
        public String postUIRequest(UIRequest request) {
            prompts.add(request);
            return answers.apply(request);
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

        <T> T next(Class<T> type) throws InterruptedException {
            // Waits up to 30 s for the next result. A missing result fails with the message, and a
            // result of another type makes cast throw ClassCastException.
            Object result = ended.poll(30, TimeUnit.SECONDS);
            assertNotNull("no answer from the client", result);
            return type.cast(result);
        }

        boolean prompted(ActionType type, String text) {
            // Iterating a synchronizedList needs the list's own lock, because the client can add
            // prompts during the scan.
            synchronized (prompts) {
                for (UIRequest request : prompts) {
                    if (request.getActionType() == type && text.equals(request.getMessage())) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    PaymentTerminal terminal;
    AllPosClient client;
    Context context;
    final Recorder recorder = new Recorder();

    @Before
    public void setUp() throws Exception {
        terminal = new PaymentTerminal();
        // Another run on this machine may hold the terminal's port for a while.
        for (long start = System.currentTimeMillis(); ; Thread.sleep(200)) {
            try {
                terminal.listen(PaymentTerminal.PORT);
                break;
            } catch (BindException e) {
                if (System.currentTimeMillis() - start > 120000) {
                    throw e;
                }
            }
        }
        context = RuntimeEnvironment.getApplication();
        List<ConnectedTerminal> saved = new ArrayList<>();
        saved.add(new ConnectedTerminal(Connectivity.IP, ClientType.ALLPOS, "Counter", "127.0.0.1"));
        // The saved list holds one pairing pointing at the loopback terminal, and login reads its
        // IP back from this list.
        NepClientHelper.setIpTerminalList(context, saved);
        client = new AllPosClient(recorder, Logger.getLogger("allpos"), context, false, "fr", "FR");
    }

    @After
    public void tearDown() {
        // Stopping the client and closing the terminal frees the port for the next test's setUp.
        client.interrupt();
        terminal.close();
    }

    LoginResponse login() throws InterruptedException {
        String ip = NepClientHelper.getIpTerminalList(context).get(0).getIp();
        // Most constructor arguments are null; the IP taken from the saved pairing routes the
        // login to the local terminal.
        LoginRequest request = new LoginRequest(null, null, null, new String[]{"https://localhost/nepweb"}, null, ip, null);
        request.merchantId = "12345678";
        client.login(request);
        // The login result is taken here, so later next calls see the test's own results.
        return recorder.next(LoginResponse.class);
    }

    static TransactionRequest request(TransactionType type, long amount, String merchantTransactionId) {
        TransactionRequest request = new TransactionRequest();
        request.type = type;
        request.amount = amount;
        request.currency = new Currency("EUR", 2, 978);
        request.merchantTransactionId = merchantTransactionId;
        return request;
    }

    TransactionResponse pay(TransactionType type, long amount, String merchantTransactionId) throws InterruptedException {
        client.startTransaction(request(type, amount, merchantTransactionId));
        return recorder.next(TransactionResponse.class);
    }

    @Test
    public void loginOverTcpGivesTheTerminalsToken() throws Exception {
        LoginResponse response = login();

        assertEquals("Success", response.globalStatus);
        assertEquals(terminal.token, response.getToken());
        assertEquals(terminal.serialNumber, response.getTerminalSerialNumber());
        assertEquals("EUR", response.getCurrencyList().get(0).getAlphaCode());
    }

    @Test
    public void approvedPayment() throws Exception {
        login();
        TransactionResponse response = pay(TransactionType.DEBIT, 2500, "A1");

        assertEquals("Success", response.globalStatus);
        assertEquals("A1", response.merchantTrsId);
        assertEquals(2500, response.amount);
        // The reported authorization number must equal the one the terminal stored for its first
        // kept transaction.
        assertEquals(terminal.transactions.get(0).get("AUTHORIZATION_NUMBER"), response.authorizationNumber);
        assertTrue(recorder.prompted(ActionType.MESSAGE, "PRESENTEZ CARTE"));
    }

    @Test
    public void paymentAboveTheCeilingIsDeclined() throws Exception {
        login();
        // One unit over the terminal's ceiling must be refused before anything is kept.
        TransactionResponse response = pay(TransactionType.DEBIT, terminal.ceiling + 1, "A2");

        assertEquals("Refused", response.globalStatus);
        assertNull(response.authorizationNumber);
        assertTrue(terminal.transactions.isEmpty());
    }

    @Test
    public void refundQuestionIsAnsweredThroughPostUIRequest() throws Exception {
        login();
        // Answering OUI to every QUESTION confirms the refund, while other prompts still get null.
        recorder.answers = request -> request.getActionType() == ActionType.QUESTION ? "OUI" : null;
        TransactionResponse response = pay(TransactionType.REFUND, 700, "R1");

        assertTrue(recorder.prompted(ActionType.QUESTION, "CONFIRMER REMBOURSEMENT ?"));
        assertEquals("Success", response.globalStatus);
    }

    @Test
    public void reversalMenuPicksAKeptTransaction() throws Exception {
        login();
        // This payment's result is taken here, so the reversal's response is the next one queued.
        pay(TransactionType.DEBIT, 1200, "A3");
        // The MENU answer names the kept transaction by its merchant id and amount, and the
        // response must refer back to A3.
        recorder.answers = request -> request.getActionType() == ActionType.MENU ? "A3 1200" : null;
        TransactionResponse response = pay(TransactionType.REVERSAL, 1200, null);

        assertEquals("Success", response.globalStatus);
        assertEquals("A3", response.refMerchantTrsId);
    }

    @Test
    public void forcedCallTakesTheAuthorizationNumberKeyedIn() throws Exception {
        login();
        // The key entry is answered with the first label, a semicolon, then 654321, and that
        // number must come back as the authorization number.
        recorder.answers = request -> request.getActionType() == ActionType.KEYS_ENTRY ? request.labelList[0] + ";654321" : null;
        TransactionRequest request = request(TransactionType.DEBIT, 3000, "A6");
        request.forceCall = true;
        client.startTransaction(request);
        TransactionResponse response = recorder.next(TransactionResponse.class);

        assertTrue(recorder.prompted(ActionType.KEYS_ENTRY, "NUM AUTO ?"));
        assertEquals("Success", response.globalStatus);
        assertEquals("654321", response.authorizationNumber);
    }

    @Test
    public void abortDuringTheCardWaitEndsTheTransaction() throws Exception {
        login();
        // A 60 s card wait keeps the terminal waiting, so the abort issued from inside the card
        // prompt's callback arrives first.
        terminal.cardWaitMs = 60000;
        recorder.answers = request -> {
            if ("PRESENTEZ CARTE".equals(request.getMessage())) {
                client.abort();
            }
            return null;
        };
        TransactionResponse response = pay(TransactionType.DEBIT, 900, "A4");

        assertEquals("Refused", response.globalStatus);
        assertTrue(recorder.prompted(ActionType.MESSAGE, "ABANDON"));
        assertTrue(terminal.transactions.isEmpty());
    }

    @Test
    public void terminalInformation() throws Exception {
        login();
        client.getTerminalInformation();
        TerminalInformation information = recorder.next(TerminalInformation.class);

        assertEquals(terminal.supplier, information.terminalSupplier);
        assertEquals(terminal.serialNumber, information.terminalSerialNumber);
        // After only a login, no offline transactions are expected.
        assertEquals(0, information.offlineTrsCount);
    }

    @Test
    public void localListCountsTheKeptTransactions() throws Exception {
        login();
        pay(TransactionType.DEBIT, 1000, "A5");
        client.fetchLocalTransactionList(new FetchRequest());
        FetchResponse response = recorder.next(FetchResponse.class);

        assertEquals("Success", response.globalStatus);
        // The one approved payment is the only kept transaction, so the local list counts 1.
        assertEquals(1, response.getCount());
    }

    @Test
    public void afterLogoffARequestReopensTheSavedPairing() throws Exception {
        login();
        client.logoff();
        // logoff clears the static shared connection, so the next request must reopen it from the
        // saved pairing.
        assertNull(AllPosClient.nepLib.connection);

        client.getTerminalInformation();
        TerminalInformation information = recorder.next(TerminalInformation.class);

        assertEquals(terminal.serialNumber, information.terminalSerialNumber);
    }

    @Test
    public void silentTerminalEndsInTheWatchdogTimeout() throws Exception {
        login();
        // Long.MAX_VALUE makes the terminal never finish the card wait.
        terminal.cardWaitMs = Long.MAX_VALUE;
        client.startTransaction(request(TransactionType.DEBIT, 800, "A7"));
        long start = System.currentTimeMillis();
        // Polls every 10 ms, for at most 20 s, until RequestState.lastActivityTime becomes
        // nonzero.
        while (RequestState.lastActivityTime == 0 && System.currentTimeMillis() - start < 20000) {
            Thread.sleep(10);
        }
        // The card prompt was answered 95 s ago, as far as the watchdog can tell.
        RequestState.lastActivityTime = System.currentTimeMillis() - 95000;
        TransactionResponse response = recorder.next(TransactionResponse.class);

        assertEquals("Error", response.globalStatus);
        // The watchdog's failure surfaces as Error, with 104 among the extended results.
        assertTrue(response.getExtendedResultList().contains(104));
    }
}
