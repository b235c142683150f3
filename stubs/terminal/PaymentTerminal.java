/*
 * Stand-in for the AllPos payment terminal, a device this project drives but does not hold. It
 * speaks AppContext's framing over any NepConnection: on TCP it listens on loopback (port 8888,
 * the port AllPosClient pairs with), and BluetoothTerminal puts the same code behind
 * Robolectric's Bluetooth socket. It answers from each request: login issues a token, a payment
 * is approved up to the ceiling and declined above it, a refund asks a question with
 * authentication, a reversal without reference asks a menu of the kept transactions, a payment
 * of the question amount asks a plain question (approved on "OUI"), a forced call or a payment of
 * the referral amount asks a key entry of the authorization number (approved on six characters),
 * and an abort during the card wait ends the transaction. A request of a type it does not know
 * (none of TRANSACTIONS) is refused at once, with "OPERATION INCONNUE" on its display. Approved
 * transactions are kept for the offline count, the terminal information and the reversal menu.
 */
package terminal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.AppContext;
import unnamed.NepConnection;

public final class PaymentTerminal {
    public static final int PORT = 8888;

    /** Amounts above this, in minor units, are declined. */
    public volatile long ceiling = 100000;
    /** A payment (not a refund or reversal) of this amount asks a plain question: approved on "OUI". */
    public volatile long questionAmount = 1300;
    /** A payment of this amount is referred: the authorization number keyed in, six characters. */
    public volatile long referralAmount = 1400;
    /** The transaction types the terminal knows; it refuses any other request. */
    public static final List<String> TRANSACTIONS = Arrays.asList("Debit", "Debit_Differed", "Advice_Debit",
            "InitialReservation", "OneTimeReservation", "ClosingPayment", "Refund", "Reversal");
    /** How long a card takes to be presented; an abort ends the wait. */
    public volatile long cardWaitMs = 300;
    public String supplier = "Stand-in";
    public String model = "Loopback terminal";
    public String serialNumber = "10000001";
    public String clientVersion = "1.0";
    public String firmware = "1.0";
    public String currencyAlpha = "EUR";
    public String currencyCode = "978";
    public String currencyFraction = "2";

    /** Approved transactions: MERCHANT_TRS_ID, TYPE, AMOUNT, AUTHORIZATION_NUMBER, REVERSED. */
    public final List<Map<String, String>> transactions = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public volatile String token;
    public int logins = 0;
    public int authorizations = 0;
    public volatile boolean running = true;
    public ServerSocket server;

    /**
     * Accepts TCP clients on the loopback port, each served on its own thread.
     */
    public void listen(int port) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        try {
            server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        } catch (IOException e) {
            server.close();
            throw e;
        }
        Thread accept = new Thread(() -> {
            while (running) {
                try {
                    Socket socket = server.accept();
                    socket.setSoTimeout(50);
                    start(new StreamLink(socket.getInputStream(), socket.getOutputStream(), socket));
                } catch (IOException e) {
                    return;
                }
            }
        }, "terminal-accept");
        accept.setDaemon(true);
        accept.start();
    }

    public Thread start(NepConnection link) {
        Thread thread = new Thread(() -> serve(link), "terminal");
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    public void close() {
        running = false;
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }

    /**
     * Answers the requests that come over the link until it breaks or the terminal closes.
     */
    public void serve(NepConnection link) {
        AppContext lib = new AppContext(22);
        lib.connection = link;
        long message = lib.createMessage();
        while (running) {
            int ret = lib.receiveMessage(message);
            if (ret < 0) {
                break;
            }
            if (ret > 0 && "PosRequest".equals(lib.getField("MESSAGE_NAME", message))) {
                answer(lib, message);
            }
        }
        link.close();
    }

    public void answer(AppContext lib, long request) {
        String type = lib.getField("MESSAGE_TYPE", request);
        String id = lib.getField("MESSAGE_ID", request);
        if ("EftDisplay".equals(type)) {
            if (!"NO_ACK".equals(lib.getField("SUB_MESSAGE_TYPE", request))) {
                send(lib, reply("PosResponse", type, id, "GLOBAL_STATUS", "1"));
            }
        } else if ("Login".equals(type)) {
            String merchant = lib.getField("MERCHANT_CODE", request);
            boolean accepted = merchant != null && !merchant.isEmpty();
            token = accepted ? "T" + merchant + "-" + (++logins) : null;
            Map<String, Object> fields = reply("PosResponse", type, id, "GLOBAL_STATUS", accepted ? "1" : "2",
                    "OFFLINE_TRS_COUNT", Integer.toString(transactions.size()), "TERMINAL_SN", serialNumber);
            if (accepted) {
                fields.put("TOKEN", token);
                fields.put("MERCHANT_LABEL", merchant);
                fields.put("CURRENCY_CODE", new String[]{currencyCode});
                fields.put("CURRENCY_FRACTION", new String[]{currencyFraction});
                fields.put("CURRENCY_ALPHA", new String[]{currencyAlpha});
            }
            send(lib, fields);
        } else if ("Status".equals(type)) {
            send(lib, reply("PosResponse", type, id, "SUB_MESSAGE_TYPE", lib.getField("SUB_MESSAGE_TYPE", request),
                    "TERMINAL_SUPPLIER", supplier, "TERMINAL_MODEL", model, "TERMINAL_SN", serialNumber,
                    "CLIENT_VERSION", clientVersion, "TERMINAL_FW", firmware, "GLOBAL_STATUS", "1",
                    "OFFLINE_TRS_COUNT", Integer.toString(transactions.size())));
        } else if ("Logout".equals(type)) {
            String status = token != null ? "1" : "2";
            token = null;
            send(lib, reply("PosResponse", type, id, "GLOBAL_STATUS", status, "OFFLINE_TRS_COUNT", Integer.toString(transactions.size())));
        } else if (TRANSACTIONS.contains(type)) {
            transaction(lib, request, type, id);
        } else {
            display(lib, id, "OPERATION INCONNUE");
            send(lib, reply("PosResponse", type, id, "MERCHANT_TRS_ID", lib.getField("MERCHANT_TRS_ID", request),
                    "GLOBAL_STATUS", "2", "OFFLINE_TRS_COUNT", Integer.toString(transactions.size())));
        }
    }

    /**
     * A transaction: card wait, the prompts its request calls for, then approval by amount.
     */
    public void transaction(AppContext lib, long request, String type, String id) {
        String merchantTrsId = lib.getField("MERCHANT_TRS_ID", request);
        String reference = lib.getField("REF_MERCHANT_TRS_ID", request);
        String amountText = lib.getField("AMOUNT", request);
        long amount = amountText == null || amountText.isEmpty() ? 0 : Long.parseLong(amountText);
        Map<String, Object> response = reply("PosResponse", type, id, "MERCHANT_TRS_ID", merchantTrsId,
                "MERCHANT_PRIVATE_DATA", lib.getField("MERCHANT_PRIVATE_DATA", request),
                "RESERVATION_ID", lib.getField("RESERVATION_ID", request),
                "TRS_ADVICE_IDENTIFIER", lib.getField("TRS_ADVICE_IDENTIFIER", request),
                "TIPS_AMOUNT", lib.getField("TIPS_AMOUNT", request), "TEST_INDICATOR", "1");
        String requestToken = lib.getField("TOKEN", request);
        boolean approved = token != null && token.equals(requestToken);
        String authorization = null;

        if (approved) {
            if (display(lib, id, "PRESENTEZ CARTE") == null || !waitCard(lib)) {
                abort(lib, id, response);
                return;
            }
            response.put("MASKED_ACCOUNT_IDENTIFIER", "XXXXXXXXXXXX" + serialNumber.substring(serialNumber.length() - 4));
            boolean refund = "Refund".equals(type);
            if (refund || amount == questionAmount && !"Reversal".equals(type)) {
                // A refund's confirmation asks for authentication; a payment's plain question does not
                String[] answer = prompt(lib, "PosQuestion", id, "TEXT",
                        refund ? "CONFIRMER REMBOURSEMENT ?" : "SIGNATURE DU PORTEUR VERIFIEE ?", "TIMEOUT", "30000",
                        "INPUT_TEXT", new String[]{"OUI", "NON"}, "AUTH_NEEDED", new String[]{refund ? "1" : "0", "0"});
                if (answer == null) {
                    abort(lib, id, response);
                    return;
                }
                approved = "1".equals(answer[0]) && "OUI".equals(answer[1]);
            } else if ("Reversal".equals(type)) {
                Map<String, String> reversed = null;
                if (reference == null || reference.isEmpty()) {
                    List<String> labels = new ArrayList<>();
                    synchronized (transactions) {
                        for (Map<String, String> kept : transactions) {
                            if (!"Reversal".equals(kept.get("TYPE")) && kept.get("REVERSED") == null) {
                                labels.add(kept.get("MERCHANT_TRS_ID") + " " + kept.get("AMOUNT"));
                            }
                        }
                    }
                    String[] answer = labels.isEmpty() ? new String[]{"4", null} : prompt(lib, "PosMenu", id, "TEXT", "ANNULER QUELLE TRANSACTION ?",
                            "TIMEOUT", "30000", "INPUT_TEXT", labels.toArray(new String[0]), "AUTH_NEEDED", Collections.nCopies(labels.size(), "0").toArray(new String[0]));
                    if (answer == null) {
                        abort(lib, id, response);
                        return;
                    }
                    if ("1".equals(answer[0]) && answer[1] != null) {
                        reference = answer[1].split(" ")[0];
                    }
                }
                synchronized (transactions) {
                    for (Map<String, String> kept : transactions) {
                        if (!"Reversal".equals(kept.get("TYPE")) && reference != null && reference.equals(kept.get("MERCHANT_TRS_ID"))
                                && kept.get("REVERSED") == null) {
                            reversed = kept;
                        }
                    }
                }
                approved = reversed != null;
                if (approved) {
                    amount = Long.parseLong(reversed.get("AMOUNT"));
                    reversed.put("REVERSED", "1");
                    response.put("REF_MERCHANT_TRS_ID", reference);
                }
            }
            if (approved && ("true".equals(lib.getField("IS_FORCED_CALL", request))
                    || amount == referralAmount && !refund && !"Reversal".equals(type))) {
                String[] answer = prompt(lib, "PosEntry", id, "TEXT", "NUM AUTO ?", "TIMEOUT", "60000", "AUTH_NEEDED", "0",
                        "MIN_LENGTH", "6", "MAX_LENGTH", "6");
                if (answer == null) {
                    abort(lib, id, response);
                    return;
                }
                approved = "1".equals(answer[0]) && answer[1] != null && answer[1].length() == 6;
                authorization = answer[1];
            }
            approved = approved && amount > 0 && amount <= ceiling;
            display(lib, id, approved ? "PAIEMENT ACCEPTE" : "PAIEMENT REFUSE");
        }

        if (approved) {
            if (authorization == null) {
                authorization = String.format(Locale.ROOT, "%06d", ++authorizations);
            }
            Map<String, String> kept = new LinkedHashMap<>();
            kept.put("MERCHANT_TRS_ID", merchantTrsId);
            kept.put("TYPE", type);
            kept.put("AMOUNT", Long.toString(amount));
            kept.put("AUTHORIZATION_NUMBER", authorization);
            transactions.add(kept);
            response.put("AUTHORIZATION_NUMBER", authorization);
        }
        String ticket = type + " " + amount + " " + currencyAlpha + (approved ? " ACCEPTE " + authorization : " REFUSE");
        response.put("GLOBAL_STATUS", approved ? "1" : "2");
        response.put("AUTH_RESPONSE_CODE", approved ? "00" : "05");
        response.put("POS_FINAL_AMOUNT", Long.toString(approved ? amount : 0));
        response.put("LOCAL_TIMESTAMP", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT).format(new Date()));
        response.put("MERCHANT_TICKET", ticket);
        response.put("HOLDER_TICKET", ticket);
        response.put("OFFLINE_TRS_COUNT", Integer.toString(transactions.size()));
        send(lib, response);
    }

    public void abort(AppContext lib, String id, Map<String, Object> response) {
        display(lib, id, "ABANDON");
        response.put("MESSAGE_TYPE", "Abort");
        response.put("GLOBAL_STATUS", "2");
        response.put("OFFLINE_TRS_COUNT", Integer.toString(transactions.size()));
        send(lib, response);
    }

    /**
     * Waits cardWaitMs for the card; false when the client aborts or the link breaks first.
     */
    public boolean waitCard(AppContext lib) {
        long message = lib.createMessage();
        try {
            long start = System.currentTimeMillis();
            while (System.currentTimeMillis() - start < cardWaitMs) {
                int ret = lib.receiveMessage(message);
                if (ret < 0 || !running || (ret > 0 && "PosAbort".equals(lib.getField("MESSAGE_NAME", message)))) {
                    return false;
                }
            }
            return true;
        } finally {
            lib.releaseMessage(message);
        }
    }

    public String[] display(AppContext lib, String id, String text) {
        return prompt(lib, "PosDisplay", id, "TEXT", text);
    }

    /**
     * Asks the client and waits for its answer: {GLOBAL_STATUS, INPUT_TEXT}, or null when the
     * client aborts, the link breaks or no answer comes in time.
     */
    public String[] prompt(AppContext lib, String type, String id, Object... fields) {
        Map<String, Object> ask = reply("EftRequest", type, id, fields);
        if (send(lib, ask) <= 0) {
            return null;
        }
        Object timeout = ask.get("TIMEOUT");
        long limit = (timeout == null ? 0 : Long.parseLong((String) timeout)) + 5000;
        long message = lib.createMessage();
        try {
            long start = System.currentTimeMillis();
            while (running && System.currentTimeMillis() - start < limit) {
                int ret = lib.receiveMessage(message);
                if (ret < 0) {
                    return null;
                }
                if (ret > 0) {
                    String name = lib.getField("MESSAGE_NAME", message);
                    if ("PosAbort".equals(name)) {
                        return null;
                    }
                    if ("EftResponse".equals(name) && type.equals(lib.getField("MESSAGE_TYPE", message))) {
                        return new String[]{lib.getField("GLOBAL_STATUS", message), lib.getField("INPUT_TEXT", message)};
                    }
                }
            }
            return null;
        } finally {
            lib.releaseMessage(message);
        }
    }

    /**
     * A message of name, type and id with the given name and value pairs; a String[] value is an
     * indexed field, a null value is left out.
     */
    public static Map<String, Object> reply(String name, String type, String id, Object... fields) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("MESSAGE_NAME", name);
        message.put("MESSAGE_TYPE", type);
        message.put("MESSAGE_ID", id);
        for (int i = 0; i + 1 < fields.length; i += 2) {
            message.put((String) fields[i], fields[i + 1]);
        }
        return message;
    }

    public static int send(AppContext lib, Map<String, Object> fields) {
        long message = lib.createMessage();
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            if (field.getValue() instanceof String[]) {
                String[] values = (String[]) field.getValue();
                for (int i = 0; i < values.length; i++) {
                    lib.setFieldIndexed(message, field.getKey(), i, values[i]);
                }
            } else if (field.getValue() != null) {
                lib.setField(field.getKey(), (String) field.getValue(), message);
            }
        }
        int status = lib.sendMessage(message);
        lib.releaseMessage(message);
        return status;
    }

    /**
     * A link over a pair of streams: a socket's, or the pipes of a Bluetooth or USB shadow.
     * Without a socket, input is polled through available().
     */
    public static final class StreamLink implements NepConnection {
        public final InputStream in;
        public final OutputStream out;
        public final Socket socket;
        public volatile boolean closed;

        public StreamLink(InputStream in, OutputStream out, Socket socket) {
            this.in = in;
            this.out = out;
            this.socket = socket;
        }

        @Override
        public int close() {
            closed = true;
            try {
                if (socket != null) {
                    socket.close();
                } else {
                    in.close();
                    out.close();
                }
            } catch (IOException e) {
                return -1;
            }
            return 1;
        }

        @Override
        public int read(byte[] data, int off, int length, int timeout, boolean firstread) {
            long start = System.currentTimeMillis();
            try {
                do {
                    if (closed) {
                        return -1;
                    }
                    if (socket != null) {
                        try {
                            return in.read(data, off, length);
                        } catch (SocketTimeoutException e) {
                            continue;
                        }
                    }
                    int available = in.available();
                    if (available > 0) {
                        return in.read(data, off, Math.min(length, available));
                    }
                    Thread.sleep(1);
                } while (System.currentTimeMillis() - start < timeout);
            } catch (IOException | InterruptedException e) {
                return -1;
            }
            return 0;
        }

        @Override
        public boolean isAvailable() {
            try {
                return in.available() > 0;
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        public int skipPending() {
            return 0;
        }

        @Override
        public void reset() {
        }

        @Override
        public int write(int length, byte[] data) {
            try {
                out.write(data, 0, length);
                out.flush();
                return length;
            } catch (IOException e) {
                return -1;
            }
        }
    }
}
