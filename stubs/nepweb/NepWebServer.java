/*
 * Stand-in for the NepWEB payment server, which no registry serves. It listens for HTTPS on a
 * free loopback port, takes each SOAP call as the app's NepsaSession and SoapChannel send it
 * (base64 text; GZIP and AES with the session's all-zero key when the payload is not plain XML;
 * the reply is compressed with zlib, as the session inflates it),
 * reads the XPDERequest and answers an XPDEResponse computed from it:
 * - a merchant query finds a merchant for any 8-digit merchant id;
 * - a login is accepted for a merchant identifier this server handed out, and gets back every
 *   parameter table it names, each holding the merchant's settings (currency EUR);
 * - a payment is approved unless its keyed card number fails the Luhn check (LUHN_KEY_INVALID)
 *   or its MMYY expiry date is past (CARD_EXPIRED); every transaction is kept, so that a later
 *   request naming it (follow-up, confirmation, cancellation) sees it, and a reversal of an
 *   unknown or already voided one is refused;
 * - a query with no sub-type gets the outcome of the latest transaction; any other request gets
 *   the kept transactions as a ticket.
 * It holds none of the app's hidden strings: names it cannot know are sent back as they came.
 */
package nepweb;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.sylavex.common.nepsa.xml.simplexml.xpde.*;

import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import unnamed.PaymentFlag;
import unnamed.TlvContainer;

public final class NepWebServer {
    /** A self-signed certificate for 127.0.0.1 and localhost (PKCS12, password "nepweb"). */
    private static final String KEY_STORE = "MIIEEAIBAzCCA7oGCSqGSIb3DQEHAaCCA6sEggOnMIIDozCCASoGCSqGSIb3DQEHAaCCARsEggEXMIIBEzCCAQ8GCyqGSIb3DQEMCgECoIG9MIG6MGYGCSqGSIb3DQEFDTBZMDgGCSqGSIb3DQEFDDArBBQ5wwCe0JjUhmAqAZNszkgk2n969wICJxACASAwDAYIKoZIhvcNAgkFADAdBglghkgBZQMEASoEEL42p7gno3TBiIM1mUz000YEUEf5PmFsm3LS+t+bBh9DDWSQuXDZ0jXGCHsniU17KewB7AHGAXnZ7uPod0d2ET5MZf2EuwNjxr4ngXvgUTyFfIhqorXMVRL1ZNxYup5XKV32MUAwGwYJKoZIhvcNAQkUMQ4eDABuAGUAcAB3AGUAYjAhBgkqhkiG9w0BCRUxFAQSVGltZSAxNzk3MzY2MTc0MDEwMIICcQYJKoZIhvcNAQcGoIICYjCCAl4CAQAwggJXBgkqhkiG9w0BBwEwZgYJKoZIhvcNAQUNMFkwOAYJKoZIhvcNAQUMMCsEFMHJEijufZnfOh40l9X+g38f67VBAgInEAIBIDAMBggqhkiG9w0CCQUAMB0GCWCGSAFlAwQBKgQQ5tvXy3ocxWJntuMoykupq4CCAeAA8r2T5iEF7Xer4CwInjL3y/X1Ht+R6xgfLQjzP1m1OuKrtqpKkslY13fINh2JLjpMd/YMWcOtzYZ5Ya62lAwPueDbvEVehf6T4Pl1/0zVv8UIlUi0BRpE08Kf1fdnYbwxVF+I491u8Jxz8zb0KfFmr2YQXHBjmE8HnqiyrVBB6R6Byq3OReCVCvjFVQ/KP30Jx/nxvtvhSg0RB+oTZnMbhMDG0rwdKDnYKV7o71+98+/LyxyHhovh69qkDlhmrjeO0uD1IeF97N05JBtaoQkhwyWbpYeUBg5v04IG3rH2Dk0QITnHk5C61xezxmPUpQQLjH5PpMbfUEAcfbrofeD5aSjT450xgmyQ7IoWTfCeBnU7iEY/hUoWA/5fKYsMFcWm7VULfboUTu3OXRS6nymEvDQg0OOeKbC+SjOgUsdJ4G8mEaE5FsdCXuzwKaf/XHFP9wn2N1Apg3niO/XbJSuAPGfKcggrZq182u8WKxLDjnmLsm6FI00msEhdnETvMQm3/G56x3vi6R/YcdWaLCQVj2Ax43frRrnagqfArCfUbe+D6yPCw8ioRTUW4wune7l7+UgnTMDu4BEYANgFZn9LiOmbvCVhuyjytWdKyIF5rHgBwCDDU/uXAf3UKeQC3XswTTAxMA0GCWCGSAFlAwQCAQUABCAeQkv0ns5FVvM7Iu6WA4j2LXnrWFP2I6xSdG3LIDf/2wQUyS7yl6hhs4VvEuNzGjWWvGsNxPACAicQ";
    private static final Pattern PAYLOAD = Pattern.compile("<xmlZLARequest[^>]*>([^<]*)</xmlZLARequest>");
    private static final Persister persister = new Persister(new Format(0));

    /** A transaction as the server keeps it. */
    public static final class Transaction {
        public String identifier;
        public String merchantTransactionId;
        public String type;
        public long amount;
        public String currency;
        public BigDecimal fraction;
        public String maskedCard;
        public boolean approved;
        public boolean voided;
    }

    private final HttpsServer server;
    private final Map<String, String> merchants = new LinkedHashMap<>();
    public final List<Transaction> transactions = new ArrayList<>();

    private NepWebServer() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(new ByteArrayInputStream(Base64.getDecoder().decode(KEY_STORE)), "nepweb".toCharArray());
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "nepweb".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", this::handle);
    }

    /** Starts a server on a free loopback port. */
    public static NepWebServer start() throws Exception {
        NepWebServer nepWeb = new NepWebServer();
        nepWeb.server.start();
        return nepWeb;
    }

    /** The NepWEB URL to give the app. */
    public String url() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/nepweb/xpde";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) {
        try (InputStream in = exchange.getRequestBody()) {
            String soap = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            Matcher matcher = PAYLOAD.matcher(soap);
            byte[] reply;
            int status = 200;
            if (matcher.find()) {
                byte[] payload = Base64.getMimeDecoder().decode(matcher.group(1).trim());
                boolean secure = !new String(payload, StandardCharsets.ISO_8859_1).startsWith("<XPDERequest");
                if (secure) {
                    payload = new GZIPInputStream(new ByteArrayInputStream(aes(Cipher.DECRYPT_MODE, payload))).readAllBytes();
                }
                XPDERequest request = persister.read(XPDERequest.class, new String(payload, StandardCharsets.UTF_8));
                StringWriter xml = new StringWriter();
                persister.write(answer(request), xml);
                byte[] answer = xml.toString().getBytes(StandardCharsets.UTF_8);
                if (secure) {
                    answer = aes(Cipher.ENCRYPT_MODE, deflate(answer));
                }
                reply = envelope("<n:XmlZLARequestResponse xmlns:n=\"http://www.sylavex.com/nepweb/schemas\"><xmlZLAResponse>"
                        + Base64.getEncoder().encodeToString(answer) + "</xmlZLAResponse></n:XmlZLARequestResponse>");
            } else {
                status = 500;
                reply = envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>no xmlZLARequest</faultstring></soap:Fault>");
            }
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(status, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.close();
        }
    }

    private static byte[] envelope(String body) {
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
    }

    synchronized XPDEResponse answer(XPDERequest request) {
        XPDEResponse response = new XPDEResponse();
        MessageHeader header = new MessageHeader();
        MessageHeader asked = request.getMessageHeader();
        if (asked != null) {
            header.setMessageType(asked.getMessageType());
            header.setSubMessageType(asked.getSubMessageType());
            header.setProtocolVersion(asked.getProtocolVersion());
            header.setServiceSequenceNumber(asked.getServiceSequenceNumber());
            header.setMerchantIdentifier(asked.getMerchantIdentifier());
        }
        response.setMessageHeader(header);
        ResponseBody body = new ResponseBody();
        response.setResponseBody(body);
        Status status = new Status();
        body.setGlobalStatus(status);
        RequestBody requestBody = request.getRequestBody();
        List<TransactionData> data = requestBody == null ? new ArrayList<>() : requestBody.getTransactionDataList();
        String messageType = header.getMessageType();
        if (requestBody != null && requestBody.getGetDataRequest() != null) {
            findMerchant(requestBody.getGetDataRequest(), body);
        } else if (data.isEmpty()) {
            status.setResult(ResultEnumeration.ERROR.xmlValue());
            status.getExtendedResultList().add("5");
        } else if (isPaymentType(messageType)) {
            body.getTransactionDataList().add(pay(messageType, data.get(0), status));
        } else if (data.get(0).getUser() != null && data.get(0).getUser().getPasswd() != null) {
            body.getTransactionDataList().add(login(header.getMerchantIdentifier(), data.get(0), status));
        } else if (header.getSubMessageType() == null && !transactions.isEmpty()) {
            // A status query: the outcome of the latest transaction.
            Transaction latest = transactions.get(transactions.size() - 1);
            body.getTransactionDataList().add(pay(latest.type, withIdentifier(latest), status));
        } else {
            report(header.getMerchantIdentifier(), body);
        }
        return response;
    }

    private static boolean isPaymentType(String messageType) {
        for (MessageTypeEnumeration type : MessageTypeEnumeration.values()) {
            if (type.toString().equals(messageType)) {
                return true;
            }
        }
        return false;
    }

    private void findMerchant(GetDataRequest query, ResponseBody body) {
        body.getGlobalStatus().setResult(ResultEnumeration.SUCCESS.xmlValue());
        GetDataResponse found = new GetDataResponse();
        found.setBody(new GetDataBody());
        body.setGetDataResponse(found);
        if (query.getFilterData() == null) {
            return;
        }
        for (FilterValue filter : query.getFilterData().getFilterValueList()) {
            for (RowField field : filter.getFieldList()) {
                String merchantId = field.getVal();
                if (merchantId != null && merchantId.matches("[0-9]{8}")) {
                    String identifier = "M" + merchantId;
                    merchants.put(identifier, merchantId);
                    Row row = new Row();
                    row.getFieldList().add(rowField("merchantIdentifier", identifier));
                    row.getFieldList().add(rowField("brandLabel", "Merchant " + merchantId));
                    row.getFieldList().add(rowField("merchantLabel", "Store of " + merchantId));
                    found.getBody().getRowList().add(row);
                }
            }
        }
    }

    private static RowField rowField(String id, String value) {
        RowField field = new RowField();
        field.setId(id);
        field.setVal(value);
        return field;
    }

    private TransactionData login(String merchantIdentifier, TransactionData asked, Status status) {
        TransactionData data = new TransactionData();
        if (merchantIdentifier == null || !merchants.containsKey(merchantIdentifier)) {
            status.setResult(ResultEnumeration.REFUSED.xmlValue());
            status.getExtendedResultList().add("3");
            data.setAppTags(resultTags(2, null));
            return data;
        }
        status.setResult(ResultEnumeration.SUCCESS.xmlValue());
        Context context = new Context();
        context.setMerchantIdentifier(merchantIdentifier);
        context.setStoreIdentifier(asked.getContext() == null ? null : asked.getContext().getStoreIdentifier());
        context.setPosNumber(BigDecimal.ONE);
        data.setContext(context);
        User user = new User();
        user.setUid(asked.getUser().getUid());
        user.setToken(UUID.randomUUID().toString());
        data.setUser(user);
        data.setTransactionIdentifierData(identifier(UUID.randomUUID().toString()));
        data.setAppTags(resultTags(1, null));
        // Each table asked for is sent back under its name, holding the merchant's settings.
        TlvContainer settings = new TlvContainer(0);
        settings.putString(14672715, "EUR");
        settings.putLong(14672458, 2);
        settings.putLong(14672425, 978);
        String content = settings.toString();
        CRC32 checksum = new CRC32();
        checksum.update(content.getBytes(StandardCharsets.US_ASCII));
        for (ParameterFile table : asked.getParameterFileList()) {
            if (table.getHeaderParameterFile() == null) {
                continue;
            }
            HeaderParameterFile tableHeader = new HeaderParameterFile();
            tableHeader.setTableName(table.getHeaderParameterFile().getTableName());
            tableHeader.setCreationTimestamp(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
            tableHeader.setChecksum(Long.toHexString(checksum.getValue()).toUpperCase());
            ParameterFile answer = new ParameterFile();
            answer.setHeaderParameterFile(tableHeader);
            answer.getAppTagsList().add(content);
            data.getParameterFileList().add(answer);
        }
        return data;
    }

    private TransactionData pay(String messageType, TransactionData asked, Status status) {
        // A follow-up names a kept transaction by the identifier this server gave it; a request
        // without one is new, even under a merchant identifier in use (a cancellation may carry the
        // one of the payment it cancels).
        Transaction transaction = find(asked.getTransactionIdentifierData(), false);
        TlvContainer flags = new TlvContainer(1);
        boolean created = transaction == null;
        if (created) {
            transaction = new Transaction();
            transaction.identifier = UUID.randomUUID().toString().replace("-", "").substring(0, 12).toUpperCase();
            transaction.type = messageType;
            transaction.merchantTransactionId = merchantId(asked.getTransactionIdentifierData());
            AmountData amount = asked.getTransactionAmount();
            if (amount != null && amount.getAmount() != null) {
                transaction.amount = amount.getAmount().longValue();
                transaction.currency = amount.getCurrencyAlpha();
                transaction.fraction = amount.getCurrencyFraction();
            }
            transaction.approved = decide(messageType, asked, transaction, flags);
            transactions.add(transaction);
        } else if (!transaction.type.equals(messageType)) {
            // A follow-up names a kept transaction of its own type.
            transaction = null;
        }
        if (transaction == null) {
            flags.setFlag(PaymentFlag.TRANSACTION_NOT_FOUND);
            status.setResult(ResultEnumeration.REFUSED.xmlValue());
            TransactionData data = new TransactionData();
            data.setAppTags(resultTags(2, flags));
            return data;
        }
        status.setResult((transaction.approved ? ResultEnumeration.SUCCESS : ResultEnumeration.REFUSED).xmlValue());
        TransactionData data = new TransactionData();
        String tags = resultTags(transaction.approved ? 1 : 2, flags);
        if (created && transaction.maskedCard == null && !MessageTypeEnumeration.REVERSAL.toString().equals(messageType)) {
            // Without a card the customer pays by a code to show (FFE0817A), labelled with what
            // it pays.
            TlvContainer code = new TlvContainer(0);
            code.putString(-538738309, "PAY " + transaction.identifier + " " + transaction.amount + " " + transaction.currency);
            TlvContainer display = new TlvContainer(0);
            display.addValue(-2064006, code.toString());
            tags += display.toString();
        }
        data.setAppTags(tags);
        data.setTransactionIdentifierData(identifier(transaction.identifier));
        data.setReferenceTransactionIdentifierData(asked.getReferenceTransactionIdentifierData());
        AmountData amount = new AmountData();
        amount.setAmount(BigDecimal.valueOf(transaction.amount));
        amount.setCurrencyAlpha(transaction.currency);
        amount.setCurrencyFraction(transaction.fraction);
        data.setTransactionAmount(amount);
        data.setCustomer(asked.getCustomer());
        if (data.getCustomer() != null && !data.getCustomer().getMeanOfPaymentList().isEmpty()) {
            data.getCustomer().getMeanOfPaymentList().get(0).setMaskedAccountIdentifier(transaction.maskedCard);
            data.getCustomer().getMeanOfPaymentList().get(0).setAccountIdentifier(null);
        }
        return data;
    }

    /** Approves or refuses a new transaction, setting the flags that tell why. */
    private boolean decide(String messageType, TransactionData asked, Transaction transaction, TlvContainer flags) {
        if (MessageTypeEnumeration.REVERSAL.toString().equals(messageType)) {
            Transaction original = find(asked.getReferenceTransactionIdentifierData(), true);
            if (original == null || !original.approved) {
                flags.setFlag(PaymentFlag.TRANSACTION_NOT_FOUND);
                return false;
            }
            if (original.voided) {
                flags.setFlag(PaymentFlag.ALREADY_VOIDED);
                return false;
            }
            original.voided = true;
            transaction.amount = original.amount;
            transaction.currency = original.currency;
            transaction.fraction = original.fraction;
            return true;
        }
        Customer customer = asked.getCustomer();
        MeanOfPayment card = customer == null || customer.getMeanOfPaymentList().isEmpty() ? null : customer.getMeanOfPaymentList().get(0);
        if (card == null || card.getAccountIdentifier() == null) {
            return true;
        }
        String number = card.getAccountIdentifier();
        transaction.maskedCard = number.length() > 4 ? number.substring(0, number.length() - 4).replaceAll(".", "*") + number.substring(number.length() - 4) : number;
        if (!luhn(number)) {
            flags.setFlag(PaymentFlag.LUHN_KEY_INVALID);
            return false;
        }
        String expiry = card.getExpirationDate();
        if (expiry != null && expiry.matches("[0-9]{4}")) {
            Calendar now = Calendar.getInstance();
            int month = Integer.parseInt(expiry.substring(0, 2));
            int year = 2000 + Integer.parseInt(expiry.substring(2));
            if (year < now.get(Calendar.YEAR) || year == now.get(Calendar.YEAR) && month < now.get(Calendar.MONTH) + 1) {
                flags.setFlag(PaymentFlag.CARD_EXPIRED);
                return false;
            }
        }
        return true;
    }

    static boolean luhn(String number) {
        if (!number.matches("[0-9]{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    private static TransactionData withIdentifier(Transaction transaction) {
        TransactionData data = new TransactionData();
        data.setTransactionIdentifierData(identifier(transaction.identifier));
        return data;
    }

    /** The kept transaction the identifiers name, by the server's identifier or, if asked, the merchant's. */
    private Transaction find(TransactionIdentifierData identifiers, boolean byMerchant) {
        if (identifiers == null) {
            return null;
        }
        String payment = identifiers.getPaymentTransactionIdentifier() == null ? null : identifiers.getPaymentTransactionIdentifier().getTransactionIdentifier();
        String merchant = byMerchant ? merchantId(identifiers) : null;
        for (Transaction transaction : transactions) {
            if (transaction.identifier.equals(payment) || merchant != null && merchant.equals(transaction.merchantTransactionId)) {
                return transaction;
            }
        }
        return null;
    }

    private static String merchantId(TransactionIdentifierData identifiers) {
        return identifiers == null || identifiers.getMerchantTransactionIdentifier() == null ? null
                : identifiers.getMerchantTransactionIdentifier().getTransactionIdentifier();
    }

    private static TransactionIdentifierData identifier(String identifier) {
        SystemTransactionIdentifier payment = new SystemTransactionIdentifier();
        payment.setTransactionIdentifier(identifier);
        payment.setTransactionLocalTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
        TransactionIdentifierData identifiers = new TransactionIdentifierData();
        identifiers.setPaymentTransactionIdentifier(payment);
        return identifiers;
    }

    /** The app tags of an answer: the result (DFE219: 1 approved, 2 refused) and the flags (DFE302). */
    private static String resultTags(int result, TlvContainer flags) {
        TlvContainer tags = new TlvContainer(0);
        tags.putText(14672409, String.format("%02X", result));
        if (flags != null) {
            tags.putText(14672642, flags.toString());
        }
        return tags.toString();
    }

    /** Any other request: the merchant's kept transactions, one line each, as a ticket. */
    private void report(String merchantIdentifier, ResponseBody body) {
        body.getGlobalStatus().setResult((merchants.containsKey(merchantIdentifier) ? ResultEnumeration.SUCCESS : ResultEnumeration.REFUSED).xmlValue());
        StringBuilder ticket = new StringBuilder();
        for (Transaction transaction : transactions) {
            ticket.append(transaction.identifier).append(' ').append(transaction.type).append(' ').append(transaction.amount)
                    .append(' ').append(transaction.currency).append(transaction.voided ? " VOIDED" : transaction.approved ? " APPROVED" : " REFUSED").append('\n');
        }
        PrintOutput print = new PrintOutput();
        print.setTicket(ticket.toString());
        body.setPrintOutput(print);
        TransactionData data = new TransactionData();
        data.setAppTags(resultTags(1, null));
        body.getTransactionDataList().add(data);
    }

    private static byte[] aes(int mode, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
        cipher.init(mode, new SecretKeySpec(new byte[32], "AES"), new IvParameterSpec(new byte[16]));
        return cipher.doFinal(data);
    }

    private static byte[] deflate(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            out.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        return out.toByteArray();
    }
}
