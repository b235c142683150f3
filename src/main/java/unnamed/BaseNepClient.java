/*
 * Turns payment-host replies into TransactionResponse objects and runs login and reservation
 * exchanges with a Nepweb server. The two login methods each build their own NepsaSession from the
 * request's URL list and send one XPDE request over the shared SoapChannel. Results go back
 * through uiCallback as loginEnded or transactionEnded. startReservation depends on the session
 * field already being set, and buildTransactionResponse reads the session's parser for the session
 * id. Failures are reported as numeric response codes rather than thrown, for example 13 for no
 * context, 7 for bad input and 108 for an exception during login.
 */
package unnamed;

import android.content.Context;

import com.sylavex.common.client.callback.ActionType;
import com.sylavex.common.client.callback.UICallback;
import com.sylavex.common.client.callback.UIRequest;
import com.sylavex.common.client.controller.NepClient;
import com.sylavex.common.client.model.Currency;
import com.sylavex.common.client.model.LoadBalancingAlgorithm;
import com.sylavex.common.client.model.LoginRequest;
import com.sylavex.common.client.model.LoginResponse;
import com.sylavex.common.client.model.MessageCode;
import com.sylavex.common.client.model.TransactionRequest;
import com.sylavex.common.client.model.TransactionResponse;
import com.sylavex.common.nepsa.xml.simplexml.xpde.EntryModeEnumeration;
import com.sylavex.common.nepsa.xml.simplexml.xpde.Property;
import com.sylavex.common.nepsa.xml.simplexml.xpde.ResponseBody;
import com.sylavex.common.nepsa.xml.simplexml.xpde.ResultEnumeration;
import com.sylavex.common.nepsa.xml.simplexml.xpde.TransactionData;
import com.sylavex.common.nepsa.xml.simplexml.xpde.XPDERequest;
import com.sylavex.common.nepsa.xml.simplexml.xpde.XPDEResponse;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

public abstract class BaseNepClient extends NepClient {

    /**
     * Device settings passed in at construction; the shown methods do not read them.
     */
    public final DeviceInfo settings;
    public final Context context;
    public final SoapChannel channel;
    /**
     * Session used by startReservation and read by buildTransactionResponse; the login methods
     * keep their sessions in locals and do not assign this field.
     */
    public NepsaSession session;
    public Language language;

    /**
     * Synchronized wrapper, so single add, remove and get calls can come from several threads
     * without an outside lock.
     */
    public final List pendingItems = Collections.synchronizedList(new ArrayList());
    /**
     * Passed unchanged into every NepsaSession the login methods create.
     */
    public boolean ready = true;

    static {
        // Loads these three StringTable entries once, when the class is first initialised.
        StringTable.preload(-233920200289421L);
        StringTable.preload(-233404804213901L);
        StringTable.preload(-233439163952269L);
    }

    public BaseNepClient(final DeviceInfo settings, final Context context, final UICallback handler, final Language language) {
        // uiCallback belongs to NepClient; it is reset and then replaced with a CliCallback around
        // the caller's handler, so every later UI call goes through that wrapper.
        this.uiCallback = null;

        this.settings = settings;
        this.context = context;
        this.uiCallback = new CliCallback(handler);
        this.language = language;

        // One SOAP channel per client, reused by every send in this class.
        this.channel = new SoapChannel(true);
    }

    /**
     * Merges a parsed PaymentResponse with the original request into the caller-facing
     * TransactionResponse. It never throws on a missing local time and swallows logging errors, so
     * a response object is always returned.
     */
    public final TransactionResponse buildTransactionResponse(final PaymentResponse response, final TransactionRequest request) {
        // The AID comes from the ADF when one is present; otherwise fallbackId is used.
        final String aid = response.adf != null ? response.adf.getAid() : null;
        final String aidFinal = aid != null ? aid : response.fallbackId;
        // Stays null, not false, when the response has no flag set, so callers can tell "unknown"
        // from "not a test card".
        final Boolean isTestTransaction =
                response.getFlags() != null ? response.getFlags().contains(PaymentFlag.TEST_CARD) : null;
        // Session id is the parser's extraValue; it is null when no session or parser exists.
        final String sessionId = this.session != null && this.session.responseParser != null
                ? this.session.responseParser.extraValue : null;

        String localTime = null;
        // The chain can fail at any level (no body, empty list, missing identifier); every such
        // failure just leaves localTime null.
        try {
            localTime = response.response.getResponseBody().getTransactionDataList()
                    .get(0).getTransactionIdentifierData().getPaymentTransactionIdentifier().getTransactionLocalTime();
        } catch (final Exception e) {
            localTime = null;
        }
        // Only values longer than 12 characters are kept; a 12-character or shorter time is
        // dropped as null.
        if (localTime != null && localTime.length() <= 12) localTime = null;

        String traceb1 = response.track1Data;
        String traceb2 = response.track2Data;

        // When skipCardCheck is TRUE, neither track string is rewritten; null counts the same as
        // FALSE.
        final Boolean hideB24TrackData = request.skipCardCheck;
        // Track 1 is rewritten only when it contains the marker string from StringTable and the
        // entry mode is LPQR code generation; otherwise it passes through as received.
        if (traceb1 != null && (hideB24TrackData == null || !hideB24TrackData)) {
            if (traceb1.contains(StringDecryptor.decrypt(-234152128523405L, StringTable.table))) {
                if (response.entryMode == EntryModeEnumeration.ENTRY_MODE_LPQR_CODE_GENERATION) {
                    traceb1 = traceb1.replace(StringDecryptor.decrypt(-234130653686925L, StringTable.table), StringDecryptor.decrypt(-234177898327181L, StringTable.table));
                    traceb1 = traceb1.replace(StringDecryptor.decrypt(-234169308392589L, StringTable.table), StringDecryptor.decrypt(-233662502251661L, StringTable.table));
                    traceb1 = traceb1.replaceAll(StringDecryptor.decrypt(-233653912317069L, StringTable.table), StringDecryptor.decrypt(-233688272055437L, StringTable.table));
                }
            }
        }
        // Same three rewrites for track 2, under the same marker, entry-mode and skipCardCheck
        // conditions.
        if (traceb2 != null && (hideB24TrackData == null || !hideB24TrackData)) {
            if (traceb2.contains(StringDecryptor.decrypt(-233683977088141L, StringTable.table))) {
                if (response.entryMode == EntryModeEnumeration.ENTRY_MODE_LPQR_CODE_GENERATION) {
                    traceb2 = traceb2.replace(StringDecryptor.decrypt(-233731221728397L, StringTable.table), StringDecryptor.decrypt(-233778466368653L, StringTable.table));
                    traceb2 = traceb2.replace(StringDecryptor.decrypt(-233769876434061L, StringTable.table), StringDecryptor.decrypt(-233812826107021L, StringTable.table));
                    traceb2 = traceb2.replaceAll(StringDecryptor.decrypt(-233804236172429L, StringTable.table), StringDecryptor.decrypt(-233838595910797L, StringTable.table));
                }
            }
        }

        // Turns the masked account into a regex by replacing fixed pieces with StringTable
        // strings. Any match in track 2 is then replaced by the masked account itself. Skipped
        // when either value is null or the masked account is empty.
        if (traceb2 != null && response.maskedAccount != null && !response.maskedAccount.isEmpty()) {
            final String maskedCardRegex = response.maskedAccount.replace(StringDecryptor.decrypt(-233834300943501L, StringTable.table), StringDecryptor.decrypt(-233825711008909L, StringTable.table))
                    .replace(StringDecryptor.decrypt(-233881545583757L, StringTable.table), response.maskedAccount)
                    .replace(StringDecryptor.decrypt(-233872955649165L, StringTable.table), StringDecryptor.decrypt(-233864365714573L, StringTable.table));
            traceb2 = traceb2.replaceAll(maskedCardRegex, response.maskedAccount);
        }

        final TransactionResponse resp = new TransactionResponse(
                response.responseCode, response.getExtendedResults(), response.signature, response.authCode,
                traceb1, response.pan, Integer.toString(response.mode), Integer.toString(response.index), response.extraA,
                response.maskedAccount, response.authCodeB, response.amountField, sessionId, false, 0,
                response.referenceTransactionId, localTime, response.merchantTransactionId, traceb2, response.tagData, aidFinal, isTestTransaction,
                response.reservationTime, response.reservationDate, response.reservationId, response.reservationValue);

        // importo e valuta: DCC, valuta convertita oppure quelli della richiesta
        if (response.dccApplied) {
            resp.setAmount(response.merchantAmount);
            resp.setCurrency(response.merchantCurrency);
            resp.setDccAmount(response.dccAmount);
            final int dccNumericCode = response.dccCurrencyNumericCode;
            resp.setDccCurrency(dccNumericCode != 0
                    ? new Currency(response.dccCurrencyAlphaCode, response.dccCurrencyFraction, dccNumericCode) : null);
        } else if (resp.isSuccessful() && response.conversionMode == ConversionMode.CONVERTED) {
            resp.setAmount(response.dccAmount);
            final int dccNumericCode = response.dccCurrencyNumericCode;
            resp.setCurrency(dccNumericCode != 0
                    ? new Currency(response.dccCurrencyAlphaCode, response.dccCurrencyFraction, dccNumericCode) : null);
        } else {
            resp.setAmount(request.getAmount());
            resp.setCurrency(request.getCurrency());
        }

        // Tips are set only when positive; zero or negative leaves the response's default.
        if (response.tipsAmount > 0) {
            resp.setTipsAmount(response.tipsAmount);
        }

        if (response.entryMode != null) {
            // First maps the enum to an internal 1–18 code (0 for anything unlisted). The second
            // switch then maps that code to the value returned to the caller.
            switch (response.entryMode) {
                case ENTRY_MODE_MANUAL:
                    resp.setEntryMode(1);
                    break;
                case ENTRY_MODE_KEYED:
                    resp.setEntryMode(2);
                    break;
                case ENTRY_MODE_FILE:
                    resp.setEntryMode(3);
                    break;
                case ENTRY_MODE_SCANNED:
                    resp.setEntryMode(4);
                    break;
                case ENTRY_MODE_MAGSTRIPE:
                    resp.setEntryMode(5);
                    break;
                case ENTRY_MODE_MAGSTRIPE_FALLBACK:
                    resp.setEntryMode(6);
                    break;
                case ENTRY_MODE_ICC:
                    resp.setEntryMode(7);
                    break;
                case ENTRY_MODE_SYNC_ICC:
                    resp.setEntryMode(8);
                    break;
                case ENTRY_MODE_NFC:
                    resp.setEntryMode(9);
                    break;
                case ENTRY_MODE_TAPPED:
                    resp.setEntryMode(10);
                    break;
                case ENTRY_MODE_EMV_CONTACTLESS:
                    resp.setEntryMode(11);
                    break;
                case ENTRY_MODE_MOBILE:
                    resp.setEntryMode(12);
                    break;
                case ENTRY_MODE_RFID:
                    resp.setEntryMode(13);
                    break;
                case ENTRY_MODE_CMC7_READED:
                    resp.setEntryMode(14);
                    break;
                case ENTRY_MODE_CMC7_KEYED:
                    resp.setEntryMode(15);
                    break;
                case ENTRY_MODE_CMC7_RECEIVED:
                    resp.setEntryMode(16);
                    break;
                case ENTRY_MODE_QR_CODE_GENERATION:
                    resp.setEntryMode(17);
                    break;
                case ENTRY_MODE_LPQR_CODE_GENERATION:
                    resp.setEntryMode(18);
                    break;
                default:
                    resp.setEntryMode(0);
                    break;
            }

            // riconverte il modo di lettura nel codice restituito al chiamante
            int convertedEntryMode = 0;
            switch (resp.getEntryMode()) {
                case 1:
                case 2:
                case 18:
                    convertedEntryMode = 1;
                    break;
                case 4:
                    convertedEntryMode = 92;
                    break;
                case 5:
                case 6:
                    convertedEntryMode = 2;
                    break;
                case 7:
                case 8:
                    convertedEntryMode = 9;
                    break;
                case 10:
                    convertedEntryMode = 91;
                    break;
                case 11:
                    convertedEntryMode = 7;
                    break;
                case 14:
                    convertedEntryMode = 14;
                    break;
                case 15:
                    convertedEntryMode = 15;
                    break;
                case 16:
                    convertedEntryMode = 16;
                    break;
                default:
                    break;
            }
            resp.setEntryMode(convertedEntryMode);
        }

        // The host flag has the opposite meaning of trsSettled, so it is negated; a null flag
        // leaves trsSettled untouched.
        if (response.settledFlag != null) resp.setTrsSettled(!response.settledFlag);

        // The issuer country code is always cleared, whatever the constructor filled in.
        resp.setIssuerCountryCode(null);

        // Logging failures, such as an exception from toString, are swallowed so they cannot stop
        // the response being returned.
        try {
            if (AppLogger.isLoggable(Level.INFO)) AppLogger.info(resp.toString());
        } catch (final Exception e) {
        }
        return resp;
    }

    /**
     * Logs in with a token. It checks the context, the URL list and the token prefix, then sends a
     * user/password request and shows the server's verdict in a blocking confirm dialog. Every
     * path ends with exactly one loginEnded call.
     */
    public final void loginWithToken(final LoginRequest loginRequest, final String userKey,
                                     final String userUid, final String deviceDetails) {
        if (AppLogger.isLoggable(Level.INFO)) AppLogger.info(StringDecryptor.decrypt(-231351809846413L, StringTable.table));

        XPDERequest xpdeRequest = null;
        NepsaSession nepsaSession = null;

        final List responseCodes = new ArrayList(1);

        // Without an Android context no session can be built, so the call ends at once with code
        // 13.
        if (this.context == null) {
            responseCodes.add(13);
            uiCallback.loginEnded(new LoginResponse(ResultEnumeration.ERROR.xmlValue(), responseCodes, null, null, null, -1, null, null, null, -1, null));
            return;
        }

        try {
            final String[] nepwebUrlList = loginRequest.getNepwebUrlList();
            // No server to contact; reported as code 7 before any network work.
            if (nepwebUrlList == null || nepwebUrlList.length == 0) {
                responseCodes.add(7);
                uiCallback.loginEnded(new LoginResponse(ResultEnumeration.ERROR.xmlValue(), responseCodes, null, null, null, -1, null, null, null, -1, null));
                return;
            }

            // inizializza una nepsaSession per la comunicazione con Nepweb
            final LoadBalancingAlgorithm loadBalancingAlgorithm = loginRequest.getLoadBalancingAlgorithm();
            // The load-balancing algorithm must be non-null; a null one throws here and ends in
            // the catch with code 108.
            nepsaSession = new NepsaSession(nepwebUrlList, loadBalancingAlgorithm.getCode(), this.context, this.ready);
            nepsaSession.responseParser = new XpdeResponseParser(loginRequest.getUsername(), userKey, this.language, userUid, null);

            UIRequest uiRequest;
            // informativa di sistema, coinvolge il UI
            uiRequest = new UIRequest(ActionType.MESSAGE,
                    MessageKey.SERVER_AUTHENTICATION.translate(this.language), MessageCode.SYLAVEX_SERVER_AUTHENTICATION);
            uiCallback.postUIRequest(uiRequest);

            // Holds for one second after the authentication message is posted, before the token
            // check and the network call.
            ByteUtil.sleep(1000);

            // controllo formato del token ricevuto
            if (loginRequest.getToken() == null || !loginRequest.getToken().startsWith(StringDecryptor.decrypt(-230982442658957L, StringTable.table))) {
                // fuori standard atteso
                responseCodes.add(7);
                uiCallback.loginEnded(new LoginResponse(ResultEnumeration.ERROR.xmlValue(), responseCodes, null, null, null, -1, null, null, null, -1, null));
                return;
            }

            // The token sent is the received one with one StringTable substring swapped for
            // another.
            final String token = loginRequest.getToken().replace(StringDecryptor.decrypt(-231102701743245L, StringTable.table), StringDecryptor.decrypt(-231154241350797L, StringTable.table));
            // costruisce la query
            xpdeRequest = XpdeRequestFactory.buildUserPasswordRequest(
                    loginRequest.getUsername(), loginRequest.getPassword(),
                    StringDecryptor.decrypt(-231149946383501L, StringTable.table), userKey, deviceDetails, token);

            // invia la richiesta
            final XPDEResponse xpdeResponse = nepsaSession.send(channel, xpdeRequest);

            // esito predefinito: rifiutato
            String authMessage = StringDecryptor.decrypt(-232923767876749L, StringTable.table);
            // Any reply other than an explicit SUCCESS global status, including no reply, leaves
            // the result as REFUSED with the default message.
            String loginResultEnum = ResultEnumeration.REFUSED.xmlValue();

            // A reply with no body or status throws here and is reported through the catch as code
            // 108.
            if (xpdeResponse != null && xpdeResponse.getResponseBody().getGlobalStatus().getResult()
                    .contentEquals(ResultEnumeration.SUCCESS.xmlValue())) {
                authMessage = StringDecryptor.decrypt(-232855048400013L, StringTable.table);
                loginResultEnum = ResultEnumeration.SUCCESS.xmlValue();
            }

            // estrae un possibile valore extra dalla risposta
            if (xpdeResponse != null) {
                final ResponseBody body = xpdeResponse.getResponseBody();
                if (body != null && !body.getTransactionDataList().isEmpty()) {
                    final TransactionData txnData = body.getTransactionDataList().get(0);
                    if (txnData != null) {
                        // The first user property whose key equals the StringTable key replaces
                        // the auth message, whether the login succeeded or not.
                        for (final Property prop : txnData.getUser().getPropertyList()) {
                            if (prop.getKey().contentEquals(StringDecryptor.decrypt(-232979602451597L, StringTable.table))) {
                                authMessage = prop.getValue();
                                break;
                            }
                        }
                    }
                }
            }

            // notifica all'utente il risultato dell'operazione con possibile messaggio
            // del server sylavex allegato --> blocca
            uiRequest = new UIRequest(ActionType.QUESTION,
                    authMessage, 30000L, false,
                    new String[]{MessageKey.CONFIRM.translate(this.language)}, MessageCode.UNKNOWN);
            // The dialog offers a single confirm button and a 30000 ms timeout. Its return value
            // is ignored, so login ends the same however the user answers.
            uiCallback.postUIRequest(uiRequest);

            // responseCodes is still empty on this path, since the earlier error paths all return.
            uiCallback.loginEnded(new LoginResponse(loginResultEnum, responseCodes, null, null, null, -1, null, null, null, -1, null));

        } catch (final Exception e) {
            if (AppLogger.isLoggable(Level.SEVERE)) ErrorLogger.log(-233026847091853L, new StringBuilder(), e);
            responseCodes.add(108);
            uiCallback.loginEnded(new LoginResponse(ResultEnumeration.ERROR.xmlValue(), responseCodes, null, null, null, -1, null, null, null, -1, null));
        }
    }

    /**
     * Runs a reservation transaction. It needs a reservation id, either from the request or typed
     * by the user, and sends a reference request over this.session. The result is always delivered
     * through transactionEnded.
     */
    public final void startReservation(TransactionRequest request) {
        if (AppLogger.isLoggable(Level.INFO)) AppLogger.info(StringDecryptor.decrypt(-232258047945869L, StringTable.table));

        UIRequest uiRequest = new UIRequest(ActionType.MESSAGE, MessageKey.REPORT_CALL.translate(language), MessageCode.HARDWARE_REPORT_CALL);
        this.uiCallback.postUIRequest(uiRequest);

        // The PaymentResponse is built from the request before the try, so a request without a
        // currency throws straight out of this method instead of becoming an error response.
        PaymentResponse paymentResponse = new PaymentResponse(language, 8,
                request.getAmount(), request.getCurrency().getFraction(), request.getCurrency().getAlphaCode(),
                request.getCurrency().getNumericalCode(), request.getMerchantTransactionId(), request.getRefMerchantTransactionId(),
                request.isEnrolCard(), request.getPrivateData(), request.getLastDueDate());

        try {
            if (request.getTipsAmount() != null) {
                paymentResponse.tipsAmount = request.getTipsAmount();
            }

            // inizializza il riferimento di prenotazione
            if (request.getReservationId() != null && !request.getReservationId().isEmpty()) {
                paymentResponse.reservationId = request.getReservationId();

            } else {
                // Asks the user for the id. A null entry, an empty key or a null flag aborts with
                // error code 31.
                AbstractMap.SimpleEntry values = requestReservationKeys();
                if (values == null || values.getKey() == null || ((String) values.getKey()).isEmpty() || values.getValue() == null) {
                    uiCallback.transactionEnded(createErrorResponse(31));
                    return;
                }

                paymentResponse.reservationId = (String) values.getKey();

                // TRUE means the user picked the reservation-title button rather than confirm;
                // that sets reservationMode 2.
                if ((Boolean) values.getValue()) {
                    paymentResponse.reservationMode = 2;
                }
            }

            // Requires session to have been set beforehand; a null session throws here and is
            // reported as code 4.
            XPDERequest xpdeRequest = XpdeRequestFactory.buildReferenceRequest(this.session.responseParser, paymentResponse);
            XPDEResponse xpdeResponse = this.session.send(this.channel, xpdeRequest);

            // passa quanto letto al formato di pagamento
            paymentResponse.parsePrintResponse(xpdeResponse);

        } catch (final Exception e) {
            // Any failure while building, sending or parsing gives error code 4, and no partial
            // response is built.
            if (AppLogger.isLoggable(Level.SEVERE)) ErrorLogger.log(-233963149962381L, new StringBuilder(), e);
            e.printStackTrace();
            uiCallback.transactionEnded(createErrorResponse(4));
            return;
        }

        uiCallback.transactionEnded(buildTransactionResponse(paymentResponse, request));
    }

    /**
     * Prompts for a reservation reference. It returns (reference, true) for the reservation-title
     * button, (reference, false) for confirm, and null for cancel, empty input or unparseable
     * input.
     */
    @SuppressWarnings("rawtypes")
    public final AbstractMap.SimpleEntry requestReservationKeys() {
        // The button labels are localised here and compared below. The reply has to carry exactly
        // one of these strings for the choice to be recognised.
        final String confirmText = MessageKey.CONFIRM.translate(UiMessages.resolveLanguage(Locale.getDefault().getLanguage(),
                this.context.getResources().getConfiguration().locale.getCountry()));
        final String reservationText = TextLocalizer.localize(this.context.getResources().getConfiguration().locale, Locale.getDefault().getLanguage(), MessageKey.RESERVATION_TITLE);
        final String[] allowedValues = new String[]{confirmText, reservationText, MessageKey.CANCEL.translate(UiMessages.resolveLanguage(Locale.getDefault().getLanguage(),
                this.context.getResources().getConfiguration().locale.getCountry()))};

        final HashSet<String> props = new HashSet<>();
        props.add(StringDecryptor.decrypt(-232636005067917L, StringTable.table));

        // chiede all'utente il riferimento di prenotazione
        final UIRequest reservUIReq = new UIRequest(ActionType.KEYS_ENTRY,
                TextLocalizer.localize(this.context.getResources().getConfiguration().locale, Locale.getDefault().getLanguage(), MessageKey.RESERVATION_MESSAGE),
                300000L, false, allowedValues, 5, 32, MessageCode.RESERVATION_REFERENCE);

        reservUIReq.setProperties(props);
        final String reservationResult = this.uiCallback.postUIRequest(reservUIReq);

        if (reservationResult == null || reservationResult.isEmpty()) {
            if (AppLogger.isLoggable(Level.SEVERE)) AppLogger.severe(StringDecryptor.decrypt(-232666069838989L, StringTable.table));
            return null;
        }

        if (AppLogger.isLoggable(Level.INFO)) AppLogger.info(StringDecryptor.decrypt(-232365422128269L, StringTable.table) + reservationResult);
        // The reply is split on a StringTable separator. Part 0 must be a button label and part 1
        // the typed reference; parts after the second are ignored.
        final String[] values = reservationResult.split(StringDecryptor.decrypt(-232382601997453L, StringTable.table));
        if (values.length < 2) {
            if (AppLogger.isLoggable(Level.SEVERE)) AppLogger.severe(StringDecryptor.decrypt(-232442731539597L, StringTable.table) + reservationResult);
            return null;

        } else {
            boolean isConfirm = values[0].contentEquals(confirmText);
            boolean isValid = values[0].contentEquals(reservationText);
            // For example, a reply of reservation label, separator, then a reference gives
            // (reference, true). The cancel label, or any other text, gives null.
            if (isConfirm || isValid) {
                return new AbstractMap.SimpleEntry<String, Boolean>(values[1], isValid);

            } else {
                if (AppLogger.isLoggable(Level.WARNING)) AppLogger.warning(StringDecryptor.decrypt(-232034709646477L, StringTable.table));
                return null;
            }
        }
    }

    /**
     * Same setup and checks as loginWithToken, but it sends an app-tags request and never calls
     * loginEnded with the server's result. Every path past the send ends in the catch.
     */
    public final void loginWithCredentials(final LoginRequest loginRequest, final String userKey,
                                           final String userUid, final String deviceDetails) {
        if (AppLogger.isLoggable(Level.INFO)) AppLogger.info(StringDecryptor.decrypt(-231553673309325L, StringTable.table));

        XPDERequest xpdeRequest = null;
        NepsaSession nepsaSession = null;

        final List responseCodes = new ArrayList(1);
        if (this.context == null) {
            responseCodes.add(13);
            uiCallback.loginEnded(new LoginResponse(ResultEnumeration.ERROR.xmlValue(), responseCodes, null, null, null, -1, null, null, null, -1, null));
            return;
        }

        try {
            final String[] nepwebUrlList = loginRequest.getNepwebUrlList();
            if (nepwebUrlList == null || nepwebUrlList.length == 0) {
                responseCodes.add(7);
                uiCallback.loginEnded(new LoginResponse(ResultEnumeration.ERROR.xmlValue(), responseCodes, null, null, null, -1, null, null, null, -1, null));
                return;
            }

            // inizializza una nepsaSession per la comunicazione con Nepweb
            final LoadBalancingAlgorithm loadBalancingAlgorithm = loginRequest.getLoadBalancingAlgorithm();
            nepsaSession = new NepsaSession(nepwebUrlList, loadBalancingAlgorithm.getCode(), this.context, this.ready);
            nepsaSession.responseParser = new XpdeResponseParser(loginRequest.getUsername(), userKey, this.language, userUid, null);

            UIRequest uiRequest;
            // informativa di sistema, coinvolge il UI
            uiRequest = new UIRequest(ActionType.MESSAGE,
                    MessageKey.SERVER_AUTHENTICATION.translate(this.language), MessageCode.SYLAVEX_SERVER_AUTHENTICATION);
            uiCallback.postUIRequest(uiRequest);

            ByteUtil.sleep(1000);

            // costruisce la query
            xpdeRequest = XpdeRequestFactory.buildUserAppTagsRequest(loginRequest.getUsername(), userKey, deviceDetails);

            // A reply with no body or status throws here, which again ends in the catch.
            final XPDEResponse xpdeResponse = nepsaSession.send(channel, xpdeRequest);

            // l'esito non viene elaborato: termina sempre come errore
            if (xpdeResponse != null && xpdeResponse.getResponseBody().getGlobalStatus().getResult()
                    .contentEquals(ResultEnumeration.SUCCESS.xmlValue())) {
                ResultEnumeration.SUCCESS.xmlValue();
                throw null;
            }
            ResultEnumeration.REFUSED.xmlValue();
            throw null;

        } catch (final Exception e) {
            if (AppLogger.isLoggable(Level.SEVERE)) ErrorLogger.log(-231188601089165L, new StringBuilder(), e);
            // Code 108 with an ERROR result covers every exception raised inside the try block.
            responseCodes.add(108);
            uiCallback.loginEnded(new LoginResponse(ResultEnumeration.ERROR.xmlValue(), responseCodes, null, null, null, -1, null, null, null, -1, null));
        }
    }
}
