package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.kiosk.MainActivity;
import com.sylavex.common.client.helper.NepClientHelper;
import com.sylavex.common.client.model.ClientType;
import com.sylavex.common.client.model.ConnectedTerminal;
import com.sylavex.common.client.model.Connectivity;
import dartside.DartConsole;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import nepweb.NepWebServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import terminal.PaymentTerminal;

/**
 * The "sylavex" channel's jobs, played as Dart plays them against MainActivity, with the terminal
 * stand-in on loopback, saved as the IP terminal that login finds where a test pays through it.
 */
@RunWith(RobolectricTestRunner.class)
public class SylavexPaymentPluginTest {
    private static final String LOGIN = "sylavex login {\"merchantId\":\"12345678\",\"terminalType\":1,\"isTest\":true}";

    private PaymentTerminal terminal;
    private MainActivity activity;

    @Before
    public void startTerminal() throws Exception {
        terminal = new PaymentTerminal();
        terminal.listen(PaymentTerminal.PORT);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void saveTerminal() {
        NepClientHelper.setIpTerminalList(activity, Collections.singletonList(
                new ConnectedTerminal(Connectivity.IP, ClientType.ALLPOS, "Stand-in", "127.0.0.1")));
    }

    /** The client of this test's activity lets go of the terminal before the next test logs in. */
    @After
    public void logoffAndCloseTerminal() throws InterruptedException {
        play("sylavex logoff {}", "wait sylavex none 1");
        terminal.close();
    }

    private String play(String... lines) throws InterruptedException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        String script = String.join("\n", lines) + "\n";
        new DartConsole(new BufferedReader(new StringReader(script)), new PrintStream(output, true)).play(activity);
        return output.toString();
    }

    private static String line(String out, String start) {
        for (String line : out.split("\n")) {
            if (line.startsWith(start)) {
                return line;
            }
        }
        throw new AssertionError("no line " + start + " in\n" + out);
    }

    @Test
    public void theRegisteredPluginAnswersAMissingArgumentAndAnUnknownMethod() throws InterruptedException {
        assertEquals("reply sylavex login error \"SYLAVEX_ERROR\" \"Unknown error occurred\" null\n"
                        + "reply sylavex ping notImplemented\n",
                play("sylavex login {\"terminalType\":1,\"isTest\":true}", "sylavex ping {}"));
    }

    @Test
    public void withoutATerminalLoginGoesToNepWeb() throws Exception {
        NepWebServer server = NepWebServer.start();
        System.setProperty(SoapChannel.LOCAL_SERVER_PROPERTY, server.url());
        try {
            String out = play(LOGIN, "wait sylavex loginEnded");
            assertTrue(out, line(out, "call sylavex loginEnded").contains("\"globalStatus\":\"Success\""));
            assertEquals(0, terminal.logins);
        } finally {
            System.clearProperty(SoapChannel.LOCAL_SERVER_PROPERTY);
            server.stop();
        }
    }

    /** A keyed card paid through NepWEB: the entries typed in their dialogs, split where the client splits them. */
    private static String[] keyedPayment(String type) {
        String separator = ChainedAppender.decode(-7917349463032471465L);
        return new String[] {"sylavex initTransaction {\"type\":\"" + type + "\",\"centimes\":1250,\"transactionId\":\"T-9\"}",
                "wait sylavex none 2", "type OK" + ChainedAppender.decode(-7917349454442536873L) + separator + "4111111111111111"
                        + separator + ChainedAppender.decode(-7917349471622406057L) + "4111111111111111", "press positive",
                "wait sylavex none 1", "type OK" + ChainedAppender.decode(-7917349488802275241L)
                        + ChainedAppender.decode(-7917349497392209833L) + "1299", "press positive", "wait sylavex transactionEnded 60"};
    }

    @Test
    public void theTransactionIdOfACancellationNamesThePaymentItCancels() throws Exception {
        NepWebServer server = NepWebServer.start();
        System.setProperty(SoapChannel.LOCAL_SERVER_PROPERTY, server.url());
        try {
            List<String> lines = new ArrayList<>(Arrays.asList(LOGIN, "wait sylavex loginEnded 60"));
            lines.addAll(Arrays.asList(keyedPayment("VAD_DEBIT")));
            lines.addAll(Arrays.asList(keyedPayment("VAD_VOID")));
            lines.addAll(Arrays.asList(keyedPayment("VAD_VOID")));
            String[] ended = play(lines.toArray(new String[0])).split("call sylavex transactionEnded");
            assertEquals(4, ended.length);
            assertTrue(ended[1], ended[1].contains("\"message\":\"Reversal accepted\""));
            assertTrue(ended[2], ended[2].contains("\"globalStatus\":\"Success\"") && ended[2].contains("\"refMerchantTrsId\":\"T-9\""));
            assertTrue(ended[3], ended[3].contains("\"globalStatus\":\"Refused\""));
        } finally {
            System.clearProperty(SoapChannel.LOCAL_SERVER_PROPERTY);
            server.stop();
        }
    }

    @Test
    public void loginPaymentListAndLogoffEachEndInTheirDartCall() throws InterruptedException {
        saveTerminal();
        String out = play(LOGIN, "wait sylavex loginEnded",
                "sylavex initTransaction {\"type\":\"DEBIT\",\"centimes\":1250,\"transactionId\":\"T1\"}",
                "wait sylavex transactionEnded",
                "sylavex fetchLocalTransactions {}", "wait sylavex fetchLocalTransactionListEnded",
                "sylavex logoff {}");
        assertTrue(out, line(out, "call sylavex loginEnded").contains("\"token\":\"T12345678-1\""));
        assertTrue(out, line(out, "call sylavex uiRequest").contains("\"message\":\"PRESENTEZ CARTE\""));
        String payment = line(out, "call sylavex transactionEnded");
        assertTrue(out, payment.contains("\"amount\":1250") && payment.contains("\"merchantTrsId\":\"T1\"")
                && payment.contains("\"authorizationNumber\":\"000001\""));
        assertTrue(out, line(out, "call sylavex fetchLocalTransactionListEnded").contains("\"count\":1"));
        assertTrue(out, out.endsWith("reply sylavex logoff success null\n"));
    }

    @Test
    public void authenticationResponseAnswersTheWaitingAuthenticationQuestion() throws InterruptedException {
        saveTerminal();
        String out = play(LOGIN, "wait sylavex loginEnded",
                "sylavex initTransaction {\"type\":\"REFUND\",\"centimes\":500}",
                "wait sylavex uiRequest", "wait sylavex uiRequest",
                "sylavex authenticationResponse {\"success\":true}", "wait sylavex transactionEnded");
        assertTrue(out, out.contains("\"message\":\"CONFIRMER REMBOURSEMENT ?\"") && out.contains("\"authNeeded\":true"));
        assertTrue(out, line(out, "call sylavex transactionEnded").contains("\"authResponseCode\":\"00\""));
    }

    @Test
    public void aMenuIsAskedInANativeDialog() throws InterruptedException {
        saveTerminal();
        String out = play(LOGIN, "wait sylavex loginEnded",
                "sylavex initTransaction {\"type\":\"DEBIT\",\"centimes\":700,\"transactionId\":\"T7\"}",
                "wait sylavex transactionEnded",
                "sylavex initTransaction {\"type\":\"REVERSAL\",\"centimes\":0}",
                "wait sylavex none 1", "pick 0", "wait sylavex transactionEnded");
        assertTrue(out, line(out, "dialog").contains("\"title\":\"ANNULER QUELLE TRANSACTION ?\",\"message\":\"\",\"items\":[\"T7 700\"]"));
        String reversal = out.substring(out.indexOf("dialog"));
        assertTrue(out, line(reversal, "call sylavex transactionEnded").contains("\"refMerchantTrsId\":\"T7\""));
    }

    @Test
    public void abortDuringAPromptClosesItsDialogAndEndsTheTransaction() throws InterruptedException {
        saveTerminal();
        String out = play(LOGIN, "wait sylavex loginEnded",
                "sylavex initTransaction {\"type\":\"DEBIT\",\"centimes\":700,\"transactionId\":\"T7\"}",
                "wait sylavex transactionEnded",
                "sylavex initTransaction {\"type\":\"REVERSAL\",\"centimes\":0}",
                "wait sylavex none 1", "sylavex abortCurrentTransaction {}", "wait sylavex transactionEnded", "pick 0");
        String reversal = out.substring(out.indexOf("dialog"));
        assertTrue(out, line(reversal, "call sylavex transactionEnded").contains("\"globalStatus\":\"Refused\""));
        assertTrue(out, out.endsWith("no list dialog shows\n"));
    }
}
