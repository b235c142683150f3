/*
 * Drives one card payment against a remote payment server and through the terminal's UI callback.
 * The int constructor fixes mode and entry mode. Then executeTransaction sends the transaction
 * request, screens the returned flags with handleResultCode, asks for confirmation, polls for the
 * authorization outcome with processAuthorizationStatus for up to 120 seconds, and ends with a
 * final request. Every send goes through sendWithRetries, which tags the request and answers
 * server prompts by resending it. All methods share and change the PaymentResponse (its flags,
 * result, processing and onlineStatus); polling continues only while onlineStatus is -1, and
 * failure paths set it to 1.
 */
package unnamed;


import com.sylavex.common.client.callback.ActionType;
import com.sylavex.common.client.callback.UICallback;
import com.sylavex.common.client.callback.UIRequest;
import com.sylavex.common.client.model.Currency;
import com.sylavex.common.client.model.MessageCode;
import com.sylavex.common.nepsa.xml.simplexml.xpde.ADF;
import com.sylavex.common.nepsa.xml.simplexml.xpde.EntryModeEnumeration;
import com.sylavex.common.nepsa.xml.simplexml.xpde.RequestBody;
import com.sylavex.common.nepsa.xml.simplexml.xpde.ResponseBody;
import com.sylavex.common.nepsa.xml.simplexml.xpde.ResultEnumeration;
import com.sylavex.common.nepsa.xml.simplexml.xpde.Status;
import com.sylavex.common.nepsa.xml.simplexml.xpde.TransactionData;
import com.sylavex.common.nepsa.xml.simplexml.xpde.XPDERequest;
import com.sylavex.common.nepsa.xml.simplexml.xpde.XPDEResponse;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.logging.Level;

/**
 * Runs a payment transaction against the XPDE server: sending requests, handling
 * result codes, referrals, forced transactions and the final request.
 */
public final class TransactionFlow {
    /**
     * Receives every prompt and message. postUIRequest returns the user's answer as a String, and
     * each caller checks for null before comparing it with the localized option texts.
     */
    public final UICallback callback;
    /**
     * Shared state of the payment. Every method reads its flags and amounts and writes result,
     * onlineStatus, processing or authorizationState, so the order in which the methods run
     * decides what each one sees.
     */
    public final PaymentResponse transaction;
    /**
     * Supplies the aborted flag that cuts polling and prompt waits short, the serial number
     * written into the request tags, and the context used to read timeout preferences.
     */
    public final DeviceInfo deviceContext;
    /**
     * Performs each send for sendWithRetries and holds responseParser. The constructor reads its
     * forceOnline and keyEntryEnabled settings, and the request builders in executeTransaction
     * receive it.
     */
    public final NepsaSession session;
    /**
     * Passed unchanged to session.send on every request made through sendRequest.
     */
    public final SoapChannel channel;
    /**
     * Selects the branch taken by executeTransaction, handleResultCode, processAuthorizationStatus
     * and the header and footer text in handleReferral. The int constructor sets it; the char
     * constructor alone leaves it at 0.
     */
    public int mode;

    /**
     * Setup shared by both constructors: it normalizes the online status, clears state from an
     * earlier attempt and, for keyed or manual payments, asks for an optional key entry. The
     * marker argument only selects this overload; the int constructor passes '\0'.
     */
    public TransactionFlow(UICallback callback, PaymentResponse transaction, DeviceInfo deviceContext,
                           NepsaSession session, SoapChannel channel, char marker) {
        this.callback = callback;
        this.transaction = transaction;
        this.deviceContext = deviceContext;
        this.session = session;
        this.channel = channel;
        // A payment created as forced online keeps that fact as a flag, so later checks of the
        // flag container see it.
        if (transaction.forcedOnline) {
            transaction.getFlags().addFlag(PaymentFlag.FORCED_ONLINE_MERCHANT);
        }
        // When the parser does not allow going online, the status becomes OFFLINE whatever it was.
        // Otherwise only PREPARING is promoted to ONLINE, and any other status is left as it is.
        if (!session.responseParser.forceOnline) {
            transaction.transactionStatus = TransactionStatus.OFFLINE;
        } else if (transaction.transactionStatus == TransactionStatus.PREPARING) {
            transaction.transactionStatus = TransactionStatus.ONLINE;
        }
        // -1 is the pending value: the polling loops in executeTransaction keep asking for the
        // authorization outcome only while onlineStatus is -1.
        if (transaction.transactionStatus == TransactionStatus.ONLINE) {
            transaction.onlineStatus = -1;
        }
        // Extended results from a previous run are dropped, so the codes added later in this class
        // (27, 28, 30, 108, 112) describe this run only. A null list is left alone.
        if (transaction.getExtendedResults() != null) {
            transaction.getExtendedResults().clear();
        }
        // Clears any prompt and label left over from an earlier step before new prompts are
        // queued.
        transaction.pendingPrompt = null;
        transaction.pendingLabel = null;
        PaymentKind paymentKind = transaction.paymentKind;
        // Key entry is offered only for KEYED or MANUAL payments, and only when the parser enables
        // it. Every other payment kind skips the prompt entirely.
        if ((paymentKind == PaymentKind.KEYED || paymentKind == PaymentKind.MANUAL) && session.responseParser.keyEntryEnabled) {
            Language language = transaction.language;
            // Waits up to 30000 ms for the entry. The two labels from getLabelPair are the
            // choices, and the code below expects the answer to start with the chosen label's
            // text.
            String responseText = callback.postUIRequest(new UIRequest(ActionType.KEYS_ENTRY,
                    MessageKey.KEY_ENTRY_PROMPT.resolve(transaction.language), 30000L, false,
                    UiMessages.getLabelPair(language), MessageCode.STAN_KEY_ENTRY));
            // Passed to every StringCodec.decode call in this constructor.
            String[] strings = ChainedAppender.strings;
            if (responseText != null && !responseText.isEmpty()) {
                if (AppLogger.isLoggable(Level.INFO)) {
                    AppLogger.log(StringCodec.decode(-7917339975449714601L, strings).concat(responseText));
                }
                // The answer is split on a decoded separator. Only when there are at least two
                // parts and the first equals the localized YES, ignoring case, is the second part
                // kept. For example, parts ["Yes", "4711"] with YES resolving to "Yes" store
                // "4711"; ["No", "4711"] or a lone ["Yes"] store nothing.
                String[] tokens = responseText.split(StringCodec.decode(-7917340048464158633L, strings));
                if (tokens.length > 1 && tokens[0].equalsIgnoreCase(MessageKey.YES.resolve(language))) {
                    transaction.keyEntryValue = tokens[1];
                }
            } else {
                // A null or empty answer, such as a timeout, is only logged, and keyEntryValue
                // keeps its previous value.
                if (AppLogger.isLoggable(Level.INFO)) {
                    AppLogger.log(StringCodec.decode(-7917340057054093225L, strings));
                }
            }
        }
    }

    /**
     * Sends the request. When the server answers with an intermediate status asking for
     * user input, shows the prompt, records the answer in the app tags and sends again.
     */
    public static XPDEResponse sendWithRetries(DeviceInfo device, UICallback callback, NepsaSession session,
                                               SoapChannel client, PaymentResponse transaction,
                                               XPDERequest request) throws Exception {
        String[] strings = ChainedAppender.strings;
        try {
            // Both tagging calls skip a request that already carries their tag. The recursive
            // resends below therefore reuse the same request object without appending the card and
            // terminal tags a second time.
            addCardTags(request);
            appendTerminalTags(device, request);
            // session.send performs the exchange. A null result is handed straight back, and the
            // caller decides what a missing response means; executeTransaction records 112 for it.
            XPDEResponse response = session.send(client, request);
            String promptType = null;
            if (response == null) {
                return null;
            }
            ResponseBody responseBody = response.getResponseBody();
            // A missing body or global status means there is nothing to prompt for, so the
            // response is returned unchanged.
            if (responseBody == null) {
                return response;
            }
            Status globalStatus = responseBody.getGlobalStatus();
            if (globalStatus == null) {
                return response;
            }
            String globalResult = globalStatus.getResult();
            // Only an INTERMEDIATE result whose extended result list contains "100" asks for user
            // input. Any other result, success and errors alike, ends the exchange here.
            if (globalResult != null && globalResult.contentEquals(ResultEnumeration.INTERMEDIATE.xmlValue())) {
                if (!globalStatus.getExtendedResultList().contains(Integer.toString(100))) {
                    return response;
                }
                // Only the first transaction data entry carries the prompt. An empty list makes
                // get(0) throw, and the catch below turns that into extended result 108 before
                // rethrowing.
                TransactionData transactionData = responseBody.getTransactionDataList().get(0);
                if (transactionData == null) {
                    return response;
                }
                String tags = transactionData.getAppTags();
                // Null or empty app tags leave nothing to parse, so the response is returned by
                // the final statement of the try block.
                if (tags != null && !tags.isEmpty()) {
                    // The prompt lives in one top-level TLV container. Without it, the
                    // intermediate response is returned to the caller as it is.
                    TlvField menuField = new TlvContainer(tags, 0).findTag(-2064032);
                    if (menuField == null) {
                        return response;
                    }
                    // Once the device is aborted no prompt is shown and the intermediate response
                    // is returned, which ends the resend chain.
                    if (device.aborted) {
                        return response;
                    }
                    ArrayList<String> labels = new ArrayList<>();
                    TlvContainer menuContainer = new TlvContainer(menuField.value);
                    TlvIterator iterator = new TlvIterator(menuContainer);
                    // Defaults used when a field is absent: id 0, timeout 0 ms and no prompt text.
                    // A timeout of 0 makes the timed-message wait below end at once.
                    long requestId = 0L;
                    String promptText = null;
                    long timeout = 0L;
                    while (iterator.hasNext()) {
                        TlvField field = iterator.next();
                        // Reads each field of the prompt container. Three tags are accepted and
                        // ignored, and unknown tags are only logged in hex, so an unexpected field
                        // never stops the prompt.
                        switch (field.tag) {
                            case -538869402:
                            case -538803864:
                            case -538803863:
                                break;
                            case -538803871:
                                requestId = TlvContainer.readLong(field.value);
                                break;
                            case -538803869:
                                timeout = TlvContainer.readLong(field.value);
                                break;
                            case -538738334:
                                promptType = new String(field.value);
                                break;
                            case -538738332:
                                promptText = new String(field.value);
                                break;
                            case -538738331:
                                // Each label field adds one choice in the order received; the list
                                // becomes the options array of the UI request.
                                labels.add(new String(field.value));
                                break;
                            default:
                                AppLogger.logError(StringCodec.decode(-7917346911821897641L, strings)
                                        + Integer.toHexString(field.tag));
                                break;
                        }
                    }
                    // Without a prompt type nothing is shown, and the intermediate response is
                    // returned.
                    if (promptType == null) {
                        AppLogger.logError(StringCodec.decode(-7917347032080981929L, strings));
                    } else {
                        // string switch on the prompt type
                        int hashCode = promptType.hashCode();
                        int promptIndex;
                        // The hash code picks a candidate, then equals against the decoded name
                        // confirms it, so a colliding hash cannot select a branch. The result is
                        // index 0 (menu), 1 (key entry) or 2 (timed message); any other type gives
                        // -1, and the response is returned unchanged.
                        if (hashCode != -332863830) {
                            if (hashCode != 2362719) {
                                if (hashCode == 2044045906
                                        && promptType.equals(StringCodec.decode(-7917347289779019689L, strings))) {
                                    promptIndex = 1;
                                } else {
                                    promptIndex = -1;
                                }
                            } else if (promptType.equals(StringCodec.decode(-7917347268304183209L, strings))) {
                                promptIndex = 0;
                            } else {
                                promptIndex = -1;
                            }
                        } else if (promptType.equals(StringCodec.decode(-7917347332728692649L, strings))) {
                            promptIndex = 2;
                        } else {
                            promptIndex = -1;
                        }
                        // Menu: the chosen label is recorded under the prompt's id with status 1,
                        // or with status 0 for a null or empty answer. The same request is then
                        // sent again, and the server's next reply decides whether another prompt
                        // follows.
                        if (promptIndex == 0) {
                            String[] labelArray = labels.toArray(new String[0]);
                            String menuResult = callback.postUIRequest(new UIRequest(ActionType.MENU, promptText,
                                    timeout, false, labelArray, MessageCode.UNKNOWN));
                            updateTransactionTags(request, requestId,
                                    menuResult != null && !menuResult.isEmpty() ? 1 : 0, menuResult);
                            // Each further prompt adds one level of recursion. The chain ends only
                            // when the server stops answering INTERMEDIATE with code 100, a prompt
                            // is missing or of unknown type, or the device aborts.
                            return sendWithRetries(device, callback, session, client, transaction, request);
                        }
                        // Key entry works like the menu: the typed text is the answer, with status
                        // 1 when non-empty and 0 otherwise.
                        if (promptIndex == 1) {
                            String[] labelArray = labels.toArray(new String[0]);
                            String keyEntryResult = callback.postUIRequest(new UIRequest(ActionType.KEYS_ENTRY,
                                    promptText, timeout, false, labelArray, MessageCode.UNKNOWN));
                            updateTransactionTags(request, requestId,
                                    keyEntryResult != null && !keyEntryResult.isEmpty() ? 1 : 0, keyEntryResult);
                            return sendWithRetries(device, callback, session, client, transaction, request);
                        }
                        // Timed message: shows the text, then waits in 10 ms steps until timeout
                        // ms have passed or the device aborts. With a timeout of 3000 that is
                        // about 300 sleeps.
                        if (promptIndex == 2) {
                            callback.postUIRequest(new UIRequest(ActionType.MESSAGE, promptText, 0L,
                                    MessageCode.UNKNOWN));
                            long startTime = System.currentTimeMillis();
                            while (startTime + timeout > System.currentTimeMillis() && !device.aborted) {
                                ByteUtil.sleep(10);
                            }
                            // An abort during the wait returns the intermediate response without
                            // resending.
                            if (device.aborted) {
                                return response;
                            }
                            // A completed wait is acknowledged with status 1 and no answer text
                            // before resending.
                            updateTransactionTags(request, requestId, 1L, null);
                            return sendWithRetries(device, callback, session, client, transaction, request);
                        }
                    }
                    return response;
                }
            }
            return response;
        } catch (Exception e) {
            AppLogger.logError(StringCodec.decode(-7917347388563267497L, strings) + e);
            transaction.getExtendedResults().add(Integer.valueOf(108));
            throw e;
        }
    }

    /**
     * Appends one container holding the terminal serial number and model name to the app tags of
     * the first transaction data entry, at most once per request. Missing request parts end the
     * call quietly, and errors are only logged, so a send never fails because of this tagging.
     */
    public static void appendTerminalTags(DeviceInfo device, XPDERequest request) {
        String[] strings = ChainedAppender.strings;
        if (request == null) {
            return;
        }
        try {
            RequestBody requestBody = request.getRequestBody();
            if (requestBody == null) {
                return;
            }
            List<TransactionData> dataList = requestBody.getTransactionDataList();
            if (dataList == null || dataList.isEmpty()) {
                return;
            }
            TransactionData transactionData = dataList.get(0);
            if (transactionData == null) {
                return;
            }
            String tags = transactionData.getAppTags();
            // With no tags yet, a decoded base string is used in their place. When the terminal
            // container is already present the method returns, which keeps repeated calls from
            // sendWithRetries from adding a second copy.
            if (tags == null) {
                tags = StringCodec.decode(-7917346641238957993L, strings);
            } else if (new TlvContainer(tags, 0).findTag(16769880) != null) {
                return;
            }
            TlvContainer rootContainer = new TlvContainer(0);
            TlvContainer terminalContainer = new TlvContainer(0);
            String serialNumber = device.getSerialNumber();
            // Serial number and model name are each written only when non-empty. The outer
            // container is still appended even if both are skipped.
            if (serialNumber != null && !serialNumber.isEmpty()) {
                terminalContainer.addText(14672736, device.getSerialNumber());
            }
            if (!DeviceInfo.getModelName().isEmpty()) {
                terminalContainer.addText(14672729, DeviceInfo.getModelName());
            }
            // The terminal container is serialized and stored as the value of the outer tag. The
            // result is appended after the existing tags, so earlier fields keep their order.
            rootContainer.addValue(16769880, terminalContainer.toString());
            transactionData.setAppTags(tags + rootContainer.toString());
        } catch (Exception e) {
            ExceptionLogger.log(new StringBuilder(), StringCodec.decode(-7917346645533925289L, strings), e,
                    AppLogger.instance);
        }
    }

    /**
     * Appends a flag field with bits 1 to 5 set to the app tags of the first transaction data
     * entry, once per request. A request already holding that field is left unchanged, and
     * failures are logged rather than thrown.
     */
    public static void addCardTags(XPDERequest request) {
        String[] strings = ChainedAppender.strings;
        if (request == null) {
            return;
        }
        try {
            RequestBody requestBody = request.getRequestBody();
            if (requestBody == null) {
                return;
            }
            List<TransactionData> dataList = requestBody.getTransactionDataList();
            if (dataList == null || dataList.isEmpty()) {
                return;
            }
            TransactionData transactionData = dataList.get(0);
            if (transactionData == null) {
                return;
            }
            String tags = transactionData.getAppTags();
            // Same idempotence as appendTerminalTags: null tags start from a decoded base string,
            // and an existing flag field ends the call before anything is appended.
            if (tags == null) {
                tags = StringCodec.decode(-7917346490915102633L, strings);
            } else if (new TlvContainer(tags, 0).findTag(-538803873) != null) {
                return;
            }
            TlvContainer rootContainer = new TlvContainer(0);
            // The flag value starts at 0 and gets bits 1 through 5. The serialized field is
            // appended after the current tags.
            FlagBuilder flagValue = new FlagBuilder(0);
            flagValue.setBit(1);
            flagValue.setBit(2);
            flagValue.setBit(3);
            flagValue.setBit(4);
            flagValue.setBit(5);
            rootContainer.addTag(-538803873, flagValue.value);
            transactionData.setAppTags(tags + rootContainer.toString());
        } catch (Exception e) {
            ExceptionLogger.log(new StringBuilder(), StringCodec.decode(-7917346495210069929L, strings), e,
                    AppLogger.instance);
        }
    }

    // Replaces the prompt entry with the given id in the app tags by the user's answer.
    public static void updateTransactionTags(XPDERequest request, long requestId, long status, String answer) {
        String[] strings = ChainedAppender.strings;
        if (request == null) {
            return;
        }
        try {
            RequestBody requestBody = request.getRequestBody();
            if (requestBody == null) {
                return;
            }
            List<TransactionData> dataList = requestBody.getTransactionDataList();
            if (dataList == null || dataList.isEmpty()) {
                return;
            }
            TransactionData transactionData = dataList.get(0);
            if (transactionData == null) {
                return;
            }
            String tags = transactionData.getAppTags();
            // A null tag string is replaced by a decoded base string so parsing always has input.
            String currentTags = tags == null ? StringCodec.decode(-7917347461577711529L, strings) : tags;
            // Rebuilds the tags field by field. Everything except earlier answers for this prompt
            // id is copied into a new container in its original order.
            TlvContainer existingContainer = new TlvContainer(currentTags, 0);
            TlvContainer newContainer = new TlvContainer(0);
            TlvIterator iterator = new TlvIterator(existingContainer);
            while (iterator.hasNext()) {
                TlvField field = iterator.next();
                // Fields other than prompt containers are copied untouched.
                if (field.tag != -2064032) {
                    newContainer.add(field);
                    continue;
                }
                // A prompt container is dropped only when its id field exists and equals
                // requestId. Containers without an id, or with another id, stay, so answers to
                // other prompts survive.
                TlvField idField = new TlvContainer(field.value).findTag(-538803871);
                if (idField != null && TlvContainer.readTimestamp(idField.value) == requestId) {
                    continue;
                }
                newContainer.add(field);
            }
            // The answer container holds the id, the status and the answer text, which is written
            // only when not null. For example, a menu answer "Card" to prompt 7 yields id 7,
            // status 1 and label "Card"; the timed message passes status 1 with no text.
            TlvContainer responseContainer = new TlvContainer(0);
            responseContainer.addTag(-538803871, requestId);
            responseContainer.addTag(-538803865, status);
            if (answer != null) {
                responseContainer.addText(-538738331, answer);
            }
            // The new container is added last, and the whole tag string is replaced, so the resent
            // request carries exactly one answer for this id.
            newContainer.addValue(-2064032, responseContainer.toString());
            transactionData.setAppTags(newContainer.toString());
        } catch (Exception e) {
            ExceptionLogger.log(new StringBuilder(), StringCodec.decode(-7917347465872678825L, strings), e,
                    AppLogger.instance);
        }
    }

    /**
     * Screens the result flags in mode 1. It reports -1 when the transaction or its flags are
     * missing, 1 after showing the display data of a successful result, and 0 for every decline.
     * Flags are checked in a fixed order and the first match decides, except TEST_CARD, which
     * shows a notice and lets the checks go on.
     */
    private final int handleDeclineResult() {
        UICallback callback = this.callback;
        String[] strings = ChainedAppender.strings;
        PaymentResponse transaction = this.transaction;
        // With no transaction there is no language, so the error message falls back to
        // Language.DEFAULT and is shown for 2000 ms.
        if (transaction == null) {
            AppLogger.logError(StringCodec.decode(-7917331836486688681L, strings));
            UiMessages.postSimpleMessage(callback, MessageKey.ERROR.resolve(Language.DEFAULT), 2000,
                    MessageCode.UNKNOWN);
            return -1;
        }
        TlvContainer flags = transaction.getFlags();
        if (flags == null) {
            AppLogger.logError(StringCodec.decode(-7917332021170282409L, strings));
            UiMessages.postSimpleMessage(callback, MessageKey.ERROR.resolve(transaction.language), 2000,
                    MessageCode.UNKNOWN);
            return -1;
        }
        // Each decline here returns 0. The two amount limits are only logged; the other cases show
        // a question or add an extended result (27 for not found, 28 for already voided).
        if (flags.hasFlag(PaymentFlag.TRANSACTION_NOT_ALLOWED)) {
            AppLogger.logWarning(StringCodec.decode(-7917332257393483689L, strings));
            callback.postUIRequest(new UIRequest(ActionType.QUESTION,
                    MessageKey.TRANSACTION_DECLINED.resolve(transaction.language), 1000L, false,
                    UiMessages.getSingleLabel(transaction.language), MessageCode.TRANSACTION_TYPE_DECLINED));
            return 0;
        }
        if (flags.hasFlag(PaymentFlag.AMOUNT_TOO_HIGH)) {
            AppLogger.logWarning(StringCodec.decode(-7917332532271390633L, strings));
            return 0;
        }
        if (flags.hasFlag(PaymentFlag.AMOUNT_TOO_LOW)) {
            AppLogger.logWarning(StringCodec.decode(-7917332772789559209L, strings));
            return 0;
        }
        if (flags.hasFlag(PaymentFlag.UNKNOWN_CURRENCY)) {
            AppLogger.log(StringCodec.decode(-7917333009012760489L, strings));
            callback.postUIRequest(new UIRequest(ActionType.QUESTION,
                    MessageKey.CURRENCY.resolve(transaction.language), 30000L, false,
                    UiMessages.getSingleLabel(transaction.language), MessageCode.CURRENCY_DECLINED));
            return 0;
        }
        if (flags.hasFlag(PaymentFlag.TRANSACTION_NOT_FOUND)) {
            AppLogger.logError(StringCodec.decode(-7917333275300732841L, strings));
            transaction.addExtendedResult(27);
            return 0;
        }
        if (flags.hasFlag(PaymentFlag.ALREADY_VOIDED)) {
            AppLogger.logError(StringCodec.decode(-7917333541588705193L, strings));
            transaction.addExtendedResult(28);
            return 0;
        }
        // The test card notice has no return after it, so a test card can still pass the checks
        // below.
        if (flags.hasFlag(PaymentFlag.TEST_CARD)) {
            AppLogger.logWarning(StringCodec.decode(-7917333777811906473L, strings));
            callback.postUIRequest(new UIRequest(ActionType.QUESTION,
                    MessageKey.TEST.resolve(transaction.language), 30000L, false,
                    UiMessages.getSingleLabel(transaction.language), MessageCode.TEST_CARD));
        }
        // Forbidden is checked before refused, so a card with both a forbidden and a refused flag
        // gets the forbidden question.
        if (!flags.hasFlag(PaymentFlag.BIN_FORBIDDEN) && !flags.hasFlag(PaymentFlag.CARD_FORBIDDEN)) {
            if (!flags.hasFlag(PaymentFlag.BIN_REFUSED) && !flags.hasFlag(PaymentFlag.CARD_REFUSED)) {
                // In this mode a duplicate is declined outright, with no chance to confirm it.
                if (flags.hasFlag(PaymentFlag.DUPLICATE_TRS)) {
                    AppLogger.logError(StringCodec.decode(-7917334585265758121L, strings));
                    String questionText = MessageKey.ALREADY_USED.resolve(transaction.language);
                    Language language = transaction.language;
                    MessageCode messageCode = MessageCode.DUPLICATE_TRANSACTION;
                    callback.postUIRequest(new UIRequest(ActionType.QUESTION, questionText, 30000, false,
                            UiMessages.getSingleLabel(language), messageCode));
                    return 0;
                }
                // Only a SUCCESS result with display data gives 1. Success without contextName, or
                // any other result, gives 0.
                if (transaction.result != null
                        && transaction.result.contentEquals(ResultEnumeration.SUCCESS.xmlValue())) {
                    if (transaction.contextName != null && !transaction.contextName.isEmpty()) {
                        try {
                            // contextName holds TLV fields: display text decoded with a charset
                            // named by a decoded string, a label, and raw image bytes. A later
                            // field with the same tag overwrites an earlier one.
                            TlvContainer displayContainer = new TlvContainer(transaction.contextName, 0);
                            TlvIterator iterator = new TlvIterator(displayContainer);
                            byte[] imageData = null;
                            String label = null;
                            String displayText = null;
                            while (iterator.hasNext()) {
                                TlvField field = iterator.next();
                                int tag = field.tag;
                                if (tag == -538738332) {
                                    displayText = new String(field.value,
                                            StringCodec.decode(-7917335263870590889L, strings));
                                } else if (tag == -538738309) {
                                    label = new String(field.value);
                                } else if (tag == -538738308) {
                                    imageData = field.value;
                                }
                            }
                            // The display needs at least an image or a label. Text alone is logged
                            // as an error and gives 0.
                            if (imageData == null && label == null) {
                                AppLogger.logError(StringCodec.decode(-7917335289640394665L, strings));
                                return 0;
                            }
                            // The image is sent base64 encoded, and the label becomes the single
                            // entry of the message's label list.
                            UIRequest displayRequest = new UIRequest(ActionType.MESSAGE, displayText,
                                    MessageCode.CODE_DISPLAY_REQUIRED);
                            if (imageData != null) {
                                displayRequest.setImageBase64(ByteUtil.toBase64(imageData));
                            }
                            if (label != null) {
                                displayRequest.setLabelList(new String[]{label});
                            }
                            callback.postUIRequest(displayRequest);
                            AppLogger.log(StringCodec.decode(-7917335547338432425L, strings));
                            return 1;
                        } catch (Exception e) {
                            // A parse or display failure marks the transaction finished with
                            // onlineStatus 1 and returns -1.
                            ExceptionLogger.log(new StringBuilder(), StringCodec.decode(-7917335727727058857L, strings),
                                    e, AppLogger.instance);
                            transaction.onlineStatus = 1;
                            return -1;
                        }
                    }
                    AppLogger.logError(StringCodec.decode(-7917335049122226089L, strings));
                    return 0;
                }
                AppLogger.logError(StringCodec.decode(-7917334812899024809L, strings));
                return 0;
            }
            AppLogger.logError(StringCodec.decode(-7917334297502949289L, strings));
            String questionText = MessageKey.DENIED.resolve(transaction.language);
            Language language = transaction.language;
            MessageCode messageCode = MessageCode.REFUSED_CARD;
            callback.postUIRequest(new UIRequest(ActionType.QUESTION, questionText, 30000, false,
                    UiMessages.getSingleLabel(language), messageCode));
            return 0;
        }
        AppLogger.logError(StringCodec.decode(-7917333992560271273L, strings));
        String questionText = MessageKey.FORBIDDEN.resolve(transaction.language);
        Language language = transaction.language;
        MessageCode messageCode = MessageCode.FORBIDDEN_CARD;
        callback.postUIRequest(new UIRequest(ActionType.QUESTION, questionText, 30000, false,
                UiMessages.getSingleLabel(language), messageCode));
        return 0;
    }

    // Asks for confirmation of a partially authorized amount: 1 when confirmed, 0 when declined, -1 on invalid amounts.
    public final int confirmPartialAmount() {
        PaymentResponse transaction = this.transaction;
        long requestedAmount = transaction.requestedAmount;
        String[] strings = ChainedAppender.strings;
        // Both amounts must be positive. A zero or negative requested or authorized amount returns
        // -1 without any prompt and without touching the flags.
        if (requestedAmount <= 0L) {
            if (AppLogger.isLoggable(Level.SEVERE)) {
                AppLogger.logError(StringCodec.decode(-7917344961906745257L, strings));
            }
            return -1;
        }
        if (transaction.authorizedAmount <= 0L) {
            if (AppLogger.isLoggable(Level.SEVERE)) {
                AppLogger.logError(StringCodec.decode(-7917345202424913833L, strings));
            }
            return -1;
        }
        if (AppLogger.isLoggable(Level.INFO)) {
            AppLogger.log(StringCodec.decode(-7917345438648115113L, strings));
        }
        // The currency is rebuilt from the transaction's alpha code, fraction digits and numeric
        // code, so both amounts below are formatted with the same rules.
        Currency currency = new Currency(transaction.currencyAlpha, transaction.currencyFraction,
                transaction.currencyCode);
        String[] options = new String[2];
        Language language = transaction.language;
        options[0] = MessageKey.CONFIRM.resolve(language);
        options[1] = MessageKey.CANCEL.resolve(language);
        // The question text is built in this order: title, amount prefix, formatted requested
        // amount, a decoded separator, partial prefix, formatted authorized amount, another
        // decoded string, the localized YES and a final decoded string.
        StringBuilder titleBuilder = StringBuilders.of(StringCodec.text(MessageKey.TITLE.resolve(language)));
        StringBuilder requestedBuilder = StringBuilders.of(StringCodec.text(
                ExtendedResultUtil.format(MessageKey.AMOUNT_PREFIX, language, titleBuilder)));
        long requested = transaction.requestedAmount;
        StringBuilder partialPrefixBuilder = StringBuilders.of(StringBuilders.of(requestedBuilder.append(
                ErrorLogger.formatAmount(currency.getNumericalCode(), currency.getFraction(), requested,
                        currency.getAlphaCode())).toString())
                .append(StringCodec.decode(-7917345713526022057L, strings)).toString());
        StringBuilder partialBuilder = StringBuilders.of(StringCodec.text(
                ExtendedResultUtil.format(MessageKey.PARTIAL_PREFIX, language, partialPrefixBuilder)));
        long authorized = transaction.authorizedAmount;
        String questionText = StringBuilders.of(StringBuilders.of(partialBuilder.append(
                ErrorLogger.formatAmount(currency.getNumericalCode(), currency.getFraction(), authorized,
                        currency.getAlphaCode())).toString())
                .append(StringCodec.decode(-7917345726410923945L, strings)).toString())
                .append(MessageKey.YES.resolve(language))
                .append(StringCodec.decode(-7917345739295825833L, strings)).toString();
        // The timeout is stored as whole seconds and multiplied by 1000, so a stored "45" gives
        // 45000 ms. Integer.parseInt throws for a non-numeric value, and that exception leaves
        // this method.
        String preferenceKey = StringCodec.decode(-7917345752180727721L, strings);
        String defaultTimeout = StringCodec.decode(-7917345786540466089L, strings);
        String timeout = PreferenceStore.getString(this.deviceContext.context, preferenceKey, defaultTimeout);
        UIRequest request = new UIRequest(ActionType.QUESTION, questionText, Integer.parseInt(timeout) * 1000, false,
                options, MessageCode.AMOUNT_CONFIRMATION_PROMPTED);
        UICallback callback = this.callback;
        String response = callback.postUIRequest(request);
        PaymentFlag refusedFlag = PaymentFlag.PARTIAL_AUTHORIZATION_REFUSED;
        // The answer must match the confirm text exactly. Any other non-empty answer, and a null
        // or empty one, is treated as a refusal.
        if (response != null && !response.isEmpty()) {
            if (!response.contentEquals(options[0])) {
                if (AppLogger.isLoggable(Level.WARNING)) {
                    AppLogger.logWarning(StringCodec.decode(-7917345996993863593L, strings));
                }
                // A refusal records extended result 30, sets PARTIAL_AUTHORIZATION_REFUSED, shows
                // the user-abort message and pauses 1000 ms before returning 0.
                transaction.addExtendedResult(30);
                transaction.getFlags().addFlag(refusedFlag);
                callback.postUIRequest(new UIRequest(ActionType.MESSAGE,
                        MessageKey.USER_ABORTED.resolve(transaction.language), MessageCode.USER_ABORT));
                ByteUtil.sleep(1000);
                return 0;
            }
            if (AppLogger.isLoggable(Level.INFO)) {
                AppLogger.log(StringCodec.decode(-7917346250396934057L, strings));
            }
            // Acceptance is recorded as a flag and reported as 1; processAuthorizationStatus then
            // treats the partial amount as approved.
            transaction.getFlags().addFlag(PaymentFlag.PARTIAL_AUTHORIZATION_ACCEPTED);
            return 1;
        }
        if (AppLogger.isLoggable(Level.WARNING)) {
            AppLogger.logWarning(StringCodec.decode(-7917345799425367977L, strings));
        }
        transaction.addExtendedResult(30);
        transaction.getFlags().addFlag(refusedFlag);
        callback.postUIRequest(new UIRequest(ActionType.MESSAGE,
                MessageKey.USER_ABORTED.resolve(transaction.language), MessageCode.USER_ABORT));
        ByteUtil.sleep(1000);
        return 0;
    }

    /**
     * Sends through sendWithRetries with this flow's device, callback, session, channel and
     * transaction. Every request made by the instance methods therefore gets the same tagging,
     * prompt handling and 108 error recording.
     */
    public final XPDEResponse sendRequest(XPDERequest request) throws Exception {
        SoapChannel client = this.channel;
        PaymentResponse transaction = this.transaction;
        return sendWithRetries(deviceContext, callback, session, client, transaction, request);
    }

    /**
     * Handles a referral or authorization incident by asking whether to continue, then collecting
     * a code of 4 to 6 characters. It returns -1 when the flags are missing, 0 when neither flag
     * is set, and 1 after a valid code is stored with REFERRAL_DONE. Cancel, timeout or a non-YES
     * entry return 0 with REFERRAL_REFUSED.
     */
    public final int handleReferral() {
        PaymentResponse transaction = this.transaction;
        int step = this.mode;
        TlvContainer flags = transaction.getFlags();
        String[] strings = ChainedAppender.strings;
        if (flags == null) {
            if (AppLogger.isLoggable(Level.SEVERE)) {
                AppLogger.logError(StringCodec.decode(-7917342702753947561L, strings));
            }
            return -1;
        }
        // The referral takes precedence: with both flags set, the referral question is shown.
        boolean referral = flags.hasFlag(PaymentFlag.AUTHORIZATION_REFERRAL);
        Language language = transaction.language;
        String questionText;
        if (referral) {
            questionText = MessageKey.REFERRAL_QUESTION.resolve(language);
        } else {
            if (!flags.hasFlag(PaymentFlag.AUTHORIZATION_INCIDENT)) {
                return 0;
            }
            questionText = MessageKey.INCIDENT_QUESTION.resolve(language);
        }
        String[] options = new String[2];
        options[0] = MessageKey.CONFIRM.resolve(language);
        MessageKey cancelKey = MessageKey.CANCEL;
        options[1] = cancelKey.resolve(language);
        // The question allows 600000 ms, that is ten minutes.
        UIRequest request = new UIRequest(ActionType.QUESTION, questionText, 600000L, true, options,
                MessageCode.REFERRAL_QUESTION);
        UICallback callback = this.callback;
        String userInput = callback.postUIRequest(request);
        PaymentFlag refusedFlag = PaymentFlag.REFERRAL_REFUSED;
        // A null answer counts as cancel. Anything that is not exactly the cancel text continues
        // to code entry.
        if (userInput != null && !userInput.contentEquals(cancelKey.resolve(language))) {
            // The entry prompt grows line by line: a decoded lead-in, then the referral message,
            // the header text and the footer text, each added with a newline only when not null.
            String prompt = StringCodec.decode(-7917342964746952617L, strings);
            String referralMessage = transaction.referralMessage;
            if (referralMessage != null) {
                prompt = prompt + referralMessage + "\n";
            }
            String headerText;
            // Mode 0 takes the header and footer from the card entry data; mode 1 and the other
            // modes use decoded texts.
            switch (step) {
                case 0:
                    headerText = transaction.cardEntry.headerText;
                    break;
                case 1:
                    headerText = StringCodec.decode(-7917339949679910825L, ChainedAppender.strings);
                    break;
                default:
                    headerText = StringCodec.decode(-7917371809747312553L, ChainedAppender.strings);
                    break;
            }
            if (headerText != null) {
                prompt = prompt + headerText + "\n";
            }
            String footerText;
            switch (step) {
                case 0:
                    footerText = transaction.cardEntry.footerText;
                    break;
                case 1:
                    footerText = StringCodec.decode(-7917339953974878121L, ChainedAppender.strings);
                    break;
                default:
                    footerText = StringCodec.decode(-7917371814042279849L, ChainedAppender.strings);
                    break;
            }
            StringBuilder builder = StringBuilders.of(footerText != null ? prompt + footerText + "\n" : prompt);
            String entryPrompt = ExtendedResultUtil.format(MessageKey.REFERRAL_NUMBER_PROMPT, language, builder);
            // The loop has no attempt limit. It repeats after each invalid code and ends only on a
            // valid code, an empty answer or a non-YES choice.
            while (true) {
                String entry = callback.postUIRequest(new UIRequest(ActionType.KEYS_ENTRY, entryPrompt, 600000L,
                        false, UiMessages.getLabelPair(language), MessageCode.REFERRAL_NUMBER));
                if (entry == null || entry.isEmpty()) {
                    if (AppLogger.isLoggable(Level.INFO)) {
                        AppLogger.log(StringCodec.decode(-7917342969041919913L, strings));
                    }
                    flags.addFlag(refusedFlag);
                    return 0;
                }
                // The entry is split on a decoded separator. The first part must match the
                // localized YES exactly; the second part is the code, or a decoded fallback when
                // it is absent.
                String[] parts = entry.split(StringCodec.decode(-7917343175200350121L, strings));
                if (!parts[0].contentEquals(MessageKey.YES.resolve(language))) {
                    if (AppLogger.isLoggable(Level.INFO)) {
                        AppLogger.log(StringCodec.decode(-7917343183790284713L, strings));
                    }
                    flags.addFlag(refusedFlag);
                    return 0;
                }
                String referralCode;
                if (parts.length > 1) {
                    referralCode = parts[1];
                } else {
                    referralCode = StringCodec.decode(-7917343364178911145L, strings);
                }
                // Only codes of 4 to 6 characters are accepted, and shorter ones are padded with
                // spaces to 6. "1234" becomes "1234" plus two spaces, while "123456" is kept as it
                // is.
                if (referralCode.length() <= 6 && referralCode.length() >= 4) {
                    // pad the code to six characters
                    while (referralCode.length() < 6) {
                        referralCode = referralCode.concat(" ");
                    }
                    // REFERRAL_DONE and enteredCode are set before the default screen is restored
                    // and 1 is returned.
                    flags.addFlag(PaymentFlag.REFERRAL_DONE);
                    transaction.enteredCode = referralCode;
                    StringCodec.decode(-7917343368473878441L, strings);
                    ByteUtil.writeBytes(referralCode.getBytes());
                    MessageKey defaultKey = MessageKey.DEFAULT;
                    UiMessages.postMessage(this.callback, defaultKey, defaultKey, transaction, 0, MessageCode.UNKNOWN);
                    return 1;
                }
                // A code of the wrong length shows an error for 2000 ms, then the entry prompt
                // appears again.
                callback.postUIRequest(new UIRequest(ActionType.MESSAGE, MessageKey.INVALID_CODE.resolve(language)));
                ByteUtil.sleep(2000);
            }
        }
        // Cancel path: shows a cancelled message for 2000 ms, restores the default screen and sets
        // REFERRAL_REFUSED before returning 0.
        if (AppLogger.isLoggable(Level.INFO)) {
            AppLogger.log(StringCodec.decode(-7917342780063358889L, strings));
        }
        callback.postUIRequest(new UIRequest(ActionType.MESSAGE, MessageKey.CANCELLED.resolve(language)));
        ByteUtil.sleep(2000);
        MessageKey defaultKey = MessageKey.DEFAULT;
        UiMessages.postMessage(this.callback, defaultKey, defaultKey, transaction, 0, MessageCode.UNKNOWN);
        flags.addFlag(refusedFlag);
        return 0;
    }

    /**
     * Checks the status bytes against the configured mask and the current flags against the expected set.
     * @return 1 when no match was found, 0 when disabled, matched or not configured
     */
    public final int checkBlacklist() {
        PaymentResponse transaction = this.transaction;
        boolean enabled = transaction.blacklistEnabled;
        String[] strings = ChainedAppender.strings;
        // A disabled check returns 0, the same value as a match, so callers never offer to force
        // the transaction in that case.
        if (!enabled) {
            if (AppLogger.isLoggable(Level.SEVERE)) {
                AppLogger.logWarning(StringCodec.decode(-7917341156565721001L, strings));
            }
            return 0;
        }
        // Copies up to five status bytes into a zero-filled array. A three-byte array leaves
        // positions 3 and 4 at zero, and a null array leaves all five at zero.
        byte[] statusBytes = transaction.statusBytes;
        byte[] extraBytes = new byte[0];
        byte[] mergedBytes = new byte[5];
        for (int index = 0; index < 5; index++) {
            if (statusBytes != null && statusBytes.length > index) {
                mergedBytes[index] |= statusBytes[index];
            }
            if (index < 0) {
                mergedBytes[index] |= extraBytes[index];
            }
        }
        byte[] maskBytes = transaction.maskBytes;
        int blocked;
        // Two labeled blocks decide the outcome: leaving matched sets blocked to 1, while leaving
        // decided with blocked 0 means no match was found.
        decided: {
            matched: {
                // The mask must have exactly five bytes. Any other length, a null mask, null
                // current flags or null expectedFlags all fall through to blocked 1.
                if (maskBytes != null && maskBytes.length == 5) {
                    TlvContainer currentFlags = transaction.getFlags();
                    if (currentFlags == null) {
                        if (AppLogger.isLoggable(Level.SEVERE)) {
                            AppLogger.logError(StringCodec.decode(-7917340327637032873L, strings));
                        }
                    } else {
                        TlvContainer expectedFlags = transaction.expectedFlags;
                        if (expectedFlags != null) {
                            // A byte position matches when the status and the mask share a bit.
                            // Status 0x05 with mask 0x04 gives 0x04 and stops at that index, while
                            // 0x05 with 0x02 gives 0 and moves on.
                            for (int index = 0; index < 5; index++) {
                                if ((mergedBytes[index] & maskBytes[index]) != 0) {
                                    if (AppLogger.isLoggable(Level.INFO)) {
                                        AppLogger.log(StringCodec.decode(-7917340641169645481L, strings) + index);
                                    }
                                    break matched;
                                }
                            }
                            // Collects every flag set on the transaction in enum order. Any one of
                            // them that is also set in expectedFlags counts as a match.
                            ArrayList<PaymentFlag> setFlags = new ArrayList<>();
                            for (PaymentFlag flag : PaymentFlag.values()) {
                                if (currentFlags.hasFlag(flag)) {
                                    setFlags.add(flag);
                                }
                            }
                            int next;
                            for (int index = 0; index < setFlags.size(); index = next) {
                                if (index >= setFlags.size()) {
                                    throw new NoSuchElementException();
                                }
                                next = index + 1;
                                PaymentFlag flag = setFlags.get(index);
                                if (expectedFlags.hasFlag(flag)) {
                                    if (AppLogger.isLoggable(Level.INFO)) {
                                        AppLogger.log(StringCodec.decode(-7917340885982781353L, strings) + flag);
                                    }
                                    break matched;
                                }
                            }
                            if (AppLogger.isLoggable(Level.INFO)) {
                                AppLogger.log(StringCodec.decode(-7917341014831800233L, strings));
                            }
                            // With no byte match and no shared flag, blocked is 0 and the method
                            // returns 1.
                            blocked = 0;
                            break decided;
                        }
                        if (AppLogger.isLoggable(Level.SEVERE)) {
                            AppLogger.logError(StringCodec.decode(-7917340477960888233L, strings));
                        }
                    }
                } else {
                    if (AppLogger.isLoggable(Level.SEVERE)) {
                        AppLogger.logError(StringCodec.decode(-7917340198788013993L, strings));
                    }
                }
            }
            // Every match and every missing configuration ends here, which makes the method return
            // 0.
            blocked = 1;
        }
        if (blocked == 1) {
            if (AppLogger.isLoggable(Level.SEVERE)) {
                AppLogger.logWarning(StringCodec.decode(-7917341401378856873L, strings));
            }
            return 0;
        }
        if (blocked < 0) {
            if (AppLogger.isLoggable(Level.SEVERE)) {
                AppLogger.logError(StringCodec.decode(-7917341586062450601L, strings));
            }
            return -1;
        }
        if (AppLogger.isLoggable(Level.SEVERE)) {
            AppLogger.log(StringCodec.decode(-7917341757861142441L, strings));
        }
        return 1;
    }

    /**
     * Offers to force a declined payment. It shows the decline for 2000 ms, then asks for
     * confirmation with a 120000 ms timeout, and returns 1 only when the answer equals the confirm
     * text, ignoring case. Otherwise it shows a cancelled message for 2000 ms, restores the
     * default screen and returns 0; no other value is returned.
     */
    public final int handleForcedTransaction() {
        if (AppLogger.isLoggable(Level.SEVERE)) {
            AppLogger.log(StringCodec.decode(-7917341929659834281L, ChainedAppender.strings));
        }
        PaymentResponse transaction = this.transaction;
        String declinedText = MessageKey.PAYMENT_DECLINED.resolve(transaction.language);
        UIRequest request = new UIRequest(ActionType.MESSAGE, declinedText, MessageCode.PAYMENT_DECLINED);
        UICallback callback = this.callback;
        callback.postUIRequest(request);
        ByteUtil.sleep(2000);
        String[] yesNoOptions = new String[2];
        String questionText = MessageKey.FORCE_TRANSACTION.resolve(transaction.language);
        Language language = transaction.language;
        MessageKey confirmKey = MessageKey.CONFIRM;
        yesNoOptions[0] = confirmKey.resolve(language);
        yesNoOptions[1] = MessageKey.CANCEL.resolve(language);
        String response = callback.postUIRequest(new UIRequest(ActionType.QUESTION, questionText, 120000L, true,
                yesNoOptions, MessageCode.FORCED_TRANSACTION_QUESTION));
        if (response != null && response.equalsIgnoreCase(confirmKey.resolve(transaction.language))) {
            return 1;
        }
        String cancelText = MessageKey.CANCELLED.resolve(transaction.language);
        callback.postUIRequest(new UIRequest(ActionType.MESSAGE, cancelText));
        ByteUtil.sleep(2000);
        MessageKey defaultKey = MessageKey.DEFAULT;
        UiMessages.postMessage(this.callback, defaultKey, defaultKey, this.transaction, 0, MessageCode.UNKNOWN);
        return 0;
    }

    /**
     * Shows a menu before the authorization wait. It returns 1 when the user forces the
     * transaction and confirms, 0 when the menu is disabled or cancelled, and -1 for an
     * unrecognized choice. A timed-out menu or an unconfirmed force request shows the menu again
     * by recursion, with no limit on the number of rounds.
     */
    public final int handleMenuChoice() {
        PaymentResponse transaction = this.transaction;
        boolean enabled = transaction.menuEnabled;
        String[] strings = ChainedAppender.strings;
        if (!enabled) {
            if (AppLogger.isLoggable(Level.SEVERE)) {
                AppLogger.log(StringCodec.decode(-7917342015559180201L, strings));
            }
            return 0;
        }
        // The force option is offered only when checkBlacklist returns a positive value; otherwise
        // cancel is the only option. checkBlacklist runs again on every round.
        String[] cancelOnlyOptions = new String[1];
        String[] menuOptions = new String[2];
        MessageKey cancelKey = MessageKey.MENU_CANCEL;
        menuOptions[0] = cancelKey.resolve(transaction.language);
        MessageKey forceKey = MessageKey.FORCE_TRANSACTION;
        menuOptions[1] = forceKey.resolve(transaction.language);
        cancelOnlyOptions[0] = cancelKey.resolve(transaction.language);
        UIRequest request;
        if (checkBlacklist() > 0) {
            request = new UIRequest(ActionType.MENU, MessageKey.TITLE.resolve(transaction.language), 30000L, false,
                    menuOptions, MessageCode.MENU_FORCED_TRANSACTION);
        } else {
            request = new UIRequest(ActionType.MENU, MessageKey.TITLE.resolve(transaction.language), 30000L, false,
                    cancelOnlyOptions, MessageCode.MENU_FORCED_TRANSACTION);
        }
        UICallback callback = this.callback;
        String choice = callback.postUIRequest(request);
        if (choice != null) {
            // Choices are compared with equalsIgnoreCase against the same resolved texts used to
            // build the menu.
            if (choice.equalsIgnoreCase(cancelKey.resolve(transaction.language))) {
                if (AppLogger.isLoggable(Level.INFO)) {
                    AppLogger.log(StringCodec.decode(-7917342277552185257L, strings));
                }
                return 0;
            }
            if (choice.equalsIgnoreCase(forceKey.resolve(transaction.language))) {
                String questionText = forceKey.resolve(transaction.language);
                String[] confirmOptions = new String[2];
                Language language = transaction.language;
                MessageKey confirmKey = MessageKey.CONFIRM;
                confirmOptions[0] = confirmKey.resolve(language);
                confirmOptions[1] = MessageKey.CANCEL.resolve(language);
                String confirmed = callback.postUIRequest(new UIRequest(ActionType.QUESTION, questionText, 120000L,
                        true, confirmOptions, MessageCode.FORCED_TRANSACTION_QUESTION));
                // Only the confirm text, ignoring case, forces the transaction. Cancel or a
                // timeout brings the menu back.
                if (confirmed != null && confirmed.equalsIgnoreCase(confirmKey.resolve(transaction.language))) {
                    if (AppLogger.isLoggable(Level.INFO)) {
                        AppLogger.log(StringCodec.decode(-7917342479415648169L, strings));
                    }
                    return 1;
                }
                return handleMenuChoice();
            }
            return -1;
        }
        return handleMenuChoice();
    }

    // Asks the merchant to confirm the card and amount before going on; 16 when the extra option was chosen.
    public final int handleReversalOrCredit() {
        PaymentResponse transaction = this.transaction;
        Language language = transaction.language;
        String[] yesNoOptions = {MessageKey.CONFIRM.resolve(language), MessageKey.CANCEL.resolve(language)};
        // The payment kind's ordinal picks the flow. Ordinal 3 asks a confirm-or-cancel question
        // with the card details; ordinal 2 builds the question with an optional third option; any
        // other kind ends with onlineStatus 1 and 0.
        int ordinal = transaction.paymentKind.ordinal();
        PaymentFlag abortFlag = PaymentFlag.MERCHANT_ABORT;
        String[] strings = ChainedAppender.strings;
        UICallback callback = this.callback;
        DeviceInfo deviceInfo = this.deviceContext;
        if (ordinal != 2) {
            if (ordinal != 3) {
                AppLogger.logError(StringCodec.decode(-7917343398538649513L, strings));
                transaction.onlineStatus = 1;
                return 0;
            }
            // The title is followed by the application's preferred name, or by its label when the
            // preferred name is null or empty. With no ADF, only the title is used.
            String titleText = StringCodec.text(MessageKey.TITLE.resolve(language));
            ADF adf = transaction.adf;
            if (adf != null) {
                String preferredName = adf.getPreferredName();
                if (preferredName == null || preferredName.isEmpty()) {
                    preferredName = transaction.adf.getLabel();
                }
                if (preferredName != null && !preferredName.isEmpty()) {
                    titleText = StringCodec.text(BitUtil.join(titleText, preferredName));
                }
            }
            String detailedMessage = StringCodec.text(StringBuilders.of(titleText)
                    .append(MessageKey.REVERSAL_PREFIX.resolve(language))
                    .append(StringCodec.decode(-7917343733546098601L, strings)).toString());
            // The card and amount lines come from the first transaction data and first means of
            // payment of the stored response. If a part is missing the lookup throws, and the
            // exception is only logged, so the question is shown without those lines.
            try {
                detailedMessage = detailedMessage + transaction.response
                        .getResponseBody().getTransactionDataList().get(0).getCustomer().getMeanOfPaymentList()
                        .get(0).getMaskedAccountIdentifier();
                detailedMessage = detailedMessage + "\n";
                detailedMessage = detailedMessage + transaction.displayAmount
                        + StringCodec.decode(-7917343746431000489L, strings) + transaction.currencyCode;
                detailedMessage = detailedMessage + "\n";
            } catch (Exception e) {
                if (AppLogger.isLoggable(Level.INFO)) {
                    AppLogger.log(StringCodec.decode(-7917343755020935081L, strings) + e);
                }
            }
            String[] detailedMessageOptions = {MessageKey.CONFIRM.resolve(language), MessageKey.CANCEL.resolve(language)};
            String detailedConfirmResponse = callback.postUIRequest(new UIRequest(ActionType.QUESTION,
                    detailedMessage, 30000L, true, detailedMessageOptions, MessageCode.REVERSAL_QUESTION));
            // An exact match with the confirm text returns 1. Any other answer, or none, falls to
            // the abort handling below.
            if (detailedConfirmResponse != null && !detailedConfirmResponse.isEmpty()) {
                if (detailedConfirmResponse.contentEquals(detailedMessageOptions[0])) {
                    if (AppLogger.isLoggable(Level.INFO)) {
                        AppLogger.log(StringCodec.decode(-7917344188812631977L, strings));
                    }
                    return 1;
                }
                if (AppLogger.isLoggable(Level.WARNING)) {
                    AppLogger.logWarning(StringCodec.decode(-7917343991244136361L, strings));
                }
            } else {
                if (AppLogger.isLoggable(Level.WARNING)) {
                    AppLogger.logWarning(StringCodec.decode(-7917343858100150185L, strings));
                }
            }
            // A refusal ends the transaction: onlineStatus 1, processing false, and MERCHANT_ABORT
            // unless CARD_REMOVED is already set, so a removed card keeps that reason.
            transaction.onlineStatus = 1;
            if (!transaction.getFlags().hasFlag(PaymentFlag.CARD_REMOVED)) {
                transaction.getFlags().addFlag(abortFlag);
            }
            transaction.processing = false;
            return 0;
        }
        String titleText = StringCodec.text(MessageKey.TITLE.resolve(language));
        ADF adf = transaction.adf;
        if (adf != null) {
            String preferredName = adf.getPreferredName();
            if (preferredName == null || preferredName.isEmpty()) {
                preferredName = transaction.adf.getLabel();
            }
            if (preferredName != null && !preferredName.isEmpty()) {
                titleText = StringCodec.text(BitUtil.join(titleText, preferredName));
            }
        }
        // Unlike the ordinal 3 branch, this text is built outside a try block, so a missing
        // response part throws out to the caller. executeTransaction catches the exception and
        // treats the result as -1.
        String finalText = StringCodec.text(StringBuilders.of(StringCodec.text(BitUtil.join(
                StringCodec.text(StringBuilders.of(titleText)
                        .append(StringCodec.decode(-7917343604697079721L, strings)).toString()),
                transaction.response.getResponseBody()
                        .getTransactionDataList().get(0).getCustomer().getMeanOfPaymentList().get(0)
                        .getMaskedAccountIdentifier())))
                .append(transaction.displayAmount)
                .append(StringCodec.decode(-7917343643351785385L, strings))
                .append(transaction.currencyCode).toString());
        // A RETRY status is switched to OFFLINE and a third, decoded option is appended.
        // Array.newInstance builds a String[3], so the cast back to String[] succeeds.
        if (transaction.transactionStatus == TransactionStatus.RETRY) {
            transaction.transactionStatus = TransactionStatus.OFFLINE;
            String[] extraOption = {StringCodec.decode(-7917343651941719977L, strings)};
            Object[] mergedOptions = (Object[]) Array.newInstance(yesNoOptions.getClass().getComponentType(), 3);
            System.arraycopy(yesNoOptions, 0, mergedOptions, 0, 2);
            System.arraycopy(extraOption, 0, mergedOptions, 2, 1);
            yesNoOptions = (String[]) mergedOptions;
        }
        // The timeout is read as seconds from preferences and multiplied by 1000, as in
        // confirmPartialAmount.
        String preferenceKey = StringCodec.decode(-7917343669121589161L, strings);
        String defaultValue = StringCodec.decode(-7917343703481327529L, strings);
        String timeout = PreferenceStore.getString(deviceInfo.context, preferenceKey, defaultValue);
        String userInput = callback.postUIRequest(new UIRequest(ActionType.QUESTION, finalText,
                Integer.parseInt(timeout) * 1000, true, yesNoOptions, MessageCode.CREDIT_QUESTION));
        // Choosing the extra option returns 16. executeTransaction only checks the sign of the
        // result, so 16 goes on like 1, with the status already set to OFFLINE.
        if (StringCodec.decode(-7917343716366229417L, strings).equals(userInput)) {
            return 16;
        }
        if (userInput != null && userInput.contentEquals(yesNoOptions[0])) {
            return 1;
        }
        // Cancel, a timeout or any other answer aborts with MERCHANT_ABORT, onlineStatus 1 and
        // processing false.
        transaction.onlineStatus = 1;
        transaction.getFlags().addFlag(abortFlag);
        transaction.processing = false;
        return 0;
    }

    /**
     * Handles the authorization outcome: refusals, referrals, partial authorizations and forced transactions.
     * @return 1 when the transaction may go on, 0 when it stops, -1 on missing data
     */
    public final int processAuthorizationStatus() {
        // Mode 0 and the default branch share the same screening order but differ in how they
        // finish; mode 1 only records the authorization state.
        switch (this.mode) {
            case 0: {
                int result = -1;
                String[] strings = ChainedAppender.strings;
                PaymentResponse transaction = this.transaction;
                if (transaction == null) {
                    if (AppLogger.isLoggable(Level.SEVERE)) {
                        AppLogger.logError(StringCodec.decode(-7917356326390210473L, strings));
                    }
                } else {
                    TlvContainer flags = transaction.getFlags();
                    if (flags == null) {
                        if (AppLogger.isLoggable(Level.SEVERE)) {
                            AppLogger.logError(StringCodec.decode(-7917356511073804201L, strings));
                        }
                        MessageKey errorKey = MessageKey.ERROR;
                        UiMessages.postMessage(this.callback, errorKey, errorKey, this.transaction, 2000,
                                MessageCode.UNKNOWN);
                    } else {
                        // Up to two acquirer messages are shown for 1000 ms each before any flag
                        // is examined.
                        String acquirerMessage1 = transaction.acquirerMessage1;
                        UICallback callback = this.callback;
                        if (acquirerMessage1 != null && !acquirerMessage1.isEmpty()) {
                            if (AppLogger.isLoggable(Level.INFO)) {
                                AppLogger.log(StringCodec.decode(-7917356712937267113L, strings).concat(acquirerMessage1));
                            }
                            UiMessages.postSimpleMessage(callback, acquirerMessage1, 1000,
                                    MessageCode.ACQUIRER_CUSTOM_MESSAGE);
                        }
                        String acquirerMessage2 = transaction.acquirerMessage2;
                        if (acquirerMessage2 != null && !acquirerMessage2.isEmpty()) {
                            if (AppLogger.isLoggable(Level.INFO)) {
                                AppLogger.log(StringCodec.decode(-7917356974930272169L, strings).concat(acquirerMessage2));
                            }
                            UiMessages.postSimpleMessage(callback, acquirerMessage2, 1000,
                                    MessageCode.ACQUIRER_CUSTOM_MESSAGE);
                        }
                        boolean refused = flags.hasFlag(PaymentFlag.AUTHORIZATION_REFUSED);
                        PaymentFlag referralFlag = PaymentFlag.AUTHORIZATION_REFERRAL;
                        PaymentFlag incidentFlag = PaymentFlag.AUTHORIZATION_INCIDENT;
                        // Leaving the approved block sets result to 1; a return from inside the
                        // block skips that step.
                        approved: {
                            // A refusal records REFUSED and still goes on to the referral and
                            // blacklist steps below, where forcing can turn it into 1.
                            if (refused) {
                                if (AppLogger.isLoggable(Level.WARNING)) {
                                    AppLogger.logWarning(StringCodec.decode(-7917357245513211817L, strings));
                                }
                                transaction.authorizationState = AuthorizationState.REFUSED;
                            } else {
                                // A forbidden card stops at once with 0 after a 2000 ms message
                                // and a catch-card question; it is never offered referral or
                                // forcing.
                                if (flags.hasFlag(PaymentFlag.AUTHORIZATION_FORBIDDEN)) {
                                    if (AppLogger.isLoggable(Level.WARNING)) {
                                        AppLogger.logWarning(StringCodec.decode(-7917357477441445801L, strings));
                                    }
                                    MessageKey forbiddenKey = MessageKey.FORBIDDEN;
                                    UiMessages.postMessage(this.callback, forbiddenKey, forbiddenKey, this.transaction,
                                            2000, MessageCode.UNKNOWN);
                                    StringBuilder builder = new StringBuilder()
                                            .append(MessageKey.FORBIDDEN_MESSAGE.resolve(transaction.language))
                                            .append('\n');
                                    String forbiddenText = ExtendedResultUtil.format(MessageKey.FORBIDDEN_CATCH_PROMPT,
                                            transaction.language, builder);
                                    String[] statusOptions = UiMessages.getSingleLabel(transaction.language);
                                    callback.postUIRequest(new UIRequest(ActionType.QUESTION, forbiddenText, 30000L,
                                            false, statusOptions, MessageCode.FORBIDDEN_CARD_WITH_CATCH_CARD));
                                    transaction.authorizationState = AuthorizationState.FORBIDDEN;
                                    return 0;
                                }
                                // An incident shows an error for 2000 ms and continues to the
                                // referral step, which runs only if checkBlacklist also returns 1.
                                if (flags.hasFlag(incidentFlag)) {
                                    if (AppLogger.isLoggable(Level.WARNING)) {
                                        AppLogger.logWarning(StringCodec.decode(-7917357717959614377L, strings));
                                    }
                                    String errorText = MessageKey.AUTH_ERROR.resolve(transaction.language);
                                    callback.postUIRequest(new UIRequest(ActionType.MESSAGE, errorText, 0L, false, null,
                                            MessageCode.AUTOR_ERROR));
                                    ByteUtil.sleep(2000);
                                    transaction.authorizationState = AuthorizationState.INCIDENT;
                                } else {
                                    // A partial authorization asks confirmPartialAmount. Only 1
                                    // counts as approved; 0 or -1 return 0.
                                    if (flags.hasFlag(PaymentFlag.PARTIAL_AUTHORIZATION)) {
                                        if (AppLogger.isLoggable(Level.WARNING)) {
                                            AppLogger.logWarning(StringCodec.decode(-7917357954182815657L, strings));
                                        }
                                        transaction.authorizationState = AuthorizationState.PARTIAL;
                                        int partialConfirmation = confirmPartialAmount();
                                        if (partialConfirmation == 1) {
                                            if (AppLogger.isLoggable(Level.INFO)) {
                                                AppLogger.log(StringCodec.decode(-7917358186111049641L, strings));
                                            }
                                            break approved;
                                        }
                                        if (AppLogger.isLoggable(Level.SEVERE)) {
                                            AppLogger.logError(StringCodec.decode(-7917358430924185513L, strings)
                                                    + partialConfirmation);
                                        }
                                        return 0;
                                    }
                                    // With none of the flags above, the transaction is APPROVED
                                    // and the result becomes 1.
                                    if (!flags.hasFlag(referralFlag)) {
                                        transaction.authorizationState = AuthorizationState.APPROVED;
                                        break approved;
                                    }
                                    if (AppLogger.isLoggable(Level.WARNING)) {
                                        AppLogger.logWarning(StringCodec.decode(-7917358705802092457L, strings));
                                    }
                                    transaction.authorizationState = AuthorizationState.REFERRAL;
                                }
                            }
                            // Java binds && tighter than ||, so this reads referral || (incident
                            // && checkBlacklist() == 1). A referral always gets the code prompt,
                            // an incident only when the blacklist check passes, and a plain
                            // refusal skips it.
                            if (flags.hasFlag(referralFlag) || flags.hasFlag(incidentFlag) && checkBlacklist() == 1) {
                                // A valid referral code approves; refusal or an error falls
                                // through to the force step.
                                int referralResult = handleReferral();
                                if (referralResult == 1) {
                                    if (AppLogger.isLoggable(Level.ALL)) {
                                        AppLogger.log(StringCodec.decode(-7917358942025293737L, strings));
                                    }
                                    break approved;
                                }
                                if (referralResult == 0) {
                                    if (AppLogger.isLoggable(Level.ALL)) {
                                        AppLogger.log(StringCodec.decode(-7917359131003854761L, strings));
                                    }
                                } else {
                                    if (AppLogger.isLoggable(Level.SEVERE)) {
                                        AppLogger.logError(StringCodec.decode(-7917359319982415785L, strings)
                                                + referralResult);
                                    }
                                }
                            }
                            // checkBlacklist runs again here. A result of 0 or less ends with 0
                            // and adds MERCHANT_ABORT only when the referral flag is set.
                            int blacklistResult = checkBlacklist();
                            PaymentFlag abortFlag = PaymentFlag.MERCHANT_ABORT;
                            if (blacklistResult <= 0) {
                                if (flags.hasFlag(referralFlag)) {
                                    flags.addFlag(abortFlag);
                                }
                                return 0;
                            }
                            // Forcing needs explicit confirmation; success sets FORCED_AFTER_CALL
                            // and the result becomes 1.
                            int forcedTransaction = handleForcedTransaction();
                            if (forcedTransaction != 1) {
                                if (forcedTransaction == 0) {
                                    if (AppLogger.isLoggable(Level.ALL)) {
                                        AppLogger.log(StringCodec.decode(-7917359796723785641L, strings));
                                    }
                                } else {
                                    flags.addFlag(abortFlag);
                                    if (AppLogger.isLoggable(Level.ALL)) {
                                        AppLogger.logError(StringCodec.decode(-7917360037241954217L, strings)
                                                + forcedTransaction);
                                    }
                                }
                                return 0;
                            }
                            transaction.getFlags().addFlag(PaymentFlag.FORCED_AFTER_CALL);
                            if (AppLogger.isLoggable(Level.ALL)) {
                                AppLogger.log(StringCodec.decode(-7917359556205617065L, strings));
                            }
                        }
                        result = 1;
                    }
                }
                return result;
            }
            // Mode 1 only reports the outcome: the first matching flag sets authorizationState and
            // the result is 0, and only a flag-free SUCCESS result returns 1. No referral, partial
            // confirmation or forcing is offered.
            case 1: {
                int result = -1;
                String[] strings = ChainedAppender.strings;
                PaymentResponse transaction = this.transaction;
                if (transaction == null) {
                    AppLogger.logError(StringCodec.decode(-7917336822943719337L, strings));
                } else {
                    TlvContainer flags = transaction.getFlags();
                    UICallback callback = this.callback;
                    if (flags == null) {
                        AppLogger.logError(StringCodec.decode(-7917337007627313065L, strings));
                        UiMessages.postSimpleMessage(callback, MessageKey.ERROR.resolve(transaction.language), 2000,
                                MessageCode.UNKNOWN);
                    } else {
                        String acquirerMessage1 = transaction.acquirerMessage1;
                        if (acquirerMessage1 != null && !acquirerMessage1.isEmpty()) {
                            AppLogger.log(StringCodec.decode(-7917337209490775977L, strings).concat(acquirerMessage1));
                            UiMessages.postSimpleMessage(callback, acquirerMessage1, 1000,
                                    MessageCode.ACQUIRER_CUSTOM_MESSAGE);
                        }
                        String acquirerMessage2 = transaction.acquirerMessage2;
                        if (acquirerMessage2 != null && !acquirerMessage2.isEmpty()) {
                            AppLogger.log(StringCodec.decode(-7917337471483781033L, strings).concat(acquirerMessage2));
                            UiMessages.postSimpleMessage(callback, acquirerMessage2, 1000,
                                    MessageCode.ACQUIRER_CUSTOM_MESSAGE);
                        }
                        // Refused and forbidden each show a question for up to 30000 ms before the
                        // state is set.
                        if (flags.hasFlag(PaymentFlag.AUTHORIZATION_REFUSED)) {
                            AppLogger.logWarning(StringCodec.decode(-7917337742066720681L, strings));
                            String actionString = MessageKey.DENIED.resolve(transaction.language);
                            Language language = transaction.language;
                            MessageCode actionCode = MessageCode.REFUSED_CARD;
                            String[] options = UiMessages.getSingleLabel(language);
                            callback.postUIRequest(new UIRequest(ActionType.QUESTION, actionString, 30000, false,
                                    options, actionCode));
                            transaction.authorizationState = AuthorizationState.REFUSED;
                        } else if (flags.hasFlag(PaymentFlag.AUTHORIZATION_FORBIDDEN)) {
                            AppLogger.logWarning(StringCodec.decode(-7917337973994954665L, strings));
                            String actionString = MessageKey.FORBIDDEN.resolve(transaction.language);
                            Language language = transaction.language;
                            MessageCode actionCode = MessageCode.FORBIDDEN_CARD;
                            String[] options = UiMessages.getSingleLabel(language);
                            callback.postUIRequest(new UIRequest(ActionType.QUESTION, actionString, 30000, false,
                                    options, actionCode));
                            transaction.authorizationState = AuthorizationState.FORBIDDEN;
                        } else if (flags.hasFlag(PaymentFlag.AUTHORIZATION_INCIDENT)) {
                            AppLogger.logWarning(StringCodec.decode(-7917338214513123241L, strings));
                            String errorMessage = MessageKey.AUTH_ERROR.resolve(transaction.language);
                            callback.postUIRequest(new UIRequest(ActionType.MESSAGE, errorMessage, 0L, false, null,
                                    MessageCode.AUTOR_ERROR));
                            ByteUtil.sleep(2000);
                            transaction.authorizationState = AuthorizationState.INCIDENT;
                        } else if (flags.hasFlag(PaymentFlag.PARTIAL_AUTHORIZATION)) {
                            // Partial and referral are recorded but not acted on, so they also
                            // give 0.
                            AppLogger.logError(StringCodec.decode(-7917338450736324521L, strings));
                            transaction.authorizationState = AuthorizationState.PARTIAL;
                        } else if (flags.hasFlag(PaymentFlag.AUTHORIZATION_REFERRAL)) {
                            AppLogger.logWarning(StringCodec.decode(-7917338738499133353L, strings));
                            transaction.authorizationState = AuthorizationState.REFERRAL;
                        } else {
                            String resultCode = transaction.result;
                            if (resultCode != null && resultCode.contentEquals(ResultEnumeration.SUCCESS.xmlValue())) {
                                AppLogger.log(StringCodec.decode(-7917339176585797545L, strings));
                                return 1;
                            }
                            AppLogger.logError(StringCodec.decode(-7917338974722334633L, strings));
                        }
                        result = 0;
                    }
                }
                return result;
            }
            // Default mode works like mode 0, with three differences. A forbidden card and an
            // unconfirmed partial amount go to the end with 0. A flag-free approval also needs a
            // SUCCESS result. Successful paths return 1 directly.
            default: {
                int result = -1;
                String[] strings = ChainedAppender.strings;
                PaymentResponse transaction = this.transaction;
                if (transaction == null) {
                    if (AppLogger.isLoggable(Level.SEVERE)) {
                        AppLogger.logError(StringCodec.decode(-7917367304326619049L, strings));
                    }
                } else {
                    TlvContainer flags = transaction.getFlags();
                    if (flags == null) {
                        if (AppLogger.isLoggable(Level.SEVERE)) {
                            AppLogger.logError(StringCodec.decode(-7917367489010212777L, strings));
                        }
                        MessageKey errorKey = MessageKey.ERROR;
                        UiMessages.postMessage(this.callback, errorKey, errorKey, this.transaction, 2000,
                                MessageCode.UNKNOWN);
                    } else {
                        String acquirerMessage1 = transaction.acquirerMessage1;
                        UICallback callback = this.callback;
                        if (acquirerMessage1 != null && !acquirerMessage1.isEmpty()) {
                            if (AppLogger.isLoggable(Level.INFO)) {
                                AppLogger.log(StringCodec.decode(-7917367690873675689L, strings).concat(acquirerMessage1));
                            }
                            UiMessages.postSimpleMessage(callback, acquirerMessage1, 1000,
                                    MessageCode.ACQUIRER_CUSTOM_MESSAGE);
                        }
                        String acquirerMessage2 = transaction.acquirerMessage2;
                        if (acquirerMessage2 != null && !acquirerMessage2.isEmpty()) {
                            if (AppLogger.isLoggable(Level.INFO)) {
                                AppLogger.log(StringCodec.decode(-7917367952866680745L, strings).concat(acquirerMessage2));
                            }
                            UiMessages.postSimpleMessage(callback, acquirerMessage2, 1000,
                                    MessageCode.ACQUIRER_CUSTOM_MESSAGE);
                        }
                        boolean refused = flags.hasFlag(PaymentFlag.AUTHORIZATION_REFUSED);
                        PaymentFlag referralFlag = PaymentFlag.AUTHORIZATION_REFERRAL;
                        PaymentFlag incidentFlag = PaymentFlag.AUTHORIZATION_INCIDENT;
                        // Leaving the stopped block always leads to result 0; every approval
                        // returns 1 from inside it.
                        stopped: {
                            if (refused) {
                                if (AppLogger.isLoggable(Level.WARNING)) {
                                    AppLogger.logWarning(StringCodec.decode(-7917368223449620393L, strings));
                                }
                                transaction.authorizationState = AuthorizationState.REFUSED;
                            } else {
                                if (flags.hasFlag(PaymentFlag.AUTHORIZATION_FORBIDDEN)) {
                                    if (AppLogger.isLoggable(Level.WARNING)) {
                                        AppLogger.logWarning(StringCodec.decode(-7917368455377854377L, strings));
                                    }
                                    MessageKey forbiddenKey = MessageKey.FORBIDDEN;
                                    UiMessages.postMessage(this.callback, forbiddenKey, forbiddenKey, this.transaction,
                                            2000, MessageCode.UNKNOWN);
                                    StringBuilder forbiddenMessage = new StringBuilder()
                                            .append(MessageKey.FORBIDDEN_MESSAGE.resolve(transaction.language))
                                            .append('\n');
                                    String text = ExtendedResultUtil.format(MessageKey.FORBIDDEN_CATCH_PROMPT,
                                            transaction.language, forbiddenMessage);
                                    String[] options = UiMessages.getSingleLabel(transaction.language);
                                    callback.postUIRequest(new UIRequest(ActionType.QUESTION, text, 30000L, false,
                                            options, MessageCode.FORBIDDEN_CARD_WITH_CATCH_CARD));
                                    transaction.authorizationState = AuthorizationState.FORBIDDEN;
                                    break stopped;
                                }
                                if (flags.hasFlag(incidentFlag)) {
                                    if (AppLogger.isLoggable(Level.WARNING)) {
                                        AppLogger.logWarning(StringCodec.decode(-7917368695896022953L, strings));
                                    }
                                    String errorMessage = MessageKey.AUTH_ERROR.resolve(transaction.language);
                                    callback.postUIRequest(new UIRequest(ActionType.MESSAGE, errorMessage, 0L, false,
                                            null, MessageCode.AUTOR_ERROR));
                                    ByteUtil.sleep(2000);
                                    transaction.authorizationState = AuthorizationState.INCIDENT;
                                } else {
                                    if (flags.hasFlag(PaymentFlag.PARTIAL_AUTHORIZATION)) {
                                        if (AppLogger.isLoggable(Level.WARNING)) {
                                            AppLogger.logWarning(StringCodec.decode(-7917368932119224233L, strings));
                                        }
                                        transaction.authorizationState = AuthorizationState.PARTIAL;
                                        int partialConfirmationResult = confirmPartialAmount();
                                        if (partialConfirmationResult == 1) {
                                            if (AppLogger.isLoggable(Level.INFO)) {
                                                AppLogger.log(StringCodec.decode(-7917369164047458217L, strings));
                                            }
                                            return 1;
                                        }
                                        if (AppLogger.isLoggable(Level.SEVERE)) {
                                            AppLogger.logError(StringCodec.decode(-7917369408860594089L, strings)
                                                    + partialConfirmationResult);
                                        }
                                        break stopped;
                                    }
                                    // Without a referral flag the result string decides: SUCCESS
                                    // approves, and anything else sets onlineStatus 1 and gives 0.
                                    if (!flags.hasFlag(referralFlag)) {
                                        String resultCode = transaction.result;
                                        if (resultCode != null
                                                && resultCode.contentEquals(ResultEnumeration.SUCCESS.xmlValue())) {
                                            transaction.authorizationState = AuthorizationState.APPROVED;
                                            return 1;
                                        }
                                        if (AppLogger.isLoggable(Level.SEVERE)) {
                                            AppLogger.logError(StringCodec.decode(-7917369919961702313L, strings));
                                        }
                                        transaction.onlineStatus = 1;
                                        break stopped;
                                    }
                                    if (AppLogger.isLoggable(Level.WARNING)) {
                                        AppLogger.logWarning(StringCodec.decode(-7917369683738501033L, strings));
                                    }
                                    transaction.authorizationState = AuthorizationState.REFERRAL;
                                }
                            }
                            // Same precedence as in mode 0: a referral, or an incident together
                            // with a passing blacklist check.
                            if (flags.hasFlag(referralFlag) || flags.hasFlag(incidentFlag) && checkBlacklist() == 1) {
                                int referralResult = handleReferral();
                                if (referralResult == 1) {
                                    if (AppLogger.isLoggable(Level.ALL)) {
                                        AppLogger.log(StringCodec.decode(-7917370250674184105L, strings));
                                    }
                                    return 1;
                                }
                                if (referralResult == 0) {
                                    if (AppLogger.isLoggable(Level.ALL)) {
                                        AppLogger.log(StringCodec.decode(-7917370439652745129L, strings));
                                    }
                                } else {
                                    if (AppLogger.isLoggable(Level.SEVERE)) {
                                        AppLogger.logError(StringCodec.decode(-7917370628631306153L, strings)
                                                + referralResult);
                                    }
                                }
                            }
                            // A non-positive check adds MERCHANT_ABORT only for referrals. A
                            // positive one offers forcing, which returns 1 with FORCED_AFTER_CALL
                            // on confirmation.
                            int blacklistResult = checkBlacklist();
                            PaymentFlag abortFlag = PaymentFlag.MERCHANT_ABORT;
                            if (blacklistResult <= 0) {
                                if (flags.hasFlag(referralFlag)) {
                                    flags.addFlag(abortFlag);
                                }
                            } else {
                                int forcedTransactionResult = handleForcedTransaction();
                                if (forcedTransactionResult == 1) {
                                    transaction.getFlags().addFlag(PaymentFlag.FORCED_AFTER_CALL);
                                    if (AppLogger.isLoggable(Level.ALL)) {
                                        AppLogger.log(StringCodec.decode(-7917370864854507433L, strings));
                                    }
                                    return 1;
                                }
                                if (forcedTransactionResult == 0) {
                                    if (AppLogger.isLoggable(Level.ALL)) {
                                        AppLogger.log(StringCodec.decode(-7917371066717970345L, strings));
                                    }
                                } else {
                                    flags.addFlag(abortFlag);
                                    if (AppLogger.isLoggable(Level.ALL)) {
                                        AppLogger.logError(StringCodec.decode(-7917371268581433257L, strings)
                                                + forcedTransactionResult);
                                    }
                                }
                            }
                        }
                        result = 0;
                    }
                }
                return result;
            }
        }
    }

    /**
     * Screens the flags set by parsing the transaction response and decides whether to go on. Mode
     * 1 delegates to handleDeclineResult; mode 0 and the default share an ordered chain of checks,
     * and mode 0 adds chip, deferred debit and PIN steps. Results are 1 to continue, 0 to stop,
     * and -1 for missing flags or a refused duplicate; mode 0 can also return 21 when an online
     * PIN is required.
     */
    public final int handleResultCode() {
        // The flags are read into locals once, so both mode branches can use them.
        PaymentFlag wrongEntryMode = PaymentFlag.WRONG_ENTRY_MODE;
        PaymentFlag notYetValid = PaymentFlag.CARD_NOT_YET_VALID;
        PaymentFlag cardExpired = PaymentFlag.CARD_EXPIRED;
        PaymentFlag cardRefused = PaymentFlag.CARD_REFUSED;
        PaymentFlag binRefused = PaymentFlag.BIN_REFUSED;
        PaymentFlag cardForbidden = PaymentFlag.CARD_FORBIDDEN;
        PaymentFlag binForbidden = PaymentFlag.BIN_FORBIDDEN;
        PaymentFlag testCard = PaymentFlag.TEST_CARD;
        PaymentFlag alreadyVoided = PaymentFlag.ALREADY_VOIDED;
        PaymentFlag notFound = PaymentFlag.TRANSACTION_NOT_FOUND;
        PaymentFlag unknownServiceCode = PaymentFlag.UNKNOWN_SERVICE_CODE;
        PaymentFlag luhnInvalid = PaymentFlag.LUHN_KEY_INVALID;
        PaymentFlag panLengthInvalid = PaymentFlag.PAN_LENGTH_INVALID;
        PaymentFlag unknownCurrency = PaymentFlag.UNKNOWN_CURRENCY;
        PaymentFlag amountTooLow = PaymentFlag.AMOUNT_TOO_LOW;
        PaymentFlag amountTooHigh = PaymentFlag.AMOUNT_TOO_HIGH;
        UICallback callback = this.callback;
        PaymentFlag notAllowed = PaymentFlag.TRANSACTION_NOT_ALLOWED;
        switch (this.mode) {
            case 0: {
                String[] strings = ChainedAppender.strings;
                PaymentResponse transaction = this.transaction;
                TlvContainer flags = transaction.getFlags();
                // A null flag container shows an error for 2000 ms and returns -1.
                if (flags != null) {
                    boolean transactionNotAllowed = flags.hasFlag(notAllowed);
                    Language language = transaction.language;
                    // The first flags form an else-if chain: only the first one found acts, and
                    // each ends with 0. The amount limits are only logged, and the card data
                    // errors (PAN length, Luhn key, service code) all show the same invalid-card
                    // question.
                    if (transactionNotAllowed) {
                        if (AppLogger.isLoggable(Level.WARNING)) {
                            AppLogger.logWarning(StringCodec.decode(-7917350184586977193L, strings));
                        }
                        callback.postUIRequest(new UIRequest(ActionType.QUESTION,
                                MessageKey.TRANSACTION_DECLINED.resolve(language), 30000L, false,
                                UiMessages.getSingleLabel(language), MessageCode.TRANSACTION_TYPE_DECLINED));
                    } else if (flags.hasFlag(amountTooHigh)) {
                        if (AppLogger.isLoggable(Level.WARNING)) {
                            AppLogger.logWarning(StringCodec.decode(-7917350459464884137L, strings));
                        }
                    } else if (flags.hasFlag(amountTooLow)) {
                        if (AppLogger.isLoggable(Level.WARNING)) {
                            AppLogger.logWarning(StringCodec.decode(-7917350699983052713L, strings));
                        }
                    } else if (flags.hasFlag(unknownCurrency)) {
                        if (AppLogger.isLoggable(Level.ALL)) {
                            AppLogger.log(StringCodec.decode(-7917350936206253993L, strings));
                        }
                        callback.postUIRequest(new UIRequest(ActionType.QUESTION, MessageKey.CURRENCY.resolve(language),
                                30000L, false, UiMessages.getSingleLabel(language), MessageCode.CURRENCY_DECLINED));
                    } else if (flags.hasFlag(panLengthInvalid)) {
                        if (AppLogger.isLoggable(Level.ALL)) {
                            AppLogger.logError(StringCodec.decode(-7917351202494226345L, strings));
                        }
                        callback.postUIRequest(new UIRequest(ActionType.QUESTION,
                                MessageKey.INVALID_CARD.resolve(language), 30000L, false,
                                UiMessages.getSingleLabel(language), MessageCode.INVALID_CARD));
                    } else if (flags.hasFlag(luhnInvalid)) {
                        if (AppLogger.isLoggable(Level.ALL)) {
                            AppLogger.logError(StringCodec.decode(-7917351460192264105L, strings));
                        }
                        callback.postUIRequest(new UIRequest(ActionType.QUESTION,
                                MessageKey.INVALID_CARD.resolve(language), 30000L, false,
                                UiMessages.getSingleLabel(language), MessageCode.INVALID_CARD));
                    } else if (flags.hasFlag(unknownServiceCode)) {
                        if (AppLogger.isLoggable(Level.ALL)) {
                            AppLogger.logError(StringCodec.decode(-7917351705005399977L, strings));
                        }
                        callback.postUIRequest(new UIRequest(ActionType.QUESTION,
                                MessageKey.INVALID_CARD.resolve(language), 30000L, false,
                                UiMessages.getSingleLabel(language), MessageCode.INVALID_CARD));
                    } else if (flags.hasFlag(notFound)) {
                        if (AppLogger.isLoggable(Level.SEVERE)) {
                            AppLogger.logError(StringCodec.decode(-7917351962703437737L, strings));
                        }
                        // Not found only records extended result 27. Already voided, checked next,
                        // records 28. Both end with 0.
                        transaction.addExtendedResult(27);
                    } else {
                        if (!flags.hasFlag(alreadyVoided)) {
                            // The test card question does not stop the flow; the checks below
                            // still run.
                            if (flags.hasFlag(testCard)) {
                                if (AppLogger.isLoggable(Level.WARNING)) {
                                    AppLogger.logWarning(StringCodec.decode(-7917352465214611369L, strings));
                                }
                                callback.postUIRequest(new UIRequest(ActionType.QUESTION,
                                        MessageKey.TEST_CARD.resolve(language), 30000L, false,
                                        UiMessages.getSingleLabel(language), MessageCode.TEST_CARD));
                            }
                            // Forbidden is checked before refused. Both show their question
                            // through postQuestion and end with 0.
                            if (!flags.hasFlag(binForbidden) && !flags.hasFlag(cardForbidden)) {
                                if (!flags.hasFlag(binRefused) && !flags.hasFlag(cardRefused)) {
                                    // Expired, not yet valid, wrong entry mode and chip required
                                    // each stop with 0. Wrong entry mode shows nothing and leaves
                                    // only a log entry.
                                    if (flags.hasFlag(cardExpired)) {
                                        if (AppLogger.isLoggable(Level.SEVERE)) {
                                            AppLogger.logError(StringCodec.decode(-7917353272668463017L, strings));
                                        }
                                        MessageKey expiredKey = MessageKey.EXPIRED;
                                        UiMessages.postQuestion(callback, expiredKey.resolve(language), expiredKey,
                                                transaction, MessageCode.EXPIRED_CARD);
                                        return 0;
                                    }
                                    if (flags.hasFlag(notYetValid)) {
                                        if (AppLogger.isLoggable(Level.ALL)) {
                                            AppLogger.logError(StringCodec.decode(-7917353496006762409L, strings));
                                        }
                                        UiMessages.postQuestion(callback, MessageKey.INVALID_CARD.resolve(language),
                                                MessageKey.NO_ACTION, transaction, MessageCode.UNKNOWN);
                                        return 0;
                                    }
                                    if (flags.hasFlag(wrongEntryMode)) {
                                        if (AppLogger.isLoggable(Level.ALL)) {
                                            AppLogger.logError(StringCodec.decode(-7917353745114865577L, strings));
                                        }
                                        return 0;
                                    }
                                    if (flags.hasFlag(PaymentFlag.CHIP_MUST_BE_USED)) {
                                        if (AppLogger.isLoggable(Level.ALL)) {
                                            AppLogger.logError(StringCodec.decode(-7917353985633034153L, strings));
                                        }
                                        callback.postUIRequest(new UIRequest(ActionType.QUESTION,
                                                MessageKey.CHIP_REQUIRED.resolve(language), 30000L, false,
                                                UiMessages.getSingleLabel(language), MessageCode.SMARTCARD_READER));
                                        return 0;
                                    }
                                    // From here on, only a SUCCESS result can continue; any other
                                    // result sets onlineStatus 1 and ends with 0.
                                    String resultCode = transaction.result;
                                    if (resultCode != null
                                            && resultCode.contentEquals(ResultEnumeration.SUCCESS.xmlValue())) {
                                        // A duplicate needs an explicit YES, compared ignoring
                                        // case; null, empty or any other answer returns -1. After
                                        // YES all flags are cleared, so later checks in this
                                        // method, such as PIN_ONLINE_REQUIRED, see an empty
                                        // container.
                                        if (flags.hasFlag(PaymentFlag.DUPLICATE_TRS)) {
                                            Level level = Level.ALL;
                                            if (AppLogger.isLoggable(level)) {
                                                AppLogger.logError(StringCodec.decode(-7917354466669371305L, strings));
                                            }
                                            String duplicateResponse = callback.postUIRequest(new UIRequest(
                                                    ActionType.QUESTION, MessageKey.DUPLICATE_QUESTION.resolve(language),
                                                    30000L, false, UiMessages.getLabelPair(language),
                                                    MessageCode.DUPLICATE_TRANSACTION));
                                            if (duplicateResponse == null || duplicateResponse.isEmpty()) {
                                                return -1;
                                            }
                                            if (AppLogger.isLoggable(level)) {
                                                AppLogger.log(StringCodec.decode(-7917354694302637993L, strings)
                                                        .concat(duplicateResponse));
                                            }
                                            if (!duplicateResponse.equalsIgnoreCase(MessageKey.YES.resolve(language))) {
                                                return -1;
                                            }
                                            flags.clear();
                                        }
                                        // Deferred debit is offered for every kind except CASH
                                        // when the transaction allows it. Only a YES answer within
                                        // 60000 ms sets deferredDebitAccepted, and any answer
                                        // continues.
                                        if (transaction.paymentKind == PaymentKind.CASH ? false : transaction.deferredDebit) {
                                            if (AppLogger.isLoggable(Level.INFO)) {
                                                AppLogger.log(StringCodec.decode(-7917354848921460649L, strings));
                                            }
                                            String userResponse = callback.postUIRequest(new UIRequest(
                                                    ActionType.QUESTION, MessageKey.DEFERRED_DEBIT_QUESTION.resolve(language),
                                                    60000L, false, UiMessages.getLabelPair(language),
                                                    MessageCode.DIFERRED_DEBIT));
                                            if (userResponse != null
                                                    && userResponse.equalsIgnoreCase(MessageKey.YES.resolve(language))) {
                                                transaction.deferredDebitAccepted = true;
                                            }
                                        }
                                        // An online PIN is reported as 21. executeTransaction
                                        // treats any value other than 1 as a stop: processing
                                        // becomes false and onlineStatus 1, polling is skipped,
                                        // and the final request is still sent.
                                        if (flags.hasFlag(PaymentFlag.PIN_ONLINE_REQUIRED)) {
                                            return 21;
                                        }
                                        // PIN options arrive as TLV fields. Without them no PIN is
                                        // asked and the result is 1.
                                        String pinOptionTags = transaction.pinOptionTags;
                                        if (pinOptionTags != null && !pinOptionTags.isEmpty()) {
                                            try {
                                                TlvContainer tlvContainer = new TlvContainer(transaction.pinOptionTags, 0);
                                                TlvIterator iterator = new TlvIterator(tlvContainer);
                                                // Defaults are three tries, minimum and maximum
                                                // length 3, and an empty PIN allowed. The option
                                                // fields override the empty-PIN rule and both length
                                                // limits.
                                                int remainingTries = 3;
                                                int maximumPinLength = 3;
                                                int minimumPinLength = 3;
                                                boolean isPinEmptyValid = true;
                                                while (iterator.hasNext()) {
                                                    TlvField tlvField = iterator.next();
                                                    int tag = tlvField.tag;
                                                    if (tag == -538869443) {
                                                        isPinEmptyValid = TlvContainer.readBoolean(tlvField.value);
                                                    } else if (tag == -538738331) {
                                                        new String(tlvField.value);
                                                    } else if (tag == -538738342) {
                                                        minimumPinLength = TlvContainer.readInt(tlvField.value);
                                                    } else if (tag == -538738341) {
                                                        maximumPinLength = TlvContainer.readInt(tlvField.value);
                                                    }
                                                }
                                                // Each round asks for the PIN with a 600000 ms
                                                // timeout. A null answer, no tokens, or a first
                                                // token other than YES ends the loop.
                                                while (true) {
                                                    if (remainingTries <= 0) {
                                                        if (AppLogger.isLoggable(Level.SEVERE)) {
                                                            AppLogger.logError(StringCodec.decode(-7917356042922368937L, strings));
                                                        }
                                                        break;
                                                    }
                                                    MessageCode pinCode = MessageCode.UNKNOWN;
                                                    String pinResponse = callback.postUIRequest(new UIRequest(
                                                            ActionType.KEYS_ENTRY, MessageKey.PIN_PROMPT.resolve(language),
                                                            600000L, false, UiMessages.getLabelPair(language),
                                                            minimumPinLength, maximumPinLength, pinCode));
                                                    if (pinResponse == null) {
                                                        if (AppLogger.isLoggable(Level.SEVERE)) {
                                                            AppLogger.logError(StringCodec.decode(-7917355205403746217L, strings));
                                                        }
                                                        break;
                                                    }
                                                    String[] inputTokens = pinResponse.split(
                                                            StringCodec.decode(-7917355342842699689L, strings));
                                                    if (inputTokens.length < 1) {
                                                        if (AppLogger.isLoggable(Level.SEVERE)) {
                                                            AppLogger.logError(StringCodec.decode(-7917355351432634281L, strings));
                                                        }
                                                        break;
                                                    }
                                                    if (!inputTokens[0].equals(MessageKey.YES.resolve(language))) {
                                                        if (AppLogger.isLoggable(Level.WARNING)) {
                                                            AppLogger.logWarning(StringCodec.decode(-7917355493166555049L, strings));
                                                        }
                                                        break;
                                                    }
                                                    String pinValue;
                                                    // Without a second token, the PIN falls back to a
                                                    // decoded string.
                                                    if (inputTokens.length > 1) {
                                                        pinValue = inputTokens[1];
                                                    } else {
                                                        pinValue = null;
                                                    }
                                                    if (pinValue == null) {
                                                        pinValue = StringCodec.decode(-7917355626310541225L, strings);
                                                    }
                                                    // A length within the limits returns 1. With a
                                                    // minimum of 4 and a maximum of 6, a five-digit PIN
                                                    // passes and a three-digit one fails.
                                                    if (pinValue.length() >= minimumPinLength
                                                            && pinValue.length() <= maximumPinLength) {
                                                        if (AppLogger.isLoggable(Level.INFO)) {
                                                            AppLogger.log(StringCodec.decode(-7917355630605508521L, strings));
                                                        }
                                                        return 1;
                                                    }
                                                    // An empty PIN passes only when the options allow
                                                    // it.
                                                    if (pinValue.isEmpty() && isPinEmptyValid) {
                                                        if (AppLogger.isLoggable(Level.WARNING)) {
                                                            AppLogger.logWarning(StringCodec.decode(-7917355746569625513L, strings));
                                                        }
                                                        return 1;
                                                    }
                                                    callback.postUIRequest(new UIRequest(ActionType.QUESTION,
                                                            MessageKey.RETRY_PROMPT.resolve(language), 600000L, false,
                                                            UiMessages.getSingleLabel(language), pinCode));
                                                    // Tries count down after each retry message, and the
                                                    // loop stops once the counter is at 1. The PIN is
                                                    // therefore asked three times at most: 3 fails to 2,
                                                    // 2 fails to 1, and the third failure breaks.
                                                    if (remainingTries <= 1) {
                                                        if (AppLogger.isLoggable(Level.SEVERE)) {
                                                            AppLogger.logError(StringCodec.decode(-7917355905483415465L, strings));
                                                        }
                                                        break;
                                                    }
                                                    remainingTries--;
                                                }
                                            } catch (Exception exception) {
                                                // Any exception while reading the options or
                                                // prompting ends the PIN step the same way as a
                                                // failed entry.
                                                if (AppLogger.isLoggable(Level.SEVERE)) {
                                                    AppLogger.logError(StringCodec.decode(-7917356163181453225L, strings)
                                                            + exception);
                                                }
                                            }
                                            // Every way out of the PIN loop other than the two
                                            // accepted cases ends the transaction with
                                            // onlineStatus 1 and 0.
                                            transaction.onlineStatus = 1;
                                            return 0;
                                        }
                                        if (AppLogger.isLoggable(Level.INFO)) {
                                            AppLogger.log(StringCodec.decode(-7917355085144661929L, strings));
                                        }
                                        return 1;
                                    }
                                    if (AppLogger.isLoggable(Level.SEVERE)) {
                                        AppLogger.logError(StringCodec.decode(-7917354230446170025L, strings));
                                    }
                                    transaction.onlineStatus = 1;
                                } else {
                                    if (AppLogger.isLoggable(Level.ALL)) {
                                        AppLogger.logError(StringCodec.decode(-7917352984905654185L, strings));
                                    }
                                    MessageKey refusedKey = MessageKey.FORBIDDEN;
                                    UiMessages.postQuestion(callback, refusedKey.resolve(language), refusedKey,
                                            transaction, MessageCode.REFUSED_CARD);
                                }
                            } else {
                                if (AppLogger.isLoggable(Level.ALL)) {
                                    AppLogger.logError(StringCodec.decode(-7917352679962976169L, strings));
                                }
                                UiMessages.postQuestion(callback, MessageKey.FORBIDDEN_MESSAGE.resolve(language),
                                        MessageKey.FORBIDDEN, transaction, MessageCode.FORBIDDEN_CARD);
                            }
                            return 0;
                        }
                        if (AppLogger.isLoggable(Level.SEVERE)) {
                            AppLogger.logError(StringCodec.decode(-7917352228991410089L, strings));
                        }
                        transaction.addExtendedResult(28);
                    }
                    return 0;
                }
                if (AppLogger.isLoggable(Level.SEVERE)) {
                    AppLogger.logError(StringCodec.decode(-7917349948363775913L, strings));
                }
                MessageKey errorKey = MessageKey.ERROR;
                UiMessages.postMessage(this.callback, errorKey, errorKey, transaction, 2000, MessageCode.UNKNOWN);
                return -1;
            }
            // Mode 1 uses its own screening in handleDeclineResult.
            case 1:
                return handleDeclineResult();
            // Default mode runs the same ordered chain as mode 0, with already voided folded into
            // the else-if chain. Expired, not yet valid and wrong entry mode fall through to 0. A
            // SUCCESS result returns 1 after the duplicate check, with no chip, deferred debit or
            // PIN step.
            default: {
                String[] strings = ChainedAppender.strings;
                PaymentResponse transaction = this.transaction;
                TlvContainer flags = transaction.getFlags();
                if (flags != null) {
                    boolean transactionNotAllowed = flags.hasFlag(notAllowed);
                    Language language = transaction.language;
                    if (transactionNotAllowed) {
                        if (AppLogger.isLoggable(Level.WARNING)) {
                            AppLogger.logWarning(StringCodec.decode(-7917361961387302825L, strings));
                        }
                        callback.postUIRequest(new UIRequest(ActionType.QUESTION,
                                MessageKey.TRANSACTION_DECLINED.resolve(language), 30000L, false,
                                UiMessages.getSingleLabel(language), MessageCode.TRANSACTION_TYPE_DECLINED));
                    } else if (flags.hasFlag(amountTooHigh)) {
                        if (AppLogger.isLoggable(Level.WARNING)) {
                            AppLogger.logWarning(StringCodec.decode(-7917362236265209769L, strings));
                        }
                    } else if (flags.hasFlag(amountTooLow)) {
                        if (AppLogger.isLoggable(Level.WARNING)) {
                            AppLogger.logWarning(StringCodec.decode(-7917362476783378345L, strings));
                        }
                    } else if (flags.hasFlag(unknownCurrency)) {
                        if (AppLogger.isLoggable(Level.ALL)) {
                            AppLogger.log(StringCodec.decode(-7917362713006579625L, strings));
                        }
                        callback.postUIRequest(new UIRequest(ActionType.QUESTION, MessageKey.CURRENCY.resolve(language),
                                30000L, false, UiMessages.getSingleLabel(language), MessageCode.CURRENCY_DECLINED));
                    } else if (flags.hasFlag(panLengthInvalid)) {
                        if (AppLogger.isLoggable(Level.ALL)) {
                            AppLogger.logError(StringCodec.decode(-7917362979294551977L, strings));
                        }
                        callback.postUIRequest(new UIRequest(ActionType.QUESTION,
                                MessageKey.INVALID_CARD.resolve(language), 30000L, false,
                                UiMessages.getSingleLabel(language), MessageCode.INVALID_CARD));
                    } else if (flags.hasFlag(luhnInvalid)) {
                        if (AppLogger.isLoggable(Level.ALL)) {
                            AppLogger.logError(StringCodec.decode(-7917363236992589737L, strings));
                        }
                        callback.postUIRequest(new UIRequest(ActionType.QUESTION,
                                MessageKey.INVALID_CARD.resolve(language), 30000L, false,
                                UiMessages.getSingleLabel(language), MessageCode.INVALID_CARD));
                    } else if (flags.hasFlag(unknownServiceCode)) {
                        if (AppLogger.isLoggable(Level.ALL)) {
                            AppLogger.logError(StringCodec.decode(-7917363481805725609L, strings));
                        }
                        callback.postUIRequest(new UIRequest(ActionType.QUESTION,
                                MessageKey.INVALID_CARD.resolve(language), 30000L, false,
                                UiMessages.getSingleLabel(language), MessageCode.INVALID_CARD));
                    } else if (flags.hasFlag(notFound)) {
                        if (AppLogger.isLoggable(Level.SEVERE)) {
                            AppLogger.logError(StringCodec.decode(-7917363739503763369L, strings));
                        }
                        transaction.addExtendedResult(27);
                    } else if (flags.hasFlag(alreadyVoided)) {
                        if (AppLogger.isLoggable(Level.SEVERE)) {
                            AppLogger.logError(StringCodec.decode(-7917364005791735721L, strings));
                        }
                        transaction.addExtendedResult(28);
                    } else {
                        if (flags.hasFlag(testCard)) {
                            if (AppLogger.isLoggable(Level.WARNING)) {
                                AppLogger.logWarning(StringCodec.decode(-7917364242014937001L, strings));
                            }
                            callback.postUIRequest(new UIRequest(ActionType.QUESTION,
                                    MessageKey.TEST_CARD.resolve(language), 30000L, false,
                                    UiMessages.getSingleLabel(language), MessageCode.TEST_CARD));
                        }
                        if (!flags.hasFlag(binForbidden) && !flags.hasFlag(cardForbidden)) {
                            if (!flags.hasFlag(binRefused) && !flags.hasFlag(cardRefused)) {
                                if (flags.hasFlag(cardExpired)) {
                                    if (AppLogger.isLoggable(Level.SEVERE)) {
                                        AppLogger.logError(StringCodec.decode(-7917365049468788649L, strings));
                                    }
                                    MessageKey expiredKey = MessageKey.EXPIRED;
                                    UiMessages.postQuestion(callback, expiredKey.resolve(language), expiredKey,
                                            transaction, MessageCode.EXPIRED_CARD);
                                } else if (flags.hasFlag(notYetValid)) {
                                    if (AppLogger.isLoggable(Level.ALL)) {
                                        AppLogger.logError(StringCodec.decode(-7917365272807088041L, strings));
                                    }
                                    UiMessages.postQuestion(callback, MessageKey.INVALID_CARD.resolve(language),
                                            MessageKey.NO_ACTION, transaction, MessageCode.UNKNOWN);
                                } else if (flags.hasFlag(wrongEntryMode)) {
                                    if (AppLogger.isLoggable(Level.ALL)) {
                                        AppLogger.logError(StringCodec.decode(-7917365521915191209L, strings));
                                    }
                                } else {
                                    String resultCode = transaction.result;
                                    if (resultCode != null
                                            && resultCode.contentEquals(ResultEnumeration.SUCCESS.xmlValue())) {
                                        if (flags.hasFlag(PaymentFlag.DUPLICATE_TRS)) {
                                            Level level = Level.ALL;
                                            if (AppLogger.isLoggable(level)) {
                                                AppLogger.logError(StringCodec.decode(-7917365998656561065L, strings));
                                            }
                                            String duplicateResponse = callback.postUIRequest(new UIRequest(
                                                    ActionType.QUESTION, MessageKey.DUPLICATE_QUESTION.resolve(language),
                                                    30000L, false, UiMessages.getLabelPair(language),
                                                    MessageCode.DUPLICATE_TRANSACTION));
                                            if (duplicateResponse == null || duplicateResponse.isEmpty()) {
                                                return -1;
                                            }
                                            if (AppLogger.isLoggable(level)) {
                                                AppLogger.log(StringCodec.decode(-7917366226289827753L, strings)
                                                        .concat(duplicateResponse));
                                            }
                                            if (!duplicateResponse.equalsIgnoreCase(MessageKey.YES.resolve(language))) {
                                                return -1;
                                            }
                                            flags.clear();
                                        }
                                        // After the duplicate check is passed or skipped, the
                                        // result is 1.
                                        return 1;
                                    }
                                    // A non-success result sets onlineStatus 1 and reaches the
                                    // final return of 0.
                                    if (AppLogger.isLoggable(Level.SEVERE)) {
                                        AppLogger.logError(StringCodec.decode(-7917365762433359785L, strings));
                                    }
                                    transaction.onlineStatus = 1;
                                }
                            } else {
                                if (AppLogger.isLoggable(Level.ALL)) {
                                    AppLogger.logError(StringCodec.decode(-7917364761705979817L, strings));
                                }
                                MessageKey refusedKey = MessageKey.FORBIDDEN;
                                UiMessages.postQuestion(callback, refusedKey.resolve(language), refusedKey,
                                        transaction, MessageCode.REFUSED_CARD);
                            }
                        } else {
                            if (AppLogger.isLoggable(Level.ALL)) {
                                AppLogger.logError(StringCodec.decode(-7917364456763301801L, strings));
                            }
                            UiMessages.postQuestion(callback, MessageKey.FORBIDDEN_MESSAGE.resolve(language),
                                    MessageKey.FORBIDDEN, transaction, MessageCode.FORBIDDEN_CARD);
                        }
                    }
                    return 0;
                }
                if (AppLogger.isLoggable(Level.SEVERE)) {
                    AppLogger.logError(StringCodec.decode(-7917361725164101545L, strings));
                }
                MessageKey errorKey = MessageKey.ERROR;
                UiMessages.postMessage(this.callback, errorKey, errorKey, transaction, 2000, MessageCode.UNKNOWN);
                return -1;
            }
        }
    }

    /**
     * Runs the whole payment for the current mode and leaves the outcome in the transaction's
     * result and onlineStatus. It returns nothing and catches its own exceptions. Mode 1 uses the
     * merchant session, a status-request poll and a capture request. Every other mode first makes
     * sure scan or key data exists, offers the force menu, polls with follow-up requests and ends
     * with a reservation request.
     */
    public void executeTransaction() {
        DeviceInfo deviceContext = this.deviceContext;
        NepsaSession session = this.session;
        switch (this.mode) {
            case 1: {
                PaymentResponse transaction = this.transaction;
                String[] strings = ChainedAppender.strings;
                AppLogger.log(StringCodec.decode(-7917330526521663401L, strings));
                MessageKey defaultKey = MessageKey.DEFAULT;
                UiMessages.postMessage(this.callback, defaultKey, defaultKey, transaction, 0, MessageCode.UNKNOWN);
                int result;
                try {
                    AppLogger.log(StringCodec.decode(-7917330681140486057L, strings));
                    // The transaction request is built from the merchant session and sent with
                    // tagging and prompt handling.
                    XPDEResponse response = sendRequest(XpdeRequestFactory.buildTransactionRequest(transaction.merchantSession, transaction));
                    // A null response records extended result 112 and counts as failure.
                    if (response != null) {
                        transaction.parseResponse(response);
                        transaction.parseSecondaryResponse(response);
                        if (AppLogger.isLoggable(Level.INFO)) {
                            AppLogger.log(StringCodec.decode(-7917331063392575401L, strings) + transaction.result);
                        }
                        // In mode 1, handleResultCode returns -1, 0 or 1. For any value other than
                        // 1, processing stops and onlineStatus becomes 1, while the value itself
                        // decides the next step.
                        result = handleResultCode();
                        if (result != 1) {
                            AppLogger.log(StringCodec.decode(-7917331321090613161L, strings));
                            transaction.processing = false;
                            transaction.onlineStatus = 1;
                        } else if (transaction.paymentKind == PaymentKind.KEYED) {
                            result = handleReversalOrCredit();
                        } else {
                            AppLogger.log(StringCodec.decode(-7917331535838977961L, strings));
                            result = 1;
                        }
                    } else {
                        AppLogger.logError(StringCodec.decode(-7917330861529112489L, strings));
                        transaction.getExtendedResults().add(Integer.valueOf(112));
                        result = -1;
                    }
                } catch (Exception e) {
                    ExceptionLogger.log(new StringBuilder(), StringCodec.decode(-7917331729112506281L, strings), e,
                            AppLogger.instance);
                    transaction.processing = false;
                    transaction.onlineStatus = 1;
                    result = -1;
                }
                // -1 ends with ERROR. 0 skips polling and goes straight to the capture request. A
                // positive value polls first.
                if (result < 0) {
                    transaction.result = ResultEnumeration.ERROR.xmlValue();
                    transaction.onlineStatus = 1;
                } else {
                    onlineDone: {
                        if (result > 0) {
                            try {
                                AppLogger.log(StringCodec.decode(-7917335899525750697L, strings));
                                long startTime = System.currentTimeMillis();
                                // A status of 0 is reset to -1 so the polling loop starts; a
                                // status already at 1 skips the loop.
                                if (transaction.onlineStatus == 0) {
                                    AppLogger.log(StringCodec.decode(-7917335968245227433L, strings));
                                    transaction.onlineStatus = -1;
                                }
                                boolean isFirstRun = true;
                                while (true) {
                                    waitEnded: {
                                        // Polling runs while the transaction is processing, the
                                        // device is not aborted, onlineStatus is -1 and fewer than
                                        // 120000 ms have passed since the start. Every round after
                                        // the first waits 1000 ms.
                                        if (transaction.processing && !deviceContext.aborted
                                                && transaction.onlineStatus == -1
                                                && !ByteUtil.isTimeout(120000, startTime)) {
                                            if (!isFirstRun) {
                                                ByteUtil.sleep(1000);
                                                if (deviceContext.aborted) {
                                                    break waitEnded;
                                                }
                                            }
                                            AppLogger.log(StringCodec.decode(-7917336122864050089L, strings));
                                            XPDEResponse response = sendRequest(
                                                    XpdeRequestFactory.buildStatusRequest(session.responseParser, transaction));
                                            // A null status response records 112 and leaves the
                                            // loop for the error path below, so no capture request
                                            // is sent.
                                            if (response == null) {
                                                AppLogger.logError(StringCodec.decode(-7917336221648297897L, strings));
                                                transaction.getExtendedResults().add(Integer.valueOf(112));
                                                transaction.onlineStatus = 1;
                                                break;
                                            }
                                            // Before parsing, result is set to ERROR and
                                            // onlineStatus to 1. Another round therefore runs only
                                            // if a call made after this point puts onlineStatus
                                            // back to -1.
                                            transaction.result = ResultEnumeration.ERROR.xmlValue();
                                            transaction.onlineStatus = 1;
                                            transaction.parseReversal(response);
                                            // A result other than 1 from
                                            // processAuthorizationStatus keeps onlineStatus at 1,
                                            // which ends the loop.
                                            if (processAuthorizationStatus() != 1) {
                                                AppLogger.log(StringCodec.decode(-7917336518001041321L, strings));
                                                transaction.onlineStatus = 1;
                                            } else {
                                                AppLogger.log(StringCodec.decode(-7917336436396662697L, strings));
                                            }
                                            isFirstRun = false;
                                            continue;
                                        }
                                    }
                                    // A normal end of polling, whether by result, abort or
                                    // timeout, goes on to the capture request.
                                    AppLogger.log(StringCodec.decode(-7917336621080256425L, strings));
                                    break onlineDone;
                                }
                            } catch (Exception e) {
                                // An exception during polling and the null-response break above
                                // both end here, with ERROR and no capture.
                                ExceptionLogger.log(new StringBuilder(), StringCodec.decode(-7917336749929275305L, strings),
                                        e, AppLogger.instance);
                                transaction.onlineStatus = 1;
                            }
                            if (AppLogger.isLoggable(Level.SEVERE)) {
                                AppLogger.logError(StringCodec.decode(-7917330333248135081L, strings));
                            }
                            transaction.result = ResultEnumeration.ERROR.xmlValue();
                            transaction.onlineStatus = 1;
                            return;
                        }
                    }
                    try {
                        AppLogger.log(StringCodec.decode(-7917339326909652905L, strings));
                        UICallback callback = this.callback;
                        MessageKey finishKey = MessageKey.DEFAULT;
                        UiMessages.postMessage(callback, finishKey, finishKey, transaction, 0, MessageCode.UNKNOWN);
                        // A null capture request, a null response or an exception all lead to
                        // ERROR with onlineStatus 1. A response returns with the result that
                        // parseErrorResponse set.
                        XPDERequest request = XpdeRequestFactory.buildCaptureRequest(session.responseParser, transaction);
                        if (request == null) {
                            AppLogger.logError(StringCodec.decode(-7917339382744227753L, strings));
                            transaction.onlineStatus = 1;
                        } else {
                            XPDEResponse response = sendRequest(request);
                            if (response != null) {
                                transaction.parseErrorResponse(response);
                                if (AppLogger.isLoggable(Level.INFO)) {
                                    AppLogger.log(StringCodec.decode(-7917339739226513321L, strings)
                                            + transaction.result);
                                }
                                return;
                            }
                            AppLogger.logError(StringCodec.decode(-7917339558837886889L, strings));
                            transaction.onlineStatus = 1;
                        }
                    } catch (Exception e) {
                        ExceptionLogger.log(new StringBuilder(), StringCodec.decode(-7917339889550368681L, strings), e,
                                AppLogger.instance);
                        transaction.onlineStatus = 1;
                    }
                    transaction.result = ResultEnumeration.ERROR.xmlValue();
                    transaction.onlineStatus = 1;
                }
                return;
            }
            // For modes other than 1, card data must come from scanData, a scan prompt or a keyed
            // prompt before anything is sent.
            default: {
                String[] strings = ChainedAppender.strings;
                AppLogger.log(StringCodec.decode(-7917360810336067497L, strings));
                PaymentResponse transaction = this.transaction;
                String scanData = transaction.scanData;
                UICallback callback = this.callback;
                dataReady: {
                    // With no scan data, the entry mode picks the prompt: scanned gets one
                    // attempt, keyed gets up to three, and any other mode ends with ERROR.
                    if (scanData == null || scanData.isEmpty()) {
                        EntryModeEnumeration entryMode = transaction.entryMode;
                        EntryModeEnumeration scanned = EntryModeEnumeration.ENTRY_MODE_SCANNED;
                        Language language = transaction.language;
                        if (entryMode == scanned) {
                            HashSet<String> enabledFormat = new HashSet<>();
                            enabledFormat.add(StringCodec.decode(-7917361171113320361L, strings));
                            String promptText = MessageKey.SCAN_PROMPT.resolve(language);
                            String[] options = new String[2];
                            MessageKey yesKey = MessageKey.YES;
                            options[0] = yesKey.resolve(language);
                            options[1] = MessageKey.NO.resolve(language);
                            // The scan prompt waits 90000 ms and carries the format set as its
                            // properties. A null answer, or a first part other than YES, ends with
                            // ERROR.
                            UIRequest uiRequest = new SylavexUIRequest(ActionType.KEYS_ENTRY, promptText, 90000L, false,
                                    options, 16, 32, MessageCode.SCAN_REQUIRED);
                            uiRequest.setProperties(enabledFormat);
                            String uiResponse = callback.postUIRequest(uiRequest);
                            if (uiResponse == null) {
                                transaction.result = ResultEnumeration.ERROR.xmlValue();
                                transaction.onlineStatus = 1;
                                return;
                            }
                            String yesResult = uiResponse.split(StringCodec.decode(-7917361192588156841L, strings))[0];
                            if (!yesResult.contentEquals(yesKey.resolve(language))) {
                                transaction.result = ResultEnumeration.ERROR.xmlValue();
                                transaction.onlineStatus = 1;
                                return;
                            }
                            // Data after the separator becomes scanData. A YES without data falls
                            // to the keyed check, which does not apply to a scanned entry mode, so
                            // the transaction ends with ERROR.
                            if (uiResponse.split(StringCodec.decode(-7917361201178091433L, strings)).length > 1) {
                                transaction.scanData = uiResponse.split(
                                        StringCodec.decode(-7917361209768026025L, strings))[1];
                                break dataReady;
                            }
                        }
                        if (transaction.entryMode == EntryModeEnumeration.ENTRY_MODE_KEYED) {
                            HashSet<String> enabledFormat = new HashSet<>();
                            enabledFormat.add(StringCodec.decode(-7917361218357960617L, strings));
                            String promptText = MessageKey.SCAN_PROMPT.resolve(language);
                            String[] options = {MessageKey.YES.resolve(language), MessageKey.NO.resolve(language)};
                            UIRequest uiRequest = new SylavexUIRequest(ActionType.KEYS_ENTRY, promptText, 90000L, false,
                                    options, 16, 32, MessageCode.SCAN_REQUIRED);
                            uiRequest.setProperties(enabledFormat);
                            // Up to three rounds. A null answer or a non-YES choice stops at once;
                            // missing data shows a retry question for up to 60000 ms and asks
                            // again. After the third failed round the loop ends and the
                            // transaction gets ERROR.
                            for (int counter = 3; counter > 0; counter--) {
                                String uiResponse = callback.postUIRequest(uiRequest);
                                if (uiResponse == null) {
                                    break;
                                }
                                String yesResult = uiResponse.split(
                                        StringCodec.decode(-7917361257012666281L, strings))[0];
                                if (!yesResult.equals(MessageKey.YES.resolve(language))) {
                                    break;
                                }
                                if (uiResponse.split(StringCodec.decode(-7917361265602600873L, strings)).length > 1) {
                                    transaction.scanData = uiResponse.split(
                                            StringCodec.decode(-7917361274192535465L, strings))[1];
                                    break dataReady;
                                }
                                UIRequest retryRequest = new UIRequest(ActionType.QUESTION,
                                        MessageKey.RETRY_QUESTION.resolve(language), 60000L, false,
                                        UiMessages.getSingleLabel(language), MessageCode.UNKNOWN);
                                callback.postUIRequest(retryRequest);
                                if (counter <= 1) {
                                    break;
                                }
                            }
                            transaction.result = ResultEnumeration.ERROR.xmlValue();
                            transaction.onlineStatus = 1;
                            return;
                        }
                        transaction.result = ResultEnumeration.ERROR.xmlValue();
                        transaction.onlineStatus = 1;
                        return;
                    }
                    // With scan data already present, the entry mode is normalized: anything other
                    // than scanned or keyed becomes scanned.
                    AppLogger.log(StringCodec.decode(-7917360956364955561L, strings));
                    EntryModeEnumeration entryMode = transaction.entryMode;
                    EntryModeEnumeration scanned = EntryModeEnumeration.ENTRY_MODE_SCANNED;
                    if (entryMode != scanned && entryMode != EntryModeEnumeration.ENTRY_MODE_KEYED) {
                        transaction.entryMode = scanned;
                    }
                }
                MessageKey defaultKey = MessageKey.DEFAULT;
                UiMessages.postMessage(this.callback, defaultKey, defaultKey, transaction, 0, MessageCode.UNKNOWN);
                int result;
                try {
                    // Any exception from sending, parsing or screening sets the result to -1.
                    XPDEResponse response = sendRequest(
                            XpdeRequestFactory.buildTransactionRequest(session.responseParser, transaction));
                    transaction.parseResponse(response);
                    transaction.parseSecondaryResponse(response);
                    if (AppLogger.isLoggable(Level.INFO)) {
                        AppLogger.log(StringCodec.decode(-7917361282782470057L, strings) + transaction.result);
                    }
                    // A value other than 1 stops processing and sets onlineStatus 1. Only CARD and
                    // KEYED payments whose status is not yet 1 get the confirmation question;
                    // other kinds, or a finished status, go on with 1.
                    result = handleResultCode();
                    if (result != 1) {
                        transaction.processing = false;
                        transaction.onlineStatus = 1;
                    } else {
                        PaymentKind paymentKind = transaction.paymentKind;
                        if (paymentKind != PaymentKind.CARD && paymentKind != PaymentKind.KEYED
                                || transaction.onlineStatus == 1) {
                            result = 1;
                        } else {
                            result = handleReversalOrCredit();
                        }
                    }
                } catch (Exception e) {
                    if (AppLogger.isLoggable(Level.SEVERE)) {
                        AppLogger.logError(StringCodec.decode(-7917361433106325417L, strings) + e);
                    }
                    result = -1;
                }
                // -1 ends with ERROR. 0 skips the menu and polling and goes to the final request.
                // A positive value first checks whether the transaction is still processing.
                if (result < 0) {
                    transaction.result = ResultEnumeration.ERROR.xmlValue();
                    transaction.onlineStatus = 1;
                } else {
                    onlineDone: {
                        if (result > 0) {
                            onlineFailed: {
                                try {
                                    AppLogger.log(StringCodec.decode(-7917366380908650409L, strings));
                                    if (transaction.processing) {
                                        // Forcing from the menu skips the authorization wait:
                                        // FORCED_BEFORE_CALL is set and onlineStatus becomes 0
                                        // before the final request.
                                        if (handleMenuChoice() == 1) {
                                            transaction.getFlags().addFlag(PaymentFlag.FORCED_BEFORE_CALL);
                                            transaction.onlineStatus = 0;
                                            break onlineDone;
                                        }
                                        // Otherwise an in-progress message is shown and the same
                                        // 120000 ms polling as in mode 1 runs, with follow-up
                                        // requests instead of status requests.
                                        UiMessages.postMessage(callback, MessageKey.AUTH_IN_PROGRESS, MessageKey.DEFAULT,
                                                transaction, 0, MessageCode.AUTOR_IN_PROGRESS);
                                        long startTime = System.currentTimeMillis();
                                        if (transaction.onlineStatus == 0) {
                                            AppLogger.log(StringCodec.decode(-7917366449628127145L, strings));
                                            transaction.onlineStatus = -1;
                                        }
                                        boolean isFirstRun = true;
                                        while (transaction.processing && (!deviceContext.aborted
                                                && transaction.onlineStatus == -1
                                                && !ByteUtil.isTimeout(120000, startTime))) {
                                            if (!isFirstRun) {
                                                ByteUtil.sleep(1000);
                                                if (deviceContext.aborted) {
                                                    break;
                                                }
                                            }
                                            AppLogger.log(StringCodec.decode(-7917366604246949801L, strings));
                                            XPDEResponse response = sendRequest(
                                                    XpdeRequestFactory.buildFollowUpRequest(session.responseParser, transaction));
                                            // A null follow-up response records 112 and leaves
                                            // through onlineFailed, which ends with ERROR and no
                                            // final request.
                                            if (response == null) {
                                                AppLogger.logError(StringCodec.decode(-7917366703031197609L, strings));
                                                transaction.getExtendedResults().add(Integer.valueOf(112));
                                                transaction.onlineStatus = 1;
                                                break onlineFailed;
                                            }
                                            transaction.result = ResultEnumeration.ERROR.xmlValue();
                                            transaction.onlineStatus = 1;
                                            transaction.parseReversal(response);
                                            if (processAuthorizationStatus() != 1) {
                                                AppLogger.log(StringCodec.decode(-7917366999383941033L, strings));
                                                transaction.onlineStatus = 1;
                                            } else {
                                                AppLogger.log(StringCodec.decode(-7917366917779562409L, strings));
                                            }
                                            isFirstRun = false;
                                        }
                                        // An abort, whether seen during the wait or by the loop
                                        // condition, records extended result 30 and USER_ABORT,
                                        // and the final request is still sent.
                                        if (deviceContext.aborted) {
                                            transaction.addExtendedResult(30);
                                            transaction.getFlags().addFlag(PaymentFlag.USER_ABORT);
                                        }
                                        AppLogger.log(StringCodec.decode(-7917367102463156137L, strings));
                                        break onlineDone;
                                    }
                                    // When the transaction is no longer processing, a pending
                                    // status with a SUCCESS result is settled as 0.
                                    if (transaction.onlineStatus == -1) {
                                        String resultCode = transaction.result;
                                        if (resultCode != null
                                                && resultCode.contentEquals(ResultEnumeration.SUCCESS.xmlValue())) {
                                            transaction.onlineStatus = 0;
                                        }
                                    }
                                    break onlineDone;
                                } catch (Exception e) {
                                    ExceptionLogger.log(new StringBuilder(),
                                            StringCodec.decode(-7917367231312175017L, strings), e, AppLogger.instance);
                                    transaction.onlineStatus = 1;
                                }
                            }
                            if (AppLogger.isLoggable(Level.SEVERE)) {
                                AppLogger.logError(StringCodec.decode(-7917360617062539177L, strings));
                            }
                            transaction.result = ResultEnumeration.ERROR.xmlValue();
                            transaction.onlineStatus = 1;
                            return;
                        }
                    }
                    try {
                        // A status still pending at this point is settled from the result string:
                        // SUCCESS gives 0, anything else 1.
                        if (transaction.onlineStatus == -1) {
                            if (AppLogger.isLoggable(Level.SEVERE)) {
                                AppLogger.logError(StringCodec.decode(-7917371500509667241L, strings));
                            }
                            String resultCode = transaction.result;
                            if (resultCode != null && resultCode.contentEquals(ResultEnumeration.SUCCESS.xmlValue())) {
                                transaction.onlineStatus = 0;
                            } else {
                                transaction.onlineStatus = 1;
                            }
                        }
                        // The final reservation request carries referenceData, and
                        // parseErrorResponse sets the final result. Any exception sets ERROR with
                        // onlineStatus 1.
                        transaction.parseErrorResponse(sendRequest(XpdeRequestFactory.buildReservationRequest(
                                session.responseParser, transaction, transaction.referenceData)));
                        if (AppLogger.isLoggable(Level.INFO)) {
                            AppLogger.log(StringCodec.decode(-7917371599293915049L, strings) + transaction.result);
                        }
                    } catch (Exception e) {
                        if (AppLogger.isLoggable(Level.SEVERE)) {
                            AppLogger.logError(StringCodec.decode(-7917371749617770409L, strings) + e);
                        }
                        transaction.onlineStatus = 1;
                        transaction.result = ResultEnumeration.ERROR.xmlValue();
                        transaction.onlineStatus = 1;
                    }
                }
                return;
            }
        }
    }

    /**
     * Main constructor: runs the shared setup, then fixes the mode and the entry mode. Mode 1 only
     * logs. Mode 2 turns any entry mode other than scanned or keyed into scanned. Mode 0 and all
     * other values force keyed entry, so executeTransaction asks for keyed data when scanData is
     * empty. Modes other than 1 also show the default screen.
     */
    public TransactionFlow(UICallback callback, PaymentResponse transaction, DeviceInfo deviceContext,
                           NepsaSession session, SoapChannel channel, int mode) {
        this(callback, transaction, deviceContext, session, channel, '\0');
        // mode is assigned only after the shared setup, which does not read it.
        this.mode = mode;
        switch (mode) {
            case 1: {
                AppLogger.log(StringCodec.decode(-7917330243053821865L, ChainedAppender.strings));
                return;
            }
            case 2: {
                EntryModeEnumeration entryMode = transaction.entryMode;
                EntryModeEnumeration scanned = EntryModeEnumeration.ENTRY_MODE_SCANNED;
                if (entryMode != scanned && entryMode != EntryModeEnumeration.ENTRY_MODE_KEYED) {
                    transaction.entryMode = scanned;
                }
                MessageKey defaultKey = MessageKey.DEFAULT;
                UiMessages.postMessage(callback, defaultKey, defaultKey, transaction, 0, MessageCode.UNKNOWN);
                return;
            }
            default: {
                transaction.entryMode = EntryModeEnumeration.ENTRY_MODE_KEYED;
                MessageKey defaultKey = MessageKey.DEFAULT;
                UiMessages.postMessage(callback, defaultKey, defaultKey, transaction, 0, MessageCode.UNKNOWN);
                return;
            }
        }
    }
}
