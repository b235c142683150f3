/*
 * Drives a payment terminal through a field-based messaging library held in the static nepLib. The
 * public request methods only queue work in pendingItems; this client's own thread (run) takes one
 * request at a time, builds it as a message of named fields, sends it and records a placeholder in
 * runningRequest. Between requests the same thread polls receiveMessage, and dealMessage routes
 * terminal responses to parsers that build response objects, or routes terminal-initiated prompts
 * to the application UI and sends the answer back. sendToCallback hands results to the application
 * and clears runningRequest for each final response. Shared state includes messageCounter, written
 * as MESSAGE_ID, the login token kept in a field and in preferences, and libInitialized, which
 * must be true (after a login or from the pairing saved in a settings file) before anything is
 * received.
 */
package com.sylavex.allpos.controller;

import android.content.Context;

import com.sylavex.common.client.callback.ActionType;
import com.sylavex.common.client.callback.UICallback;
import com.sylavex.common.client.callback.UIRequest;
import com.sylavex.common.client.controller.NepClient;
import com.sylavex.common.client.model.Connectivity;
import com.sylavex.common.client.model.Currency;
import com.sylavex.common.client.model.FetchRequest;
import com.sylavex.common.client.model.FetchResponse;
import com.sylavex.common.client.model.LoginRequest;
import com.sylavex.common.client.model.LoginResponse;
import com.sylavex.common.client.model.MessageCode;
import com.sylavex.common.client.model.SylavexRequest;
import com.sylavex.common.client.model.SylavexResponse;
import com.sylavex.common.client.model.TerminalInformation;
import com.sylavex.common.client.model.TransactionRequest;
import com.sylavex.common.client.model.TransactionResponse;
import com.sylavex.common.nepsa.xml.simplexml.xpde.ResultEnumeration;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import unnamed.AbortRequest;
import unnamed.AppContext;
import unnamed.AppLogger;
import unnamed.BaseNepClient;
import unnamed.BitUtil;
import unnamed.BluetoothConnection;
import unnamed.ByteUtil;
import unnamed.CliCallback;
import unnamed.DeviceInfo;
import unnamed.ErrorLogger;
import unnamed.PreferenceStore;
import unnamed.RequestState;
import unnamed.ResponseStatus;
import unnamed.Settings;
import unnamed.StringDecoder;
import unnamed.StringTable;
import unnamed.TaggedHolder;
import unnamed.TaskDispatcher;
import unnamed.TerminalInfoRequest;
import unnamed.UiMessages;
import unnamed.UiRequestEnded;

/**
 * Client driving a payment terminal through the Sylavex library.
 * The terminal may be reached over Bluetooth, network or USB.
 */
public class AllPosClient extends BaseNepClient implements UICallback {

    /**
     * Library Instance
     */
    public static final AppContext nepLib = new AppContext(22);

    /**
     * Watchdog
     */
    public Thread watchdogThread;
    /**
     * Read by interrupt() to decide whether to join and interrupt watchdogThread; the shown code
     * starts that thread in initialize() without changing this flag.
     */
    public boolean watchdogRunning = false;

    // Sylavex specific
    public String token = null;
    /**
     * Incremented before each login, transaction, status, logout and UI request, then written as
     * MESSAGE_ID by setMessageId. Replies to terminal prompts and abort messages reuse the current
     * value without incrementing, so after a login (1) and a debit (2), a PosDisplay
     * acknowledgement also carries 2. dealMessage compares each incoming MESSAGE_ID against this
     * value.
     */
    public int messageCounter = 0;

    /**
     * Set for each queued LoginRequest; the login parser consumes it when the terminal reports an
     * update in progress. It clears the field before replaying the request, so a single login is
     * replayed at most once.
     */
    public LoginRequest pendingLoginRequest;
    /**
     * Cleared at the start of every processRequest and set only for login requests, so
     * postUIRequest suppresses prompts in silent mode only until the next request is taken from
     * the queue.
     */
    public LoginRequest currentLoginRequest;

    /**
     * Becomes true when run() starts and false when the loop throws or interrupt() stops it;
     * startIfNotRunning polls it to know the thread is alive.
     */
    public boolean running = false;
    /**
     * True only after initLib returned a positive status; cleared by logoff(). The run loop
     * receives messages only while it is true, and processRequest resets the connection when it is
     * true or tries the saved pairing when it is false.
     */
    public boolean libInitialized = false;
    /**
     * startUIRequest clears this flag and then busy-waits on it; sendToCallback sets it on a
     * UiRequestEnded, and processUIRequest sets it directly in no-ACK mode.
     */
    public boolean uiRequestEnded = false;

    /**
     * Updated by dealPosDisplay with the code of every displayed message; the login parser checks
     * it together with extended result 9 to detect an update in progress.
     */
    public MessageCode lastMessageCode = MessageCode.UNKNOWN;

    /**
     * Passed as the extended result of an error response when the library's send returned a
     * negative value.
     */
    public final ResponseStatus koStatus = new ResponseStatus(0);
    /**
     * Passed as the extended result of an error response when the library's send returned 0.
     */
    public final ResponseStatus ackStatus = new ResponseStatus(1);
    /**
     * Carried by the placeholder response stored in runningRequest after a successful send.
     */
    public final ResponseStatus readyStatus = new ResponseStatus(2);

    /**
     * Non-null from a successful send until sendToCallback delivers any non-UI response. It holds
     * a placeholder response with an error status, not real data. Prompts and display messages
     * from the terminal reach the UI only while it is set, and startUIRequest refuses to run while
     * it is set.
     */
    public Object runningRequest;
    /**
     * Switched on when an EftDisplay response carries any non-empty SUB_MESSAGE_TYPE, and nothing
     * here turns it off again. While on, UI requests are sent with NO_ACK and finish at once, and
     * type 20 responses are accepted even with no running request.
     */
    public boolean noAckMode = false;
    /**
     * Set on each successful login parse when TERMINAL_SN starts with "22" (false when the serial
     * is missing); while it is true, processAbortRequest sends nothing.
     */
    public boolean isD177Terminal;

    /**
     * Constructor using the device locale.
     *
     * @param uiCallback uiCallback must be implemented by the calling class
     * @param logger     logger used by the sdk
     * @param context    from the application, needed to access preferences
     * @param isRelease  release or debug mode
     * @throws Exception
     */
    public AllPosClient(UICallback uiCallback, Logger logger, Context context, boolean isRelease) throws Exception {
        // The language key comes from the default locale's language plus the country of the
        // context's current configuration; the retry flag defaults to true.
        super(new DeviceInfo(context), context, uiCallback, UiMessages.resolveLanguage(Locale.getDefault().getLanguage(), context.getResources().getConfiguration().locale.getCountry()));
        // initialize() needs a fully constructed base so it can register this instance in static
        // holders and pass it to the watchdog task.
        this.initialize(logger, context, isRelease, true);
    }

    /**
     * Constructor using the device locale.
     *
     * @param uiCallback uiCallback must be implemented by the calling class
     * @param logger     logger used by the sdk
     * @param context    from the application, needed to access preferences
     * @param isRelease  release or debug mode
     * @param retry      retry flag handed to the Bluetooth connection
     * @throws Exception
     */
    public AllPosClient(UICallback uiCallback, Logger logger, Context context, boolean isRelease, boolean retry) throws Exception {
        // Same locale handling as the first constructor, but the retry flag is passed through to
        // BluetoothConnection.retryOnFailure.
        super(new DeviceInfo(context), context, uiCallback, UiMessages.resolveLanguage(Locale.getDefault().getLanguage(), context.getResources().getConfiguration().locale.getCountry()));
        this.initialize(logger, context, isRelease, retry);
    }

    /**
     * Constructor (language parameter is used as default language key)
     *
     * @param uiCallback
     * @param logger
     * @param context
     * @param isRelease
     * @param language
     */
    public AllPosClient(UICallback uiCallback, Logger logger, Context context, boolean isRelease, String language) {
        // Only the given language is used; the country is null. Unlike the locale constructors,
        // this one declares no checked exception.
        super(new DeviceInfo(context), context, uiCallback, UiMessages.resolveLanguage(language, null));
        this.initialize(logger, context, isRelease, true);
        // Assigns the same resolved key again to the inherited language field, after initialize()
        // has run.
        this.language = UiMessages.resolveLanguage(language, null);
    }

    /**
     * Constructor (language and country parameters are used as default language key)
     *
     * @param uiCallback
     * @param logger
     * @param context
     * @param isRelease
     * @param language
     * @param country
     */
    public AllPosClient(UICallback uiCallback, Logger logger, Context context, boolean isRelease, String language, String country) {
        // Both the language and the country given by the caller form the key; the retry flag is
        // fixed to true.
        super(new DeviceInfo(context), context, uiCallback, UiMessages.resolveLanguage(language, country));
        this.initialize(logger, context, isRelease, true);
        // Assigns the same resolved key again to the inherited language field, after initialize()
        // has run.
        this.language = UiMessages.resolveLanguage(language, country);
    }

    /**
     * No-op: maxAmount and configList are ignored by this client.
     */
    @Override
    public void setContainer(int maxAmount, int[] configList) {
        // Not used on AllPos
    }

    /****************************************************************/
    /*----------------------- Sylavex Workflow ---------------------*/
    /**
     * Initializes the library context, the logger and starts the watchdog thread.
     * Called from the constructors.
     */
    public final void initialize(Logger logger, Context context, boolean isRelease, boolean retry) {
        // These are static fields, so they are shared across the process: creating a second client
        // replaces the requester, the context and the release flag seen by the first one. The
        // inherited ready flag simply copies isRelease.
        AppContext.uiRequester = this;
        AppContext.context = context;
        AppContext.isRelease = isRelease;
        ready = isRelease;

        // Static as well; processTransactionRequest logs this value under the label EasyPairing.
        BluetoothConnection.retryOnFailure = retry;

        /* Init Logger */
        AppLogger.logger = logger;
        // The caller's logger is assigned before setup() so that setup works on it.
        AppLogger.setup();

        // getVersion() here only delegates to the base class.
        AppLogger.instance.info("Sylavex Android all POS library: " + getVersion());

        // A new watchdog thread is created and started for every initialize() call; interrupt() is
        // the only place that stops it, and only when watchdogRunning is true.
        watchdogThread = new Thread(new TaskDispatcher(this, 18));
        watchdogThread.start();

        // Publishes this client through another static holder, with the same last-one-wins rule as
        // the AppContext fields.
        TaggedHolder.posClient = this;
    }

    /**
     * Reads the MESSAGE_TYPE field of a received message.
     *
     * @param msgHandle
     * @return the type code (1 when unknown), its name is logged below
     */
    public static int getTransactionType(long msgHandle) {
        // Maps the MESSAGE_TYPE text of a message to an int code and logs the code's name. It
        // returns 1 for a zero handle, a missing field or any unrecognised text. Matching is exact
        // and case-sensitive, so "debit" gives 1 while "Debit" gives 6. Both "Abort" and
        // "PosAbort" map to 9.
        if (AppLogger.isLoggable(Level.FINE)) {
            AppLogger.debug("getTransactionType() start");
        }

        int type = 1;

        // A handle of 0 stands for no message at all, so no field lookup is attempted.
        if (msgHandle == 0L) {
            AppLogger.warn("getTransactionType() nepMessageReception = NULL");
            return 1;
        }

        String value = nepLib.getField("MESSAGE_TYPE", msgHandle);

        if (value == null) {
            AppLogger.warn("getTransactionType() no type received");
            return 1;
        }

        // Example: "Debit_Differed" gives 25, which is logged below as DEBIT_DIFFERED.
        if (value.contentEquals("Login")) {
            type = 2;
        } else if (value.contentEquals("Logout")) {
            type = 16;
        } else if (value.contentEquals("Status")) {
            type = 17;
        } else if (value.contentEquals("Reprint")) {
            type = 3;
        } else if (value.contentEquals("Reconciliation")) {
            type = 4;
        } else if (value.contentEquals("RemoteParameterization")) {
            type = 5;
        } else if (value.contentEquals("Debit")) {
            type = 6;
        } else if (value.contentEquals("Debit_Differed")) {
            type = 25;
        } else if (value.contentEquals("Refund")) {
            type = 7;
        } else if (value.contentEquals("Reversal")) {
            type = 8;
        } else if (value.contentEquals("Abort")) {
            type = 9;
        } else if (value.contentEquals("PosDisplay")) {
            type = 10;
        } else if (value.contentEquals("PosQuestion")) {
            type = 11;
        } else if (value.contentEquals("PosEntry")) {
            type = 12;
        } else if (value.contentEquals("PosMenu")) {
            type = 13;
        } else if (value.contentEquals("PosPrint")) {
            type = 14;
        } else if (value.contentEquals("Report")) {
            type = 15;
        } else if (value.contentEquals("PosAbort")) {
            type = 9;
        } else if (value.contentEquals("LastTransaction")) {
            type = 18;
        } else if (value.contentEquals("InitialReservation")) {
            type = 19;
        } else if (value.contentEquals("OneTimeReservation")) {
            type = 21;
        } else if (value.contentEquals("Advice_Debit")) {
            type = 24;
        } else if (value.contentEquals("EftDisplay")) {
            type = 20;
        } else if (value.contentEquals("ClosingPayment")) {
            type = 22;
        } else {
            // The type stays at its initial 1, so an unknown name is treated like a missing one.
            AppLogger.error("getTransactionType() type unknown \n");
        }

        // This switch only picks the log text. Every value the mapping above can produce has a
        // case, so the "null" default is not reached from here; 23 has a name but no string maps
        // to it.
        String typeName;
        switch (type) {
            case 1:
                typeName = "UNKNOWN";
                break;
            case 2:
                typeName = "LOGIN";
                break;
            case 3:
                typeName = "REPRINT";
                break;
            case 4:
                typeName = "RECONCILIATION";
                break;
            case 5:
                typeName = "REMOTEPARAMETERIZATION";
                break;
            case 6:
                typeName = "DEBIT";
                break;
            case 7:
                typeName = "REFUND";
                break;
            case 8:
                typeName = "REVERSAL";
                break;
            case 9:
                typeName = "ABANDON";
                break;
            case 10:
                typeName = "INTERACTION_POSDISPLAY";
                break;
            case 11:
                typeName = "INTERACTION_POSQUESTION";
                break;
            case 12:
                typeName = "INTERACTION_POSENTRY";
                break;
            case 13:
                typeName = "INTERACTION_POSMENU";
                break;
            case 14:
                typeName = "INTERACTION_POSPRINT";
                break;
            case 15:
                typeName = "REPORT";
                break;
            case 16:
                typeName = "LOGOUT";
                break;
            case 17:
                typeName = "STATUS";
                break;
            case 18:
                typeName = "LAST_TRANSACTION";
                break;
            case 19:
                typeName = "INITIAL_RESERVATION";
                break;
            case 20:
                typeName = "INTERACTION_EFTDISPLAY";
                break;
            case 21:
                typeName = "ONE_TIME_RESERVATION";
                break;
            case 22:
                typeName = "CLOSURE";
                break;
            case 23:
                typeName = "DEBIT_X_TIMES";
                break;
            case 24:
                typeName = "ADVICE_DEBIT";
                break;
            case 25:
                typeName = "DEBIT_DIFFERED";
                break;
            default:
                typeName = "null";
                break;
        }

        AppLogger.info("getTransactionType() type = " + typeName);

        if (AppLogger.isLoggable(Level.FINE)) {
            AppLogger.debug("getTransactionType() end");
        }

        return type;
    }

    /**
     * Fonction qui sert a envoyer un message en utilisant la DLL
     *
     * @param msgHandle le message qu'on veut envoyer
     */
    public static void sendMessage(long msgHandle) {
        // Used for the replies to terminal prompts. The status is only logged: negative means
        // failure, 0 an acknowledgement problem, positive success. Nothing is returned, so callers
        // cannot react to a failed reply.
        AppLogger.info("send() start");

        int status = nepLib.sendMessage(msgHandle);

        if (status < 0) {
            AppLogger.error("send() SendNepMessage() response ko : " + status);
        } else if (status == 0) {
            AppLogger.warn("[ DEBUG ] :: send() SendNepMessage() problem Ack : " + status);
        } else {
            AppLogger.info("send() SendNepMessage() response ok : " + status);
        }

        AppLogger.info("send() end");
    }

    /**
     * Hands a response or an UI request to the application callback.
     *
     * @param response
     * @return the UI answer for an UIRequest, null otherwise
     */
    public final String sendToCallback(Object response) {
        // Returns the application's answer for a UIRequest and null for everything else. A null
        // response skips the tagging and logging, then falls through to the non-UI path, which
        // still clears runningRequest.
        AppLogger.info("sendToCallback() There is something to send");

        if (response != null) {
            // The pending flag is consumed by the first SylavexResponse sent after it was set.
            // Code 116 is appended to the list returned by getExtendedResultList(), and a list
            // holding only 117 is emptied first: [117] becomes [116], while [117, 3] becomes [117,
            // 3, 116].
            if (response instanceof SylavexResponse && RequestState.extendedResultPending) {
                // The flag is lowered before the list is edited, so only one response gets tagged.
                RequestState.extendedResultPending = false;
                List<Integer> extendedResultList = ((SylavexResponse) response).getExtendedResultList();
                // A response without a list gets a fresh one. A non-null list is changed in place
                // and set back on the same response.
                if (extendedResultList == null) {
                    extendedResultList = new ArrayList<>();
                } else if (extendedResultList.contains(117) && extendedResultList.size() == 1) {
                    extendedResultList.remove(0);
                }
                // Worked case: a null list becomes [116]; [5] becomes [5, 116].
                extendedResultList.add(116);
                ((SylavexResponse) response).setExtendedResultList(extendedResultList);
            }
            // The full response, including the appended code, goes to the log through its
            // toString().
            AppLogger.info(response.toString());
        }

        // UI requests leave runningRequest untouched, because the terminal is still inside the
        // same operation and waits for this answer.
        if (response instanceof UIRequest) {
            AppLogger.info("sendToCallback() postUIRequest");
            // lastActivityTime stays 0 for as long as the application takes to answer. It is
            // stamped with the current time once the callback returns.
            RequestState.lastActivityTime = 0L;
            String answer = postUIRequest((UIRequest) response);
            RequestState.lastActivityTime = System.currentTimeMillis();
            if (answer != null) {
                AppLogger.info("sendToCallback() postUIRequest response: " + answer);
            }
            return answer;
        }

        AppLogger.info("sendToCallback() Not a UIRequest");
        // Every other object, known or not, ends the running request: the placeholder is dropped
        // and the activity time reset before the callback runs.
        runningRequest = null;
        RequestState.lastActivityTime = 0L;

        if (response instanceof TransactionResponse) {
            AppLogger.info("sendToCallback() transactionEnded");
            uiCallback.transactionEnded((TransactionResponse) response);
        } else if (response instanceof LoginResponse) {
            AppLogger.info("sendToCallback() loginEnded");
            uiCallback.loginEnded((LoginResponse) response);
        } else if (response instanceof TerminalInformation) {
            AppLogger.info("sendToCallback() getTerminalInformationEnded");
            uiCallback.getTerminalInformationEnded((TerminalInformation) response);
        } else if (response instanceof FetchResponse) {
            AppLogger.info("sendToCallback() fetchLocalTransactionListEnded");
            uiCallback.fetchLocalTransactionListEnded((FetchResponse) response);
        } else if (response instanceof UiRequestEnded) {
            AppLogger.info("sendToCallback() uiRequestEnded");
            // UiRequestEnded never reaches the application callback; it only releases the
            // busy-wait in startUIRequest.
            uiRequestEnded = true;
        } else {
            AppLogger.error("[AllPosClient] - sendToCallback() unknown response !!!");
        }
        return null;
    }

    /**
     * Manage all type of messages received from the terminal
     *
     * @param msgHandle
     */
    public final void dealMessage(long msgHandle) {
        // Runs on the client's thread for each received message. A MESSAGE_ID mismatch is only
        // logged: with messageCounter at 3, an incoming "2" is reported and the message is still
        // dispatched.
        final AppLogger logger = AppLogger.instance;
        logger.info("dealMessage() start");

        if (AppLogger.isLoggable(Level.FINE)) {
            logger.debug("analyse() start");
        }
        // Verify the messageID
        String fieldValue = nepLib.getField("MESSAGE_ID", msgHandle);
        // A missing MESSAGE_ID is logged and processing continues.
        if (fieldValue == null) {
            logger.error("analyse() MESSAGE_ID value is null");
        } else if (!fieldValue.contentEquals(Integer.toString(messageCounter))) {
            logger.error("message ID incorrect =>  actuel = " + fieldValue + " , expected " + messageCounter);
        } else if (AppLogger.isLoggable(Level.FINE)) {
            logger.debug("analyse() field MESSAGE_ID = " + fieldValue);
        }
        if (AppLogger.isLoggable(Level.FINE)) {
            logger.debug("analyse() end");
        }

        // MESSAGE_NAME selects the path: "PosResponse" is an answer to our request, "EftRequest"
        // is a prompt started by the terminal. Any other name, or a missing one, is logged at most
        // and otherwise ignored.
        fieldValue = nepLib.getField("MESSAGE_NAME", msgHandle);
        if (fieldValue == null) {
            logger.error("dealMessage() MessageName null");
        } else {
            // Manage the Caller's responses
            if (fieldValue.equals("PosResponse")) {
                // Answers to requests this client sent.
                dealPosResponse(msgHandle);
                // When client ask for an interaction
            } else if (fieldValue.equals("EftRequest")) {
                // Prompts the terminal raises while an operation runs; these need a reply.
                dealInteraction(msgHandle);
            }
        }

        logger.info("dealMessage() end");
    }

    /**
     * Dispatch a terminal response based on message type
     *
     * @param msgHandle
     */
    public final void dealPosResponse(long msgHandle) {
        // Decodes the type once and routes the message to the matching parser; the login parser is
        // written inline within the switch.
        final AppLogger logger = AppLogger.instance;
        logger.info("dealPosResponse() start");
        int type = getTransactionType(msgHandle);

        // Type 20 (INTERACTION_EFTDISPLAY) may come without request in no-ACK mode
        if (runningRequest == null && (type != 20 || !noAckMode)) {
            // The message is dropped: nothing goes to the callback and runningRequest stays null.
            logger.error("dealPosResponse() Response received without request");
        } else {

            // Type codes as returned by getTransactionType()
            responseSwitch:
            switch (type) {
                // The labelled break on responseSwitch lets the update branch below leave the
                // whole switch, which skips the LoginResponse built at the end of this case.
                case 2: // LOGIN
                    logger.info("getLoginMessage() start");

                    ArrayList<Integer> extendedResult = null;
                    // Defaults used when fields are missing or parsing throws. An exception stops
                    // the remaining reads, but the LoginResponse is still sent with whatever had
                    // been collected.
                    String globalStatus = "Error";
                    int offlineTrsCount = -1;
                    int accessLevel = -1;
                    String terminalSerialNumber = null;
                    String merchantlabel = null;

                    ArrayList<Currency> currencyList = null;
                    ArrayList<String> serviceLabelList = null;
                    HashMap<String, String> cli = null;

                    try {
                        String fieldValue = nepLib.getField("MESSAGE_NAME", msgHandle);
                        // Name and type mismatches are only logged; the message is still parsed as
                        // a login response.
                        if (fieldValue == null || (!fieldValue.contentEquals("PosResponse"))) {
                            logger.error("getLoginMessage() bad MESSAGE_NAME value = " + fieldValue);
                        }

                        fieldValue = nepLib.getField("MESSAGE_TYPE", msgHandle);
                        if (fieldValue == null || (!fieldValue.contentEquals("Login"))) {
                            logger.error("getLoginMessage() bad MESSAGE_TYPE value = " + fieldValue);
                        }

                        fieldValue = nepLib.getField("TOKEN", msgHandle);
                        if (fieldValue == null) {
                            logger.error("getLoginMessage() TOKEN value is not set");
                        } else {
                            // The new token is kept both in the field and in the "allPosToken"
                            // preference, which fillTrsMessage reads back later. When the field is
                            // absent, token keeps its value, which processLoginRequest set to null
                            // before sending.
                            token = fieldValue;
                            PreferenceStore.setString(context, "allPosToken", token);
                        }

                        fieldValue = nepLib.getField("GLOBAL_STATUS", msgHandle);
                        if (fieldValue == null) {
                            logger.error("getLoginMessage() GlobalStatus error");
                            globalStatus = "Error";
                        } else {
                            // Same mapping as the other parsers: "1" gives Success, "2" gives
                            // Refused, and any other value, such as "0", gives Error.
                            switch (fieldValue) {
                                case "1":
                                    globalStatus = "Success";
                                    break;
                                case "2":
                                    globalStatus = "Refused";
                                    break;
                                default:
                                    globalStatus = "Error";
                                    break;
                            }
                        }
                        fieldValue = nepLib.getField("OFFLINE_TRS_COUNT", msgHandle);
                        if (fieldValue != null) {
                            // A non-numeric count throws NumberFormatException into the catch
                            // below, so every later field keeps its default.
                            offlineTrsCount = Integer.parseInt(fieldValue);
                        } else {
                            // With no count, a successful login reports 0 and any other status
                            // keeps -1.
                            if (globalStatus.contentEquals("Success")) {
                                offlineTrsCount = 0;
                            } else {
                                logger.warn("getLoginMessage() OFFLINE_TRS_COUNT value is not set");
                            }
                        }

                        // Get all extended result received
                        extendedResult = new ArrayList<>();
                        // Indexed fields are read from index 0 up to the first one that is
                        // missing, so a gap ends the list. A non-numeric entry throws into the
                        // outer catch.
                        for (int index = 0; true; index++) {
                            fieldValue = nepLib.getFieldIndexed(msgHandle, "EXTENDED_RESULT", index);
                            if (fieldValue == null) {
                                break;
                            } else {
                                extendedResult.add(Integer.parseInt(fieldValue));
                            }
                        } // end for

                        // Disable Watchdog if PosMate is updating
                        for (Integer ei :
                                extendedResult) {
                            // Extended result 9 while the last displayed message reported an
                            // update drops the running request, shuts the library down and blocks
                            // this receive thread for 75000 ms (75 s). The pending login is then
                            // replayed and the switch left without sending a LoginResponse for
                            // this message. With no pending request, only this for loop is left
                            // and the normal LoginResponse follows.
                            if (ei.intValue() == 9 && (lastMessageCode == MessageCode.POSMATE_FIRMWARE_UPDATE || lastMessageCode == MessageCode.UPDATING_APPLICATION)) {
                                logger.info("getLoginMessage() Disable the Watchdog");
                                runningRequest = null;
                                logoff();
                                ByteUtil.sleep(75000);
                                LoginRequest loginRequest = pendingLoginRequest;
                                if (loginRequest != null) {
                                    pendingLoginRequest = null;
                                    processLoginRequest(loginRequest);
                                    break responseSwitch;
                                }
                                break;
                            }
                        }

                        // découpage en list des currencys
                        currencyList = new ArrayList<>();
                        // Currencies come from three parallel indexed fields. The loop stops at
                        // the first index without CURRENCY_CODE, or logs and stops when that index
                        // lacks a fraction or an alpha code. Example: "978", "2", "EUR" give
                        // Currency("EUR", 2, 978).
                        for (int index = 0; true; index++) {
                            fieldValue = nepLib.getFieldIndexed(msgHandle, "CURRENCY_CODE", index);
                            if (fieldValue == null) {
                                // end while
                                if (index == 0) {
                                    logger.error("getLoginMessage() CURRENCY_CODE is not set");
                                }
                                break;
                            } else {
                                String currencyCode = fieldValue;

                                fieldValue = nepLib.getFieldIndexed(msgHandle, "CURRENCY_FRACTION", index);
                                if (fieldValue == null) {
                                    // end while
                                    logger.error("getLoginMessage() CURRENCY_FRACTION value is not set");
                                    break;
                                } else {
                                    String fraction = fieldValue;

                                    fieldValue = nepLib.getFieldIndexed(msgHandle, "CURRENCY_ALPHA", index);
                                    if (fieldValue == null) {
                                        // end while
                                        logger.error("getLoginMessage() CURRENCY_ALPHA value is not set");
                                        break;
                                    } else {
                                        String alphaCode = fieldValue;
                                        // Adding at index is the same as appending, since each
                                        // pass adds exactly one entry. Non-numeric codes or
                                        // fractions throw into the outer catch.
                                        currencyList.add(index, new Currency(alphaCode, Integer.parseInt(fraction), Integer.parseInt(currencyCode)));
                                    }
                                }
                            }
                        } // end for

                        // CLI
                        cli = new HashMap<>();
                        // Each CLI entry is split at its first colon, so "A:b:c" gives key "A" and
                        // value "b:c". Entries without a colon, or with an empty key (":x"), are
                        // logged and skipped; a repeated key keeps its last value.
                        for (int index = 0; true; index++) {
                            fieldValue = nepLib.getFieldIndexed(msgHandle, "CLI", index);
                            if (fieldValue == null) {
                                break;
                            } else {
                                int sep = fieldValue.indexOf(':');
                                if (sep > 0) {
                                    String key = fieldValue.substring(0, sep);
                                    String value = fieldValue.substring(sep + 1);
                                    cli.put(key, value);
                                } else {
                                    logger.error("getLoginMessage() CLI wrong 'key:value' format - " + fieldValue);
                                }
                            }
                        } // end _For

                        // Liste des service disponibles
                        serviceLabelList = new ArrayList<>();
                        // Service labels are collected as they come, up to the first missing
                        // index.
                        for (int index = 0; true; index++) {
                            fieldValue = nepLib.getFieldIndexed(msgHandle, "SERVICE_LABEL", index);
                            if (fieldValue == null) {
                                break;
                            } else {
                                serviceLabelList.add(fieldValue);
                            }
                        } // end _For
                        fieldValue = nepLib.getField("TRS_TYPE_ALLOWED", msgHandle);
                        if (fieldValue != null) {
                            // TRS_TYPE_ALLOWED is read as a string of flag characters with a
                            // 1-based position taken from Settings.plbsConfig. Example: with
                            // position 3, "0010" has '1' at index 2, so PLBS is added to the CLI
                            // map. A string shorter than the position adds nothing.
                            if (fieldValue.length() >= Settings.plbsConfig.position && fieldValue.charAt(Settings.plbsConfig.position - 1) == '1') {
                                cli.put("PLBS", "1");
                            }
                        }

                        // Merchant label
                        fieldValue = nepLib.getField("MERCHANT_LABEL", msgHandle);
                        // Kept as is; it may be null.
                        merchantlabel = fieldValue;

                        // Terminal Serial Number
                        fieldValue = nepLib.getField("TERMINAL_SN", msgHandle);
                        terminalSerialNumber = fieldValue;
                        // Recomputed on every parsed login, so a later login with another serial
                        // clears the flag.
                        isD177Terminal = terminalSerialNumber != null && terminalSerialNumber.startsWith("22");

                        fieldValue = nepLib.getField("ACCESS_LEVEL", msgHandle);
                        if (fieldValue != null) {
                            // Stays -1 when absent; a non-numeric value throws into the catch
                            // below.
                            accessLevel = Integer.parseInt(fieldValue);
                        }

                    } catch (Exception e) {
                        // Parsing failures are logged at info level only, and the response is sent
                        // anyway.
                        logger.info("getLoginMessage() " + e);
                    }

                    // Sent through sendToCallback, so runningRequest is cleared and the
                    // application receives loginEnded. The fourth argument is always null here.
                    sendToCallback(new LoginResponse(globalStatus, extendedResult, token, null, currencyList, accessLevel, cli, serviceLabelList, merchantlabel, offlineTrsCount, terminalSerialNumber));

                    logger.info("getLoginMessage() end");

                    break;
                // All these types share one parser. Code 9 also covers the terminal's answer to an
                // abort.
                case 3: // REPRINT
                case 4: // RECONCILIATION
                case 5: // REMOTEPARAMETERIZATION
                case 6: // DEBIT
                case 7: // REFUND
                case 8: // REVERSAL
                case 9: // ABANDON
                case 15: // REPORT
                case 18: // LAST_TRANSACTION
                case 19: // INITIAL_RESERVATION
                case 21: // ONE_TIME_RESERVATION
                case 22: // CLOSURE
                case 24: // ADVICE_DEBIT
                case 25: // DEBIT_DIFFERED
                    getTransactionMessage(msgHandle);
                    break;
                case 16: // LOGOUT
                    // Logout answers are what fetchLocalTransactionList ends with, as a
                    // FetchResponse.
                    getLogoutMessage(msgHandle);
                    break;
                case 17: // STATUS
                    getStatusMessage(msgHandle);
                    break;
                // Answer to a UI request sent by processUIRequest; it ends the wait in
                // startUIRequest.
                case 20: // INTERACTION_EFTDISPLAY
                    getEFTInteractionMessage(msgHandle);
                    break;
                default:
                    // Covers 1 (unknown or missing type) and interaction codes such as 10-14
                    // arriving as PosResponse; nothing is sent to the callback.
                    logger.error("dealPosResponse() Message type unknown");
                    break;
            }
        }

        logger.info("dealPosResponse() end");
    }

    /**
     * Builds the TerminalInformation for getTerminalInformation. Header mismatches are only
     * logged, and any exception keeps the defaults but still sends a result.
     */
    private void getStatusMessage(long msgHandle) {
        AppLogger.info("getStatusMessage() start");

        String globalStatus = "Error";
        String terminalSupplier = null;
        String terminalModel = null;
        String terminalSerialNumber = null;
        String clientVersion = null;
        String terminalFW = null;
        int offlineTrsCount = -1;

        try {
            String fieldValue = nepLib.getField("MESSAGE_NAME", msgHandle);
            if (fieldValue == null || (!fieldValue.contentEquals("PosResponse"))) {
                AppLogger.error("getStatusMessage() bad MESSAGE_NAME value = " + fieldValue);
            }

            fieldValue = nepLib.getField("MESSAGE_TYPE", msgHandle);
            if (fieldValue == null || (!fieldValue.contentEquals("Status"))) {
                AppLogger.error("getStatusMessage() bad MESSAGE_TYPE value = " + fieldValue);
            }

            fieldValue = nepLib.getField("SUB_MESSAGE_TYPE", msgHandle);
            if (fieldValue == null || (!fieldValue.contentEquals("TerminalInfo"))) {
                AppLogger.error("getStatusMessage() bad SUB_MESSAGE_TYPE value = " + fieldValue);
            }

            // The descriptive fields are copied as is and may each be null.
            terminalSupplier = nepLib.getField("TERMINAL_SUPPLIER", msgHandle);
            terminalModel = nepLib.getField("TERMINAL_MODEL", msgHandle);
            terminalSerialNumber = nepLib.getField("TERMINAL_SN", msgHandle);
            clientVersion = nepLib.getField("CLIENT_VERSION", msgHandle);
            terminalFW = nepLib.getField("TERMINAL_FW", msgHandle);

            // globalStatus only decides the default offline count here; TerminalInformation is
            // built without it.
            fieldValue = nepLib.getField("GLOBAL_STATUS", msgHandle);
            if (fieldValue == null) {
                AppLogger.error("getStatusMessage() GlobalStatus error");
                globalStatus = "Error";
            } else {
                switch (fieldValue) {
                    case "1":
                        globalStatus = "Success";
                        break;
                    case "2":
                        globalStatus = "Refused";
                        break;
                    default:
                        globalStatus = "Error";
                        break;
                }
            }

            // Example: a missing count with status "1" gives 0; with status "2" it stays -1.
            fieldValue = nepLib.getField("OFFLINE_TRS_COUNT", msgHandle);
            if (fieldValue != null) {
                offlineTrsCount = Integer.parseInt(fieldValue);
            } else {
                if (globalStatus.contentEquals("Success")) {
                    offlineTrsCount = 0;
                } else {
                    AppLogger.warn("getStatusMessage() OFFLINE_TRS_COUNT value is not set");
                }
            }

        } catch (Exception e) {
            AppLogger.info("getStatusMessage() " + e);
        }

        sendToCallback(new TerminalInformation(terminalSupplier, terminalModel, terminalSerialNumber, clientVersion, terminalFW, offlineTrsCount));

        AppLogger.info("getStatusMessage() end");
    }

    /**
     * Manage the reception of a Transaction response from the terminal
     * Treat all type of msg : debit, refund, reversal, reconciliation, remote param
     *
     * @param msgHandle
     */
    private void getTransactionMessage(long msgHandle) {
        // Builds the TransactionResponse shared by all transaction-like types. Missing text fields
        // stay null, and amounts, entry mode and counters fall back to 0.
        AppLogger.info("getTransactionMessage() start");
        String globalStatus;
        ArrayList<Integer> extendedResult;

        AppLogger logger = AppLogger.instance;

        // Header fields are only checked for presence and logged; their values do not change the
        // parsing.
        String fieldValue = nepLib.getField("MESSAGE_NAME", msgHandle);
        if (fieldValue == null) {
            logger.error("getTransactionMessage() MESSAGE_NAME value is null");
        }

        fieldValue = nepLib.getField("MESSAGE_TYPE", msgHandle);
        if (fieldValue == null) {
            logger.error("getTransactionMessage() MESSAGE_TYPE value is null");
        }

        // Same mapping as the login parser: "1" Success, "2" Refused, anything else Error.
        fieldValue = nepLib.getField("GLOBAL_STATUS", msgHandle);
        if (fieldValue == null) {
            logger.error("getTransactionMessage() GLOBAL_STATUS value is null");
            globalStatus = "Error";
        } else {
            if (fieldValue.equals("1")) {
                globalStatus = "Success";
            } else if (fieldValue.equals("2")) {
                globalStatus = "Refused";
            } else {
                globalStatus = "Error";
            }
        }

        // Get all extended result received
        extendedResult = new ArrayList<>();
        // Extended results are read up to the first missing index.
        for (int index = 0; true; index++) {
            fieldValue = nepLib.getFieldIndexed(msgHandle, "EXTENDED_RESULT", index);
            if (fieldValue == null) {
                break;
            } else {
                extendedResult.add(Integer.parseInt(fieldValue));
            }
        } // end for

        // Both tickets are passed on unchanged and are null when the terminal omits them.
        String cardHolderTicket = nepLib.getField("HANDWRITTEN_TICKET", msgHandle);
        String receiptTicket = nepLib.getField("SMS_TICKET", msgHandle);

        // The merchant ticket is used when HOLDER_TICKET is empty
        fieldValue = nepLib.getField("HOLDER_TICKET", msgHandle);
        // Example: HOLDER_TICKET present but "" gives the MERCHANT_TICKET value, which may itself
        // be null.
        String holderTicket = (fieldValue == null || fieldValue.isEmpty()) ? nepLib.getField("MERCHANT_TICKET", msgHandle) : fieldValue;

        String cardToken = nepLib.getField("CARD_TOKEN", msgHandle);
        String identifier = nepLib.getField("AUTHORIZATION_NUMBER", msgHandle);
        String responseCode = nepLib.getField("AUTH_RESPONSE_CODE", msgHandle);
        String ref_merchantTrsId = nepLib.getField("REF_MERCHANT_TRS_ID", msgHandle);
        String reservationId = nepLib.getField("RESERVATION_ID", msgHandle);
        String adviceId = nepLib.getField("TRS_ADVICE_IDENTIFIER", msgHandle);

        // The value is cut at the first 'T' when one appears after the first character, so
        // "yyyy-MM-ddThh:mm:ss" keeps "yyyy-MM-dd". A value starting with 'T', or one without 'T',
        // is kept whole.
        fieldValue = nepLib.getField("EXPIRATION_DATE", msgHandle);
        if (fieldValue != null && fieldValue.indexOf('T') > 0) {
            fieldValue = fieldValue.substring(0, fieldValue.indexOf('T'));
        }
        String cardExpirationDate = fieldValue;

        String merchantPrivateData = nepLib.getField("MERCHANT_PRIVATE_DATA", msgHandle);
        String maskedPan = nepLib.getField("MASKED_ACCOUNT_IDENTIFIER", msgHandle);
        String merchantLabel = nepLib.getField("MERCHANT_LABEL", msgHandle);
        String mopId = nepLib.getField("MOPID", msgHandle);

        boolean cardIsOffline = false;
        // The card is reported offline when any extended result equals 34, wherever it appears in
        // the list.
        for (Integer i : extendedResult) {
            if (i.intValue() == 34) {
                cardIsOffline = true;
            }
        }

        fieldValue = nepLib.getField("OFFLINE_TRS_COUNT", msgHandle);
        // Unlike the login and status parsers, a missing count becomes 0 regardless of the status.
        int offlineTrsCount = fieldValue != null ? Integer.parseInt(fieldValue) : 0;

        String terminalTimestamp = nepLib.getField("LOCAL_TIMESTAMP", msgHandle);
        String merchantTrsId = nepLib.getField("MERCHANT_TRS_ID", msgHandle);

        fieldValue = nepLib.getField("SIGNATURE_REQUIRED", msgHandle);
        // Tri-state: null when absent, TRUE only for exactly "1", FALSE for any other value.
        Boolean signatureRequired = fieldValue != null ? Boolean.valueOf("1".contentEquals(fieldValue)) : null;

        String merchantTicket = nepLib.getField("MERCHANT_TICKET", msgHandle);

        // EMV parameters reading
        String aid = nepLib.getField("AID", msgHandle);
        // Both EMV values are passed on as strings, null when absent.
        String scheme = nepLib.getField("SCHEME", msgHandle);

        // ENTRY_MODE
        int entryMode = 0;
        // A missing, empty or non-numeric entry mode gives 0; a parse error is logged and does not
        // stop parsing.
        fieldValue = nepLib.getField("ENTRY_MODE", msgHandle);
        if (fieldValue != null && !fieldValue.isEmpty()) {
            try {
                entryMode = Integer.parseInt(fieldValue);
            } catch (Exception e) {
                ErrorLogger.logError("getTransactionMessage() entryMode ", e, AppLogger.instance);
                entryMode = 0;
            }
        }

        // Same tri-state rule as SIGNATURE_REQUIRED.
        fieldValue = nepLib.getField("TEST_INDICATOR", msgHandle);
        Boolean isTestMode = fieldValue != null ? Boolean.valueOf("1".contentEquals(fieldValue)) : null;

        // Both amounts start at 0, so a failed parse leaves 0; only the final amount is reset
        // explicitly.
        long finalAmount = 0, tipsAmount = 0;
        fieldValue = nepLib.getField("POS_FINAL_AMOUNT", msgHandle);
        if (fieldValue != null && !fieldValue.isEmpty()) {
            try {
                finalAmount = Long.parseLong(fieldValue);
            } catch (Exception e) {
                ErrorLogger.logError("getTransactionMessage() finalAmount ", e, AppLogger.instance);
                finalAmount = 0;
            }
        }

        String paymentAppliLabel = nepLib.getField("APPLICATION_NAME", msgHandle);

        fieldValue = nepLib.getField("TIPS_AMOUNT", msgHandle);
        if (fieldValue != null && !fieldValue.isEmpty()) {
            try {
                tipsAmount = Long.parseLong(fieldValue);
            } catch (Exception e) {
                ErrorLogger.logError("getTransactionMessage() tipsAmount ", e, AppLogger.instance);
            }
        }

        // Amount, tips, entry mode and issuer country are not constructor arguments and are set on
        // the object afterwards.
        TransactionResponse resp = new TransactionResponse(globalStatus, extendedResult, responseCode, identifier, holderTicket, cardHolderTicket, receiptTicket, cardToken, mopId,
                maskedPan, cardExpirationDate, merchantPrivateData, merchantLabel, cardIsOffline,
                offlineTrsCount, ref_merchantTrsId, terminalTimestamp, merchantTrsId, merchantTicket,
                scheme, aid, isTestMode, signatureRequired, paymentAppliLabel,
                reservationId, adviceId);

        // Fill missing parameters
        resp.setAmount(finalAmount);
        resp.setTipsAmount(tipsAmount);
        resp.setEntryMode(entryMode);
        resp.setIssuerCountryCode(nepLib.getField("CARD_ISSUER_COUNTRY_CODE", msgHandle));

        // Delivered as transactionEnded; sendToCallback also clears runningRequest and adds
        // extended code 116 when the pending flag is set.
        sendToCallback(resp);

        AppLogger.info("getTransactionMessage() end");
    }

    /**
     * Treat logout messages
     *
     * @param msgHandle
     */
    private void getLogoutMessage(long msgHandle) {
        // Turns the terminal's Logout answer into the FetchResponse expected by
        // fetchLocalTransactionList. The extended results are read last, so an earlier exception
        // leaves that list null.
        AppLogger.info("getLogoutMessage() start");

        String globalStatus = "Error";
        int offlineTrsCount = -1;
        ArrayList<Integer> extendedResult = null;

        try {
            String fieldValue = nepLib.getField("MESSAGE_NAME", msgHandle);
            if (fieldValue == null || (!fieldValue.contentEquals("PosResponse"))) {
                AppLogger.error("getLogoutMessage() bad MESSAGE_NAME value = " + fieldValue);
            }

            fieldValue = nepLib.getField("MESSAGE_TYPE", msgHandle);
            if (fieldValue == null || (!fieldValue.contentEquals("Logout"))) {
                AppLogger.error("getLogoutMessage() bad MESSAGE_TYPE value = " + fieldValue);
            }

            // Same status mapping as the other parsers; contains("Success") below matches exactly
            // the same case, since only these three words can be set.
            fieldValue = nepLib.getField("GLOBAL_STATUS", msgHandle);
            if (fieldValue == null) {
                AppLogger.error("getLogoutMessage() GlobalStatus error");
                globalStatus = "Error";
            } else {
                switch (fieldValue) {
                    case "1":
                        globalStatus = "Success";
                        break;
                    case "2":
                        globalStatus = "Refused";
                        break;
                    default:
                        globalStatus = "Error";
                        break;
                }
            }

            // A non-numeric count throws, which also skips reading the extended results.
            fieldValue = nepLib.getField("OFFLINE_TRS_COUNT", msgHandle);
            if (fieldValue != null) {
                offlineTrsCount = Integer.parseInt(fieldValue);
            } else {
                if (globalStatus.contains("Success")) {
                    offlineTrsCount = 0;
                } else {
                    AppLogger.warn("getLogoutMessage() OFFLINE_TRS_COUNT value is not set");
                }
            }

            // Get all extended result received
            extendedResult = new ArrayList<>();
            for (int index = 0; true; index++) {
                fieldValue = nepLib.getFieldIndexed(msgHandle, "EXTENDED_RESULT", index);
                if (fieldValue == null) {
                    break;
                } else {
                    int result = Integer.parseInt(fieldValue);
                    extendedResult.add(result);
                }
            }

        } catch (Exception e) {
            AppLogger.info("getLogoutMessage() " + e);
        }

        // Sent even after an exception, with the defaults "Error" and -1 for anything not read.
        sendToCallback(new FetchResponse(globalStatus, extendedResult, offlineTrsCount));

        AppLogger.info("getLogoutMessage() end");
    }

    /**
     * Dispatch based on interaction type
     *
     * @param msgHandle
     */
    private void dealInteraction(long msgHandle) {
        // Handles prompts the terminal raises during an operation. Each case forwards the prompt
        // to the UI and, apart from an entry prompt handled elsewhere, builds a new EftResponse
        // that echoes the current messageCounter.
        AppContext nepLib = AllPosClient.nepLib;

        AppLogger.warn("dealInteraction() start");

        // Get the interaction type
        int interaction = getTransactionType(msgHandle);

        switch (interaction) {
            case 10: // INTERACTION_POSDISPLAY
                boolean success = false;
                AppLogger.info("dealInteraction() Pos Display receive");

                // success is false when the text is missing, no request is running, or displaying
                // throws; that becomes status 4 in the acknowledgement.
                success = dealPosDisplay(msgHandle);

                // Manage ACK if needed
                String noAck = nepLib.getField("NO_ACK", msgHandle);
                // An acknowledgement is sent unless NO_ACK is exactly "1".
                if (noAck != null && noAck.contentEquals("1")) {
                    //Ack not needed
                } else {
                    if (AppLogger.isLoggable(Level.FINE)) {
                        AppLogger.debug("dealPosDisplay() ack needed");
                    }

                    // msgHandle now points to a new reply message. The received message is still
                    // owned by run(), which releases it after dealMessage returns; the reply is
                    // released here.
                    msgHandle = nepLib.createMessage();
                    // Remplissage des differents parametres
                    nepLib.setField("MESSAGE_NAME", "EftResponse", msgHandle);
                    nepLib.setField("MESSAGE_TYPE", "PosDisplay", msgHandle);
                    // No increment: the reply carries the id of the request in progress.
                    setMessageId(msgHandle);

                    if (success) {
                        nepLib.setField("GLOBAL_STATUS", "1", msgHandle);
                    } else {
                        nepLib.setField("GLOBAL_STATUS", "4", msgHandle);
                    }

                    // Envoi du message charge
                    sendMessage(msgHandle);

                    // Libération de message de travail
                    nepLib.releaseMessage(msgHandle);
                }
                if (AppLogger.isLoggable(Level.FINE)) {
                    AppLogger.debug("dealPosDisplay() end");
                }
                break;

            case 11: // INTERACTION_POSQUESTION
                AppLogger.info("dealInteraction() Pos question receive");

                // null covers a missing timeout or option, no running request, silent mode, an
                // exception, or the UI returning null.
                String bypassEntry = dealPosQuestion(msgHandle);

                msgHandle = nepLib.createMessage();
                nepLib.setField("MESSAGE_NAME", "EftResponse", msgHandle);
                nepLib.setField("MESSAGE_TYPE", "PosQuestion", msgHandle);
                setMessageId(msgHandle);

                // The reply is always sent: status 4 when there is no answer, otherwise status 1
                // with the answer text.
                if (bypassEntry == null) {
                    nepLib.setField("GLOBAL_STATUS", "4", msgHandle);
                } else {
                    nepLib.setField("GLOBAL_STATUS", "1", msgHandle);
                    nepLib.setField("INPUT_TEXT", bypassEntry, msgHandle);
                }

                sendMessage(msgHandle);

                // Free Sylavex memory
                nepLib.releaseMessage(msgHandle);

                AppLogger.info("dealPosQuestion() end");
                break;

            case 13: // INTERACTION_POSMENU
                AppLogger.info("dealInteraction() Pos menu receive");

                // Same null cases as the question prompt; otherwise the UI's chosen text is sent
                // back.
                String menu = dealPosMenu(msgHandle);

                msgHandle = nepLib.createMessage();
                nepLib.setField("MESSAGE_NAME", "EftResponse", msgHandle);
                nepLib.setField("MESSAGE_TYPE", "PosMenu", msgHandle);
                setMessageId(msgHandle);

                if (menu == null) {
                    nepLib.setField("GLOBAL_STATUS", "4", msgHandle);
                } else {
                    nepLib.setField("GLOBAL_STATUS", "1", msgHandle);
                    nepLib.setField("INPUT_TEXT", menu, msgHandle);
                }
                // Inform the terminal that the menu is done
                sendMessage(msgHandle);

                // Free Sylavex memory
                nepLib.releaseMessage(msgHandle);

                AppLogger.info("dealPosMenu() end");
                break;
            case 12: // INTERACTION_POSENTRY
                AppLogger.info("dealInteraction() Pos entry receive");

                // The entry handler builds and sends its own reply, because it needs both an
                // accept flag and a value.
                dealPosEntry(msgHandle);
                break;
            default:
                // Other types, such as PosPrint (14), are logged and get no reply.
                AppLogger.error("dealInteraction() Message type unknow");
                break;
        }

        AppLogger.info("dealInteraction() end");
    }

    /**
     * Manage a key entry asked by the terminal and answer it
     */
    private void dealPosEntry(long mhandle) {
        // Forwards a keyed-entry prompt to the UI and replies to the terminal with status 1 when
        // the answer chose the first offered label, status 4 otherwise. The reply is sent in every
        // case, including errors.
        AppLogger logger = AppLogger.instance;

        logger.info("dealPosEntry() start");

        String value = null;
        boolean accepted = false;

        try {
            String text = nepLib.getField("TEXT", mhandle);
            if (text == null) {
                logger.error("dealPosEntry() TEXT value is null");
            }

            // MESSAGE_CODE is preferred; CODE is tried only when MESSAGE_CODE is null or empty.
            String msgCodeStr = nepLib.getField("MESSAGE_CODE", mhandle);
            if (msgCodeStr == null || msgCodeStr.isEmpty()) {
                msgCodeStr = nepLib.getField("CODE", mhandle);
            }

            MessageCode code = MessageCode.UNKNOWN;

            // With no code at all, two fixed French prompt texts still select a code; any other
            // text stays UNKNOWN.
            if (msgCodeStr == null || msgCodeStr.isEmpty()) {
                if (text != null) {
                    if (text.contains("NUM AUTO ?")) {
                        code = MessageCode.REFERRAL_NUMBER;
                    } else if (text.contains("ENTRER NUMERO DE DOSSIER / RRN")) {
                        code = MessageCode.RESERVATION_REFERENCE;
                    }
                }
            } else {
                try {
                    // A non-numeric code is logged and leaves UNKNOWN.
                    Integer codeIntValue = Integer.parseInt(msgCodeStr);
                    code = MessageCode.fromInt(codeIntValue);
                } catch (Exception e) {
                    logger.error("dealPosEntry() " + e);
                }
            }

            String timeout = nepLib.getField("TIMEOUT", mhandle);
            if (timeout == null) {
                logger.error("dealPosEntry() TIMEOUT value is null");
            }

            String fieldValue = nepLib.getField("AUTH_NEEDED", mhandle);
            boolean authNeeded = false;
            // A missing AUTH_NEEDED is logged and treated as false; only exactly "1" makes it
            // true.
            if (fieldValue == null) {
                logger.error("dealPosEntry() AUTH_NEEDED value is null");
            } else {
                if ("1".contentEquals(fieldValue)) {
                    authNeeded = true;
                }
            }

            ///////////////////////////////////////////
            // Min pasword length to send to the UI //
            /////////////////////////////////////////
            String minLength = nepLib.getField("MIN_LENGTH", mhandle);
            if (minLength == null) {
                logger.error("dealPosEntry() MIN_LENGTH value is null");
            }

            ///////////////////////////////////////////
            // Max pasword length to send to the UI //
            /////////////////////////////////////////
            String maxLength = nepLib.getField("MAX_LENGTH", mhandle);
            if (maxLength == null) {
                logger.error("dealPosEntry() MAX_LENGTH value is null");
            }

            // All four values are required. If any is missing, no UI request is made and the reply
            // goes out with status 4 and no INPUT_TEXT.
            if ((text == null) || (timeout == null) || (minLength == null) || (maxLength == null)) {
                logger.error("dealPosEntry() Mandatory parameters missing");
            } else {
                // The label pair follows the device locale rather than the language chosen in the
                // constructor; explain[0] is the label that means the entry is accepted.
                String[] explain = UiMessages.getLabelPair(UiMessages.resolveLanguage(Locale.getDefault().getLanguage(), context.getResources().getConfiguration().locale.getCountry()));

                if (AppLogger.isLoggable(Level.INFO)) {
                    logger.info("ActionType.KEYS_ENTRY : " + text);
                }

                if (runningRequest != null) {
                    // Timeout and lengths are parsed here; a non-numeric value throws into the
                    // catch, so the reply has status 4 and no value.
                    fieldValue = sendToCallback(new UIRequest(ActionType.KEYS_ENTRY, text, Long.parseLong(timeout), authNeeded, explain, Integer.parseInt(minLength), Integer.parseInt(maxLength), code));

                    if (fieldValue != null && !fieldValue.isEmpty()) {
                        // Answer is "label;entry": the entry is accepted when the label is the first one offered
                        String[] res = fieldValue.split(";");

                        // Example: with explain[0] "L0", the answer "L0;1234" is accepted with
                        // value "1234", while "L1;1234" is refused but still sends "1234". split()
                        // drops trailing empty strings, so "L0;" is accepted with no INPUT_TEXT.
                        if (res.length >= 1 && res[0].contentEquals(explain[0])) {
                            accepted = true;
                        }

                        if (res.length >= 2) {
                            value = res[1];
                        }
                    }
                } else {
                    // No request running: nothing reaches the UI and the reply is refused.
                    logger.error("dealPosEntry() Interaction without request");
                }
            }
        } catch (Exception e) {
            // Any exception clears the value so that no INPUT_TEXT is sent.
            value = null;
            ErrorLogger.logError("dealPosEntry() ", e, AppLogger.instance);
        }

        // A separate handle is used for the reply; the received one is released by run().
        long msgHandle = nepLib.createMessage();
        nepLib.setField("MESSAGE_NAME", "EftResponse", msgHandle);
        nepLib.setField("MESSAGE_TYPE", "PosEntry", msgHandle);
        setMessageId(msgHandle);
        // Accepted entries get "1"; refused, missing or failed ones get "4".
        nepLib.setField("GLOBAL_STATUS", accepted ? "1" : "4", msgHandle);
        if (value != null) {
            nepLib.setField("INPUT_TEXT", value, msgHandle);
        }
        sendMessage(msgHandle);

        nepLib.releaseMessage(msgHandle);

        logger.info("dealPosEntry() end");
    }

    /**
     * Manage the possible choice from the mPOS
     *
     * @return choice entre ou null en cas d'erreur
     */
    private String dealPosMenu(long mhandle) {
        // Returns the UI's menu answer, or null. A missing TEXT is replaced by "", but a missing
        // TIMEOUT or a first option that is absent ends without any UI call.
        AppLogger logger = AppLogger.instance;

        logger.info("dealPosMenu() start");

        String value = null;

        try {
            String text = nepLib.getField("TEXT", mhandle);
            if (text == null) {
                logger.warn("dealPosMenu() TEXT value is not set");
                text = "";
            }

            String msgCodeStr = nepLib.getField("MESSAGE_CODE", mhandle);
            if (msgCodeStr == null || msgCodeStr.isEmpty()) {
                msgCodeStr = nepLib.getField("CODE", mhandle);
            }

            MessageCode code = MessageCode.UNKNOWN;
            if (msgCodeStr != null && !msgCodeStr.isEmpty()) {
                try {
                    Integer codeIntValue = Integer.parseInt(msgCodeStr);
                    code = MessageCode.fromInt(codeIntValue);
                } catch (Exception e) {
                    logger.error("dealPosMenu() " + e);
                }
            }

            String timeout = nepLib.getField("TIMEOUT", mhandle);
            if (timeout == null) {
                logger.error("dealPosMenu() mandatory TIMEOUT value is not set");
            } else {
                boolean authNeeded = false;
                ArrayList<String> options = new ArrayList<>();
                // Options are read from index 0 up to the first missing INPUT_TEXT. authNeeded
                // becomes true when any option's AUTH_NEEDED is exactly "1".
                for (int index = 0; true; index++) {
                    String fieldValue = nepLib.getFieldIndexed(mhandle, "INPUT_TEXT", index);
                    if (fieldValue == null) {
                        break;
                    } else {
                        options.add(fieldValue);

                        fieldValue = nepLib.getFieldIndexed(mhandle, "AUTH_NEEDED", index);
                        if (fieldValue == null) {
                            logger.error("dealPosMenu() AUTH_NEEDED value is null");
                        } else {
                            if ("1".contentEquals(fieldValue)) {
                                authNeeded = true;
                            }
                        }
                    }
                }
                if (options.isEmpty()) {
                    logger.error("dealPosMenu() mandatory INPUT_TEXT value is not set");
                } else {
                    if (AppLogger.isLoggable(Level.INFO)) {
                        logger.info("ActionType.MENU : " + text);
                    }

                    if (runningRequest != null) {
                        // A non-numeric timeout throws into the catch below, which leaves the
                        // result null.
                        value = sendToCallback(new UIRequest(ActionType.MENU, text, Long.parseLong(timeout), authNeeded, options.toArray(new String[options.size()]), code));
                    } else {
                        logger.error("dealPosMenu() Interaction without request");
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is logged and null is returned, which the caller turns into status 4.
            ErrorLogger.logError("dealPosMenu() ", e, AppLogger.instance);
        }
        return value;
    }

    /**
     * Manage the possible choice from the mPOS
     *
     * @return choice OK ou null en cas d'erreur
     */
    private String dealPosQuestion(long mhandle) {
        // Same flow as dealPosMenu but raises a QUESTION action; the answer text is returned
        // unchanged, or null.
        AppLogger logger = AppLogger.instance;

        logger.info("dealPosQuestion() start");
        String value = null;

        try {
            String text = nepLib.getField("TEXT", mhandle);
            if (text == null) {
                logger.error("dealPosQuestion() TEXT value is not set");
                text = "";
            }

            String msgCodeStr = nepLib.getField("MESSAGE_CODE", mhandle);
            if (msgCodeStr == null || msgCodeStr.isEmpty()) {
                msgCodeStr = nepLib.getField("CODE", mhandle);
            }

            MessageCode code = MessageCode.UNKNOWN;
            if (msgCodeStr != null && !msgCodeStr.isEmpty()) {
                try {
                    Integer codeIntValue = Integer.parseInt(msgCodeStr);
                    code = MessageCode.fromInt(codeIntValue);
                } catch (Exception e) {
                    logger.error("dealPosQuestion() " + e);
                }
            }

            String timeout = nepLib.getField("TIMEOUT", mhandle);
            if (timeout == null) {
                logger.error("dealPosQuestion() mandatory TIMEOUT value is not set");
            } else {
                ArrayList<String> options = new ArrayList<>();
                boolean authNeeded = false;
                // Options and the shared authNeeded flag are collected exactly as in the menu
                // handler.
                for (int index = 0; true; index++) {
                    String fieldValue = nepLib.getFieldIndexed(mhandle, "INPUT_TEXT", index);
                    if (fieldValue == null) {
                        break;
                    } else {
                        options.add(fieldValue);

                        fieldValue = nepLib.getFieldIndexed(mhandle, "AUTH_NEEDED", index);
                        if (fieldValue == null) {
                            logger.error("dealPosQuestion() AUTH_NEEDED value is null");
                        } else {
                            if ("1".contentEquals(fieldValue)) {
                                authNeeded = true;
                            }
                        }
                    }
                }

                if (options.isEmpty()) {
                    logger.error("dealPosQuestion() mandatory INPUT_TEXT value is not set");
                } else {
                    if (AppLogger.isLoggable(Level.INFO)) {
                        logger.info("ActionType.QUESTION : " + text);
                    }

                    if (runningRequest != null) {
                        // The UI's answer is returned as is; null becomes status 4 in the caller.
                        value = sendToCallback(new UIRequest(ActionType.QUESTION, text, Long.parseLong(timeout), authNeeded, options.toArray(new String[options.size()]), code));
                    } else {
                        logger.error("dealPosQuestion() Interaction without request");
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.logError("dealPosQuestion() ", e, AppLogger.instance);
        }

        return value;
    }

    /**
     * Forward a message of the terminal to the UI
     *
     * @return false when the message could not be displayed
     */
    private boolean dealPosDisplay(long msgHandle) {
        // Shows a terminal message in the UI and reports whether it could. The result is false
        // when TEXT is missing, no request is running, or an exception occurs.
        AppLogger logger = AppLogger.instance;
        if (AppLogger.isLoggable(Level.FINE)) {
            logger.debug("dealPosDisplay() start");
        }

        boolean success = true;

        try {
            String fieldValue = nepLib.getField("TEXT", msgHandle);
            if (fieldValue == null) {
                logger.error("dealPosDisplay() TEXT value is null and mandatory");
                success = false;
            } else {

                // Same MESSAGE_CODE, then CODE, fallback as the other prompt handlers.
                String msgCodeStr = nepLib.getField("MESSAGE_CODE", msgHandle);
                if (msgCodeStr == null || msgCodeStr.isEmpty()) {
                    msgCodeStr = nepLib.getField("CODE", msgHandle);
                }

                MessageCode code = MessageCode.UNKNOWN;
                if (msgCodeStr != null && !msgCodeStr.isEmpty()) {
                    try {
                        Integer codeIntValue = Integer.parseInt(msgCodeStr);
                        code = MessageCode.fromInt(codeIntValue);
                    } catch (Exception e) {
                        logger.error("dealPosMenu() " + e);
                    }
                } else {
                    // Backward compatibility with french labels
                    switch (fieldValue) {
                        // Only exact matches count, embedded newlines included; any other text
                        // keeps UNKNOWN.
                        case "RETIREZ CARTE":
                            code = MessageCode.REMOVE_CARD_PROMPTED;
                            break;
                        case "PAIEMENT ACCEPTE":
                            code = MessageCode.PAYMENT_ACCEPTED;
                            break;
                        case "PAIEMENT ACCEPTE\n\nSIGNATURE":
                            code = MessageCode.PAYMENT_ACCEPTED_WITH_SIGNATURE;
                            break;
                        case "PAIEMENT REFUSE":
                            code = MessageCode.PAYMENT_DECLINED;
                            break;
                        case "CREDIT REFUSE":
                            code = MessageCode.CREDIT_DECLINED;
                            break;
                        case "ANNUL REFUSEE":
                            code = MessageCode.REVERSAL_DECLINED;
                            break;
                        case "CARTE ARRACHEE":
                            code = MessageCode.CARD_REMOVED;
                            break;
                        case "INSEREZ CARTE":
                        case "PRESENTEZ CARTE":
                            code = MessageCode.CARD_ENTRY_PROMPTED;
                            break;
                        case "AUTOR EN COURS":
                            code = MessageCode.AUTOR_IN_PROGRESS;
                            break;
                        case "SAISIE CODE\nEN COURS":
                            code = MessageCode.PIN_ENTRY_PROMPTED;
                            break;
                        case "DATE DEBUT INVAL":
                            code = MessageCode.CARD_NOT_YET_VALID;
                            break;
                        case "PATIENTEZ":
                            code = MessageCode.PLEASE_WAIT;
                            break;
                        case "ABANDON":
                            code = MessageCode.USER_ABORT;
                            break;
                        case "MISE A JOUR DE L'APPLICATION\nEN COURS...\n":
                            code = MessageCode.POSMATE_FIRMWARE_UPDATE;
                            break;
                        case "REFUS EMETTEUR":
                            code = MessageCode.AUTOR_ERROR;
                            break;
                        case "CARTE BLOQUEE":
                            code = MessageCode.BLOCKED_CARD;
                            break;
                        default:
                            break;
                    }
                }

                // Stored even when no request is running, so the login parser can still see an
                // update message.
                lastMessageCode = code;

                if (AppLogger.isLoggable(Level.INFO)) {
                    logger.info("ActionType.MESSAGE : " + fieldValue + code);
                }

                if (runningRequest != null) {
                    // The value returned for a MESSAGE request is not used; a display needs no
                    // answer.
                    sendToCallback(new UIRequest(ActionType.MESSAGE, fieldValue, code));
                } else {
                    logger.error("dealPosDisplay() Message to display without request");
                    success = false;
                }
            }
        } catch (Exception e) {
            ErrorLogger.logError("dealPosDisplay() ", e, AppLogger.instance);
            success = false;
        }

        return success;
    }

    /**
     * Writes "user;merchant;pairing;" to the app-private file NSettings.dat, replacing its
     * content; null parts become empty. Example: ("u", "m", "BT") gives "u;m;BT;". Readers split
     * on ';', which drops trailing empty parts, so "u;;;" yields only ["u"] and no pairing can be
     * recovered from it.
     */
    public static void saveSettings(String mUser, String mIdMerchant, String mTerminal) {
        String[] table = StringTable.entries;
        StringBuilder sb = new StringBuilder();

        if (mUser != null) {
            sb.append(mUser);
        }
        sb.append(';');
        if (mIdMerchant != null) {
            sb.append(mIdMerchant);
        }
        sb.append(';');
        if (mTerminal != null) {
            sb.append(mTerminal);
        }
        sb.append(';');

        OutputStreamWriter out = null;
        FileOutputStream fOut = null;

        try {
            // Mode 0 is Context.MODE_PRIVATE, which overwrites the file.
            fOut = AppContext.context.openFileOutput("NSettings.dat", 0);
            fOut.flush();
            out = new OutputStreamWriter(fOut);
            out.write(sb.toString());
            out.flush();
        } catch (Exception e) {
            // Failures are logged, the streams closed and the method returns; callers are not told
            // the file was not written.
            e.printStackTrace();
            AppLogger.error(StringDecoder.decode(-431578890218637L, table) + e);
            try {
                if (out != null) {
                    out.close();
                }
                if (fOut != null) {
                    fOut.close();
                }
            } catch (IOException e1) {
                AppLogger.error(StringDecoder.decode(-431639019760781L, table) + e1);
            }
            return;
        } catch (Throwable t) {
            // Non-Exception throwables also close the streams before being rethrown.
            try {
                if (out != null) {
                    out.close();
                }
                if (fOut != null) {
                    fOut.close();
                }
            } catch (IOException e1) {
                AppLogger.error(StringDecoder.decode(-431699149302925L, table) + e1);
            }
            throw t;
        }

        try {
            // On success the streams are closed here, with close errors only logged.
            out.close();
            fOut.close();
        } catch (IOException e) {
            AppLogger.error(StringDecoder.decode(-432068516490381L, table) + e);
        }
    }

    /**
     * Send a Login request to the EFT device
     *
     * @param mRequest
     */
    public final void processLoginRequest(LoginRequest mRequest) {
        // Clearing the token and its stored copy before sending means a failed login leaves no
        // stale token for the next transactions.
        AppLogger.info("processLoginRequest() start");

        token = null;
        PreferenceStore.putString(context, "allPosToken", "").apply();

        String webserviceURL = null;
        String username = null;
        String password = null;
        String merchantId = null;
        String pairing = null;
        String terminalIp = null;
        String terminalLabel = null;
        String cashierId = null;
        Integer terminalType = null;
        String appTheme = null;
        boolean updateActivated = false;
        boolean posKeyboardAvailable = false;

        Character posDisplayAvailable = null;

        String posEditor = null;
        String posSolution = null;
        String posVersion = null;

        // Only the first URL is used, and this read is outside the try, so the request must carry
        // at least one URL.
        webserviceURL = mRequest.getNepwebUrlList()[0];
        username = mRequest.getUsername();
        password = mRequest.getPassword();
        merchantId = mRequest.getMerchantId();
        updateActivated = mRequest.isUpdateActivated();
        cashierId = mRequest.getCashierID();
        terminalType = mRequest.getTerminalType();
        appTheme = mRequest.getAppTheme();
        posEditor = mRequest.getPosEditor();
        posSolution = mRequest.getPosSolution();
        posVersion = mRequest.getPosVersion();
        posKeyboardAvailable = mRequest.isPosKeyboardAvailable();
        posDisplayAvailable = mRequest.getPosDisplayAvailable();

        try {
            terminalIp = mRequest.getTerminalIp();

            if (mRequest.getConnectedTerminal() != null && mRequest.getConnectedTerminal().getConnectivity() == Connectivity.USB) {
                pairing = "USB";
            } else {
                if (terminalIp == null || terminalIp.isEmpty()) {
                    // By default, consider bluetooth is used
                    pairing = "BT";
                    // If a terminal was paired, let's reuse it
                    terminalLabel = mRequest.getConnectedTerminal() == null ? null : mRequest.getConnectedTerminal().getLabel();
                    if (terminalLabel != null && terminalLabel.length() > 0) {
                        pairing = "BT://" + terminalLabel;
                    }
                } else {
                    pairing = terminalIp + ":8888";
                }
            }
            // Saved before the library starts, so later non-login requests can start the library
            // from this pairing.
            AllPosClient.saveSettings(username, merchantId, pairing);

            // A positive status means the library started. A failure throws into the catch, which
            // only logs it; the login message is still built and sent, and the send result decides
            // the callback.
            int lib_return = nepLib.initLib(pairing);
            if (lib_return <= 0) {
                AppLogger.error("AllPosClient() Unable to init NepLib, status = " + lib_return);
                throw new Exception("unable to init dll");
            } else {
                AppLogger.info("AllPosClient() Init NepLib OK");
                libInitialized = true;
            }
        } catch (Exception e) {
            AppLogger.error("processLoginRequest() " + e);
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            AppLogger.error("processLoginRequest() " + errors.toString());
        }

        long msgHandle = nepLib.createMessage();

        // Determine the token to used
        String sentToken = null;

        // Only a token carried by the request is sent; the field was cleared above.
        if (mRequest.getToken() != null && !mRequest.getToken().isEmpty()) {
            sentToken = mRequest.getToken();
        }

        AppLogger.info("fillLoginMessage() start");
        int ret = nepLib.setField("MESSAGE_NAME", "PosRequest", msgHandle);
        if (ret <= 0) {
            AppLogger.error("fillLoginMessage() SetNepField for MESSAGE_NAME returned " + ret);
        }
        ret = nepLib.setField("MESSAGE_TYPE", "Login", msgHandle);
        if (ret <= 0) {
            AppLogger.error("fillLoginMessage() SetNepField for MESSAGE_TYPE returned " + ret);
        }
        // The CLI flag is requested only when the application's callback implements CliCallback.
        if (uiCallback instanceof CliCallback) {
            ret = nepLib.setField("CLI", "1", msgHandle);
            if (ret <= 0) {
                AppLogger.error("fillLoginMessage() SetNepField for CLI returned " + ret);
            }
        }
        // Incremented before being written: with the counter at 4, the login goes out with
        // MESSAGE_ID 5.
        messageCounter++;
        setMessageId(msgHandle);

        // Optional fields are skipped when null, and most also when empty. A non-positive setField
        // result is only logged.
        if (username != null && !username.isEmpty()) {
            ret = nepLib.setField("USER", username, msgHandle);
            if (ret <= 0) {
                AppLogger.warn("fillLoginMessage() SetNepField for USER returned " + ret);
            }
        }
        if (password != null && !password.isEmpty()) {
            ret = nepLib.setField("PASSWORD", password, msgHandle);
            if (ret <= 0) {
                AppLogger.warn("fillLoginMessage() SetNepField for PASSWORD returned " + ret);
            }
        }
        if (sentToken != null && !sentToken.isEmpty()) {
            ret = nepLib.setField("TOKEN", sentToken, msgHandle);
            if (ret <= 0) {
                AppLogger.warn("fillLoginMessage() SetNepField for TOKEN returned " + ret);
            }
        }
        if (webserviceURL != null) {
            ret = nepLib.setField("WEB_SERVICE_URL", webserviceURL, msgHandle);
            if (ret <= 0) {
                AppLogger.warn("fillLoginMessage() SetNepField for WEB_SERVICE_URL returned " + ret);
            }
        }
        if (merchantId != null) {
            ret = nepLib.setField("MERCHANT_CODE", merchantId, msgHandle);
            if (ret <= 0) {
                AppLogger.warn("fillLoginMessage() SetNepField for MERCHANT_CODE returned " + ret);
            }
        }
        if (cashierId != null) {
            ret = nepLib.setField("CASHIER_ID", cashierId, msgHandle);
            if (ret <= 0) {
                AppLogger.warn("fillLoginMessage() SetNepField for CASHIER_ID returned " + ret);
            }
        }
        if (posEditor != null) {
            ret = nepLib.setField("POS_EDITOR", posEditor, msgHandle);
            if (ret <= 0) {
                AppLogger.warn("fillLoginMessage() SetNepField for POS_EDITOR returned " + ret);
            }
        }
        if (posSolution != null) {
            ret = nepLib.setField("POS_SOLUTION", posSolution, msgHandle);
            if (ret <= 0) {
                AppLogger.warn("fillLoginMessage() SetNepField for POS_SOLUTION returned " + ret);
            }
        }
        if (posVersion != null) {
            ret = nepLib.setField("POS_VERSION", posVersion, msgHandle);
            if (ret <= 0) {
                AppLogger.warn("fillLoginMessage() SetNepField for POS_VERSION returned " + ret);
            }
        }
        if (terminalType != null) {
            ret = nepLib.setField("TERMINAL_TYPE", terminalType.toString(), msgHandle);
            if (ret <= 0) {
                AppLogger.warn("fillLoginMessage() SetNepField for TERMINAL_TYPE returned " + ret);
            }
        }
        // Always sent as "1" or "0".
        ret = nepLib.setField("UPDATE_ACTIVATED", updateActivated ? "1" : "0", msgHandle);
        if (ret <= 0) {
            AppLogger.warn("fillLoginMessage() SetNepField for UPDATE_ACTIVATED returned " + ret);
        }
        // The capability string starts with "4" followed by the display flag, or "41" when the
        // request leaves it null; BitUtil then combines it with "11" or "01" depending on the
        // keyboard.
        String capabilities;
        if (posDisplayAvailable != null) {
            capabilities = "4" + posDisplayAvailable;
        } else {
            capabilities = "41";
        }
        nepLib.setField("POS_CAPABILITIES", posKeyboardAvailable ? BitUtil.combine(capabilities, "11") : BitUtil.combine(capabilities, "01"), msgHandle);
        if (appTheme != null) {
            ret = nepLib.setField("APP_THEME", appTheme, msgHandle);
            if (ret <= 0) {
                AppLogger.warn("fillLoginMessage() SetNepField for APP_THEME returned " + ret);
            }
        }
        AppLogger.info("fillLoginMessage() end");

        // Envoi de la demande
        int lib_return = nepLib.sendMessage(msgHandle);
        // A negative or zero send result is reported at once with koStatus or ackStatus. A
        // positive one arms runningRequest and the real answer arrives through the receive loop.
        // The message is released in every case.
        if (lib_return < 0) {
            AppLogger.error("processLoginRequest() SendNepMessage() response ko : " + lib_return);
            sendToCallback(new LoginResponse(ResultEnumeration.ERROR.xmlValue(), koStatus, null, null, null, -1, null, null, null, -1, null));
        } else if (lib_return == 0) {
            AppLogger.warn("processLoginRequest() SendNepMessage() problem Ack : " + lib_return);
            sendToCallback(new LoginResponse(ResultEnumeration.ERROR.xmlValue(), ackStatus, null, null, null, -1, null, null, null, -1, null));
        } else {
            AppLogger.info("processLoginRequest() Watchdog ready");
            runningRequest = new LoginResponse(ResultEnumeration.ERROR.xmlValue(), readyStatus, null, null, null, -1, null, null, null, -1, null);
        }

        // Release message
        nepLib.releaseMessage(msgHandle);
        AppLogger.info("processLoginRequest() end");
    }

    /**
     * Fill all information of a transaction message
     *
     * @param mRequest
     * @param msgHandle
     */
    private void fillTrsMessage(TransactionRequest mRequest, long msgHandle) {
        // Fills the transaction request message, choosing MESSAGE_TYPE and any SUB_MESSAGE_TYPE
        // from the request type, resolving the token, and adding optional fields only when
        // present.
        AppLogger.info("fillTrsMessage() start");

        AppContext nepLib = AllPosClient.nepLib;

        String transactionType = null;

        String lastDueDate = mRequest.getLastDueDate();
        // Hyphens are removed, so "yyyy-MM-dd" becomes "yyyyMMdd".
        if ( lastDueDate != null && !lastDueDate.isEmpty()) {
            lastDueDate = lastDueDate.replaceAll("-", "");
            nepLib.setField("LAST_DUE_DATE", lastDueDate, msgHandle);
        }

        String serviceLabel = mRequest.getServiceLabel();
        // Set first; the wallet types below set SERVICE_LABEL again to their own value.
        if ( serviceLabel != null && !serviceLabel.isEmpty()) {
            nepLib.setField("SERVICE_LABEL", serviceLabel, msgHandle);
        }

        // VAD and MOTO variants share their base type and add SUB_MESSAGE_TYPE "VAD";
        // INITIAL_RESERVATION_VAD adds it and falls through to the reservation type. An unhandled
        // type leaves transactionType null, which is still passed as MESSAGE_TYPE.
        switch (mRequest.getType()) {
            case INITIAL_RESERVATION_VAD:
                // Transaction VAD
                nepLib.setField("SUB_MESSAGE_TYPE", "VAD", msgHandle);
                // fall through
            case INITIAL_RESERVATION:
                transactionType = "InitialReservation";
                break;
            case ONE_TIME_RESERVATION:
                transactionType = "OneTimeReservation";
                break;
            case CLOSURE:
                transactionType = "ClosingPayment";
                break;
            case DEBIT:
                transactionType = "Debit";
                break;
            case DEBIT_DIFFERED:
                transactionType = "Debit_Differed";
                break;
            case REFUND:
                transactionType = "Refund";
                break;
            case REVERSAL:
                transactionType = "Reversal";
                break;
            case REPRINT:
                transactionType = "Reprint";
                break;
            case LAST_TRANSACTION:
                transactionType = "LastTransaction";
                break;
            case ADVICE_DEBIT:
                transactionType = "Advice_Debit";
                break;
            case DEBIT_WALLET_WIZEO:
                transactionType = "Debit";
                nepLib.setField("SERVICE_LABEL", "NxCB", msgHandle);
                break;
            case REVERSAL_WALLET_WIZEO:
                transactionType = "Reversal";
                nepLib.setField("SERVICE_LABEL", "NxCB", msgHandle);
                break;
            case CARD_BALANCE:
                transactionType = "Report";
                nepLib.setField("SUB_MESSAGE_TYPE", "HardwareReport", msgHandle);
                break;
            case REPORT_SUMMARY:
                transactionType = "Report";
                nepLib.setField("SUB_MESSAGE_TYPE", "SummaryReport", msgHandle);
                break;
            case REPORT_RECONCILIATION:
                transactionType = "Report";
                nepLib.setField("SUB_MESSAGE_TYPE", "ReconciliationReport", msgHandle);
                break;
            case DEBIT_VAD:
            case DEBIT_MOTO:
                // Transaction VAD
                nepLib.setField("SUB_MESSAGE_TYPE", "VAD", msgHandle);
                transactionType = "Debit";
                break;
            case REFUND_VAD:
            case REFUND_MOTO:
                // Transaction VAD
                nepLib.setField("SUB_MESSAGE_TYPE", "VAD", msgHandle);
                transactionType = "Refund";
                break;
            case REVERSAL_VAD:
            case REVERSAL_MOTO:
                // Transaction VAD
                nepLib.setField("SUB_MESSAGE_TYPE", "VAD", msgHandle);
                transactionType = "Reversal";
                break;
            case ALL_REPORT:
                nepLib.setField("SUB_MESSAGE_TYPE", mRequest.getSubMessageType(), msgHandle);
                transactionType = "Report";
                break;
            default:
                AppLogger.error("fillTrsMessage() Unknow type of transaction");
                break;
        }

        // EFT Request
        nepLib.setField("MESSAGE_NAME", "PosRequest", msgHandle);
        nepLib.setField("MESSAGE_TYPE", transactionType, msgHandle);
        // New request, new id: the counter is incremented before setMessageId writes it.
        messageCounter++;
        setMessageId(msgHandle);

        // On envoi le Token si on l'a, sinon on regarde dans le fichier settings
        if (mRequest.getToken() != null && !mRequest.getToken().isEmpty()) {
            // Token priority: the request's own token, then the one kept from the last login, then
            // the saved user and merchant plus the token stored in preferences.
            nepLib.setField("TOKEN", mRequest.getToken(), msgHandle);
        } else if (token != null && !token.isEmpty()) {
            nepLib.setField("TOKEN", token, msgHandle);
        } else {
            String savedSettings = ByteUtil.readFile(AppContext.context);

            // On peut encore recuperer le user et le merchant
            if (savedSettings != null) {
                // Example: "u;m;BT;" gives ["u", "m", "BT"], so USER "u" and MERCHANT_CODE "m" are
                // sent.
                String[] parts = savedSettings.split(";");
                String paramPart;
                if (parts.length > 0) {
                    paramPart = parts[0];
                    if (paramPart != null && !paramPart.isEmpty()) {
                        nepLib.setField("USER", paramPart, msgHandle);
                    }
                }

                if (parts.length > 1) {
                    paramPart = parts[1];
                    if (paramPart != null && !paramPart.isEmpty()) {
                        nepLib.setField("MERCHANT_CODE", paramPart, msgHandle);
                    }
                }
            }
            // Reading the preference also refills the field, so later requests take the second
            // branch.
            token = PreferenceStore.getString(context, "allPosToken", null);
            if (token != null && !token.isEmpty()) {
                nepLib.setField("TOKEN", token, msgHandle);
            }
        }

        // Champs d'un paiement CB quelque soit le type !
        nepLib.setField("AMOUNT", Long.toString(mRequest.getAmount()), msgHandle);
        // Amount and currency are sent for every type, so getCurrency() must not return null.
        nepLib.setField("CURRENCY_CODE", Integer.toString(mRequest.getCurrency().getNumericalCode()), msgHandle);
        nepLib.setField("CURRENCY_FRACTION", Integer.toString(mRequest.getCurrency().getFraction()), msgHandle);
        nepLib.setField("CURRENCY_ALPHA", mRequest.getCurrency().getAlphaCode(), msgHandle);

        // Positionnement du format de l'impression sur le terminal
        nepLib.setField("TICKET_TYPE", "51", msgHandle);

        // htmlTicket is a Boolean, so a null value is treated as false.
        if (mRequest.htmlTicket != null && mRequest.htmlTicket) {
            nepLib.setField("TICKET_FORMAT", "HTML", msgHandle);
        }

        // Boolean.toString() gives "true" or "false", so this field is always sent.
        String isForceCallValue = Boolean.toString(mRequest.isForceCall());
        if (!isForceCallValue.isEmpty()) {
            nepLib.setField("IS_FORCED_CALL", isForceCallValue, msgHandle);
        }

        // Champs facultatifs
        if (mRequest.getMerchantTransactionId() != null && !mRequest.getMerchantTransactionId().isEmpty()) {
            nepLib.setField("MERCHANT_TRS_ID", mRequest.getMerchantTransactionId(), msgHandle);
        }

        // Ajout d'un identifiant de reservation
        if (mRequest.getReservationId() != null && !mRequest.getReservationId().isEmpty()) {
            nepLib.setField("RESERVATION_ID", mRequest.getReservationId(), msgHandle);
        }

        // Without reservation ID, the transaction ID is used for reservations and closures
        if (mRequest.getReservationId() == null && mRequest.getMerchantTransactionId() != null) {
            // Applies only when the reservation id is null, not merely empty. Example: reservation
            // null, transaction id "M1", type InitialReservation gives RESERVATION_ID "M1".
            if (mRequest.getMerchantTransactionId() != null && !mRequest.getMerchantTransactionId().isEmpty()) {
                if (transactionType != null) {
                    if (transactionType.contentEquals("InitialReservation") || transactionType.contentEquals("ClosingPayment")) {
                        AppLogger.warn("fillTrsMessage() Transaction ID used as reservation ID (set reservation ID instead)");
                        nepLib.setField("RESERVATION_ID", mRequest.getMerchantTransactionId(), msgHandle);
                    }
                }
            }
        }

        if (mRequest.getRefMerchantTransactionId() != null && !mRequest.getRefMerchantTransactionId().isEmpty()) {
            nepLib.setField("REF_MERCHANT_TRS_ID", mRequest.getRefMerchantTransactionId(), msgHandle);
        }

        if (mRequest.getPrivateData() != null && !mRequest.getPrivateData().isEmpty()) {
            nepLib.setField("MERCHANT_PRIVATE_DATA", mRequest.getPrivateData(), msgHandle);
        }

        if (mRequest.getMeanOfPayment() != null && !mRequest.getMeanOfPayment().isEmpty()) {
            nepLib.setField("MEAN_OF_PAYMENT", mRequest.getMeanOfPayment(), msgHandle);
        }

        if (mRequest.getWalletData() != null && !mRequest.getWalletData().isEmpty()) {
            nepLib.setField("WALLET_DATA", mRequest.getWalletData(), msgHandle);
        }

        if (mRequest.getCashierID() != null && !mRequest.getCashierID().isEmpty()) {
            nepLib.setField("CASHIER_ID", mRequest.getCashierID(), msgHandle);
        }

        // Identification de la solution back office en charge d'envoyer les requetes
        if (mRequest.getPosEditor() != null) {
            nepLib.setField("POS_EDITOR", mRequest.getPosEditor(), msgHandle);
        }

        if (mRequest.getPosSolution() != null) {
            nepLib.setField("POS_SOLUTION", mRequest.getPosSolution(), msgHandle);
        }

        if (mRequest.getPosVersion() != null) {
            nepLib.setField("POS_VERSION", mRequest.getPosVersion(), msgHandle);
        }

        if (mRequest.isCardRemovalBeforeResponse()) {
            nepLib.setField("IS_CARD_REMOVAL_BEFORE_RESPONSE", "1", msgHandle);
        }

        // Parametres POS capabilities
        String temp;
        // Built from the ticket-management digit (default "4") and the display flag (default "1"),
        // then combined with the keyboard bits and the deferred-debit and partial-auth bits.
        // Example: all defaults, no keyboard, deferred debit only give "41", combined with "01"
        // and then with "01".
        if (mRequest.getTicketManagement() != null) {
            temp = String.valueOf(mRequest.getTicketManagement());
        } else {
            temp = "4";
        }

        if (mRequest.getPosDisplayAvailable() != null) {
            temp += mRequest.getPosDisplayAvailable();
        } else {
            temp += "1";
        }

        if(mRequest.isPosKeyboardAvailable()){
            temp = BitUtil.combine(temp, "11");
        } else {
            temp = BitUtil.combine(temp, "01");
        }

        // The combined case has its own pattern; with neither flag, no extra bits are combined.
        if (mRequest.isPosDeferredDebitSupported() && mRequest.isPosPartialAuthSupported()) {
            temp = BitUtil.combine(temp, "011");
        } else if (mRequest.isPosDeferredDebitSupported()) {
            temp = BitUtil.combine(temp, "01");
        } else if (mRequest.isPosPartialAuthSupported()) {
            temp = BitUtil.combine(temp, "001");
        }

        nepLib.setField("POS_CAPABILITIES", temp, msgHandle);


        /**
         * Merchant is asking for CARD token
         */
        if (mRequest.isEnrolCard()) {
            // Enrolment is sent only when requested; it is never sent as "0".
            nepLib.setField("ENROLMENT", "1", msgHandle);
        }

        if (mRequest.getCardToken() != null && !mRequest.getCardToken().isEmpty()) {
            nepLib.setField("CARD_TOKEN", mRequest.getCardToken(), msgHandle);
        }


        /**
         * Tip feature
         */
        if (mRequest.getTipsAmount() != null) {
            nepLib.setField("TIPS_AMOUNT", Long.toString(mRequest.getTipsAmount()), msgHandle);
        }


        /**
         * Debit Advice
         */
        String adviceId = mRequest.getAdviceId();
        if (adviceId != null && !adviceId.isEmpty()) {
            nepLib.setField("TRS_ADVICE_IDENTIFIER", adviceId, msgHandle);
        }


        if (mRequest.getLunchVoucherEligibleAmount() != null) {
            nepLib.setField("LUNCH_VOUCHER_ELIGIBLE_AMOUNT", Long.toString(mRequest.getLunchVoucherEligibleAmount()), msgHandle);
        }


        /**
         * SDK customisation Label
         */
        if (mRequest.getAppTheme() != null) {
            nepLib.setField("APP_THEME", mRequest.getAppTheme(), msgHandle);
        }


        AppLogger.info("fillTrsMessage() end");
    }

    /**
     * Send a Transaction request to the POS
     *
     * @param request
     */
    private void processTransactionRequest(TransactionRequest request) {
        // Sends a transaction and either reports a send failure at once or arms runningRequest.
        // The outcome then arrives through run() and getTransactionMessage.
        AppLogger.info("processTransactionRequest() start");
        if (AppLogger.isLoggable(Level.INFO)) {
            AppLogger.info("processTransactionRequest() SilentMode: " + BluetoothConnection.autoSelect + " EasyPairing: " + BluetoothConnection.retryOnFailure);
        }

        long msgHandle = nepLib.createMessage();
        fillTrsMessage(request, msgHandle);

        // The send status follows the same rule as elsewhere: negative is a failure, 0 an
        // acknowledgement problem, positive success.
        int lib_return = nepLib.sendMessage(msgHandle);
        if (lib_return < 0) {
            AppLogger.error("processTransactionRequest() SendNepMessage() response ko : " + lib_return);
            // Failure responses come from NepClient.createErrorResponse with code 105 for a
            // negative status and 106 for zero.
            sendToCallback(NepClient.createErrorResponse(105));
        } else if (lib_return == 0) {
            AppLogger.warn("processTransactionRequest() SendNepMessage() problem Ack : " + lib_return);
            sendToCallback(NepClient.createErrorResponse(106));
        } else {
            // Clears completion state shared through RequestState before the new transaction
            // starts waiting.
            RequestState.completionTag = null;
            RequestState.completionValue = null;

            AppLogger.info("processTransactionRequest() Watchdog ready");
            // Placeholder built from code 104; it only marks that a request is outstanding.
            runningRequest = NepClient.createErrorResponse(104);
        }

        // Free Sylavex memory
        nepLib.releaseMessage(msgHandle);
        AppLogger.info("processTransactionRequest() end");
    }

    /**
     * Send a info request to the EFT device
     *
     * @param mRequest
     */
    private void processGetInfoRequest(TerminalInfoRequest mRequest) {
        // Asks the terminal for its TerminalInfo status; the answer is parsed by getStatusMessage.
        AppLogger.info("processGetInfoRequest() start");

        long msgHandle = nepLib.createMessage();
        nepLib.setField("MESSAGE_NAME", "PosRequest", msgHandle);
        nepLib.setField("MESSAGE_TYPE", "Status", msgHandle);
        nepLib.setField("SUB_MESSAGE_TYPE", "TerminalInfo", msgHandle);

        messageCounter++;
        setMessageId(msgHandle);

        int lib_return = nepLib.sendMessage(msgHandle);
        if (lib_return < 0) {
            AppLogger.error("processGetInfoRequest() SendNepMessage() response ko : " + lib_return);
            // On a failed send the application gets an empty TerminalInformation with count -1,
            // for a negative and a zero status alike.
            sendToCallback(new TerminalInformation(null, null, null, null, null, -1));
        } else if (lib_return == 0) {
            AppLogger.warn("processGetInfoRequest() SendNepMessage() problem Ack : " + lib_return);
            sendToCallback(new TerminalInformation(null, null, null, null, null, -1));
        } else {
            AppLogger.info("processGetInfoRequest() Watchdog ready");
            runningRequest = new TerminalInformation(null, null, null, null, null, -1);
        }

        // Free Sylavex memory
        nepLib.releaseMessage(msgHandle);
        AppLogger.info("processGetInfoRequest() end");
    }

    /**
     * Send a Logout request to the EFT device
     *
     * @param mRequest
     */
    private void processLogoutRequest(FetchRequest mRequest) {
        // A FetchRequest is sent as a Logout message; getLogoutMessage turns the answer into a
        // FetchResponse.
        AppLogger.info("processLogoutRequest() start");

        long msgHandle = nepLib.createMessage();
        nepLib.setField("MESSAGE_NAME", "PosRequest", msgHandle);
        nepLib.setField("MESSAGE_TYPE", "Logout", msgHandle);

        messageCounter++;
        setMessageId(msgHandle);

        int lib_return = nepLib.sendMessage(msgHandle);
        if (lib_return < 0) {
            AppLogger.error("processLogoutRequest() SendNepMessage() response ko : " + lib_return);
            // Send failures use the shared status objects, koStatus for a negative result and
            // ackStatus for zero.
            sendToCallback(new FetchResponse(ResultEnumeration.ERROR.xmlValue(), koStatus, -1));
        } else if (lib_return == 0) {
            AppLogger.warn("processLogoutRequest() SendNepMessage() problem Ack : " + lib_return);
            sendToCallback(new FetchResponse(ResultEnumeration.ERROR.xmlValue(), ackStatus, -1));
        } else {
            AppLogger.info("processLogoutRequest() Watchdog ready");
            runningRequest = new FetchResponse(ResultEnumeration.ERROR.xmlValue(), readyStatus, -1);
        }

        // Free Sylavex memory
        nepLib.releaseMessage(msgHandle);
        AppLogger.info("processLogoutRequest() end");
    }

    private void processAbortRequest(AbortRequest request) {
        // Sends an abort for the operation in progress without touching runningRequest, so the
        // terminal's answer, type 9, still reaches the transaction parser.
        AppLogger.info("processAbortRequest() start");
        // When isD177Terminal is true, nothing is sent and the application receives no callback
        // for the abort.
        if (!isD177Terminal) {
            // Preparation du message a envoyer
            long msgHandle = nepLib.createMessage();

            // Remplissage d'un message EFT
            AppLogger.info("fillAbortMessage() start");
            int ret = nepLib.setField("MESSAGE_NAME", "PosAbort", msgHandle);
            if (ret <= 0) {
                AppLogger.warn("fillAbortMessage() SetNepField for MESSAGE_NAME returned " + ret);
            }
            ret = nepLib.setField("MESSAGE_TYPE", "PosAbort", msgHandle);
            if (ret <= 0) {
                AppLogger.warn("fillAbortMessage() SetNepField for MESSAGE_TYPE returned " + ret);
            }
            // No increment: the abort carries the id of the request it cancels.
            setMessageId(msgHandle);
            AppLogger.info("fillAbortMessage() end");

            // Envoi de la demande, sans attendre de reponse
            int lib_return = nepLib.sendMessage(msgHandle);
            // Only failures are reported; success waits for the terminal's answer to the running
            // request.
            if (lib_return < 0) {
                AppLogger.error("processAbortRequest() SendNepMessage() response ko : " + lib_return);
                sendToCallback(NepClient.createErrorResponse(105));
            } else if (lib_return == 0) {
                AppLogger.warn("processAbortRequest() SendNepMessage() problem Ack : " + lib_return);
                sendToCallback(NepClient.createErrorResponse(106));
            }

            // Free Sylavex memory
            nepLib.releaseMessage(msgHandle);
        } else
        {
            AppLogger.warn("processAbortRequest() Abort request not allowed on D177!");
        }
        AppLogger.info("processAbortRequest() end");
    }

    /**
     * Send UIRequest to terminal
     *
     * @param request
     */
    private void processUIRequest(UIRequest request) {
        // Sends a display request to the terminal. Every action type goes out as EftDisplay, with
        // an optional image and text.
        AppLogger.info("processUIRequest()");

        long msgHandle = nepLib.createMessage();
        // Incremented like any new request before the id is written.
        messageCounter++;

        setMessageId(msgHandle);

        nepLib.setField("TIMEOUT", String.valueOf(request.getTimeoutMs()), msgHandle);
        nepLib.setField("MESSAGE_NAME", "PosRequest", msgHandle);

        switch (request.getActionType()) {
            case MESSAGE:
            default:
                nepLib.setField("MESSAGE_TYPE", "EftDisplay", msgHandle);
        }

        if (request.getImageBase64() != null && !request.getImageBase64().isEmpty()) {
            nepLib.setField("IMAGE", request.getImageBase64(), msgHandle);
        }

        if (request.getMessage() != null && !request.getMessage().isEmpty()) {
            nepLib.setField("TEXT", request.getMessage(), msgHandle);
        }

        // In no-ACK mode the terminal is told not to answer, so this request finishes as soon as
        // it is sent.
        if (noAckMode) {
            nepLib.setField("SUB_MESSAGE_TYPE", "NO_ACK", msgHandle);
        }

        int lib_return = nepLib.sendMessage(msgHandle);
        if (lib_return < 0) {
            AppLogger.error("processUIRequest() SendNepMessage() response ko : " + lib_return);
            // Failures end the caller's wait at once through a UiRequestEnded, which also clears
            // runningRequest.
            sendToCallback(new UiRequestEnded());
        } else if (lib_return == 0) {
            AppLogger.warn("processUIRequest() SendNepMessage() problem Ack : " + lib_return);
            sendToCallback(new UiRequestEnded());
        } else if (noAckMode) {
            // No placeholder is armed: the flag ends the caller's wait directly.
            uiRequestEnded = true;
        } else {
            AppLogger.info("processUIRequest() Watchdog ready");
            // The placeholder is replaced when the terminal's EftDisplay answer, type 20, sends a
            // real UiRequestEnded.
            runningRequest = new UiRequestEnded();
        }

        // Free Sylavex memory
        nepLib.releaseMessage(msgHandle);
    }

    /**
     * Forward the request to the appropriate process based on request/transaction type
     *
     * @param request
     */
    public final void processRequest(SylavexRequest request) {
        // Cleared for every request, so silent mode applies only while the latest request is a
        // login.
        currentLoginRequest = null;

        // Logging must not stop the request: a failing toString(), for example on a null request,
        // is ignored.
        try {
            if (AppLogger.isLoggable(Level.INFO)) {
                AppLogger.info(request.toString());
            }
        } catch (Exception e) {
        }

        // Reset the library
        if (libInitialized) {
            // The connection is reset before each request once the library is running.
            nepLib.connection.reset();
        }

        if (request instanceof LoginRequest) {
            pendingLoginRequest = (LoginRequest) request;

            // Save currentLoginRequest
            currentLoginRequest = pendingLoginRequest;

            // Silent mode is passed to BluetoothConnection.autoSelect before any pairing.
            BluetoothConnection.autoSelect = pendingLoginRequest.isSilentMode();

            // A reserved marker password takes a separate path: the library is started here and
            // login goes through the inherited loginWithCredentials with the device id and model
            // instead of processLoginRequest.
            if (pendingLoginRequest.getPassword() != null && pendingLoginRequest.getPassword().contentEquals("__R3S3T_P@SSW0RD__")) {

                try {
                    String pairing = null;
                    String terminalIp = null;

                    terminalIp = ((LoginRequest) request).getTerminalIp();

                    // Same pairing rules as processLoginRequest: USB, then Bluetooth with an
                    // optional label, then IP with port 8888.
                    if (((LoginRequest) request).getConnectedTerminal() != null && ((LoginRequest) request).getConnectedTerminal().getConnectivity() == Connectivity.USB) {
                        pairing = "USB";
                    } else {
                        if (terminalIp == null || terminalIp.isEmpty()) {
                            // By default, consider bluetooth is used
                            pairing = "BT";
                            // If a terminal was paired, let's reuse it
                            String terminalLabel = null;
                            if (((LoginRequest) request).getConnectedTerminal() != null) {
                                terminalLabel = ((LoginRequest) request).getConnectedTerminal().getLabel();
                            }
                            if (terminalLabel != null && terminalLabel.length() > 0) {
                                pairing = "BT://" + terminalLabel;
                            }
                        } else {
                            pairing = terminalIp + ":8888";
                        }
                    }

                    AllPosClient.saveSettings(((LoginRequest) request).getUsername(), ((LoginRequest) request).getMerchantId(), pairing);

                    // Here a start failure aborts the path, unlike processLoginRequest, which
                    // still sends.
                    int lib_return = nepLib.initLib(pairing);
                    if (lib_return <= 0) {
                        AppLogger.error("AllPosClient() Unable to init NepLib, status = " + lib_return);
                        throw new Exception("unable to init dll");
                    } else {
                        AppLogger.info("AllPosClient() Init NepLib OK");
                        libInitialized = true;
                    }

                    loginWithCredentials((LoginRequest) request, settings.getDeviceId(), null, DeviceInfo.getDeviceModel());
                } catch (Exception e) {
                    AppLogger.error("processLoginRequest() " + e);
                    StringWriter errors = new StringWriter();
                    e.printStackTrace(new PrintWriter(errors));
                    AppLogger.error("processLoginRequest() " + errors.toString());

                    // Errors go straight to uiCallback with extended result 105, bypassing
                    // sendToCallback, so runningRequest and the 116 tagging are not touched.
                    ArrayList<Integer> extendedResult = new ArrayList<>(1);
                    extendedResult.add(105);
                    uiCallback.loginEnded(new LoginResponse(ResultEnumeration.ERROR.xmlValue(), extendedResult, null, null, null, -1, null, null, null, -1, null));
                }
            }
            else if (pendingLoginRequest.getToken() != null && (pendingLoginRequest.getToken().startsWith("__CH@NG3_P@SSW0RD__"))) {
                // A token starting with a reserved marker prefix starts the library the same way,
                // then logs in with the inherited loginWithToken.
                try {
                    String pairing = null;
                    String terminalIp = null;

                    terminalIp = ((LoginRequest) request).getTerminalIp();

                    if (((LoginRequest) request).getConnectedTerminal() != null && ((LoginRequest) request).getConnectedTerminal().getConnectivity() == Connectivity.USB) {
                        pairing = "USB";
                    } else {
                        if (terminalIp == null || terminalIp.isEmpty()) {
                            // By default, consider bluetooth is used
                            pairing = "BT";
                            // If a terminal was paired, let's reuse it
                            String terminalLabel = null;
                            if (((LoginRequest) request).getConnectedTerminal() != null) {
                                terminalLabel = ((LoginRequest) request).getConnectedTerminal().getLabel();
                            }
                            if (terminalLabel != null && terminalLabel.length() > 0) {
                                pairing = "BT://" + terminalLabel;
                            }
                        } else {
                            pairing = terminalIp + ":8888";
                        }
                    }

                    AllPosClient.saveSettings(((LoginRequest) request).getUsername(), ((LoginRequest) request).getMerchantId(), pairing);

                    int lib_return = nepLib.initLib(pairing);
                    if (lib_return <= 0) {
                        AppLogger.error("AllPosClient() Unable to init NepLib, status = " + lib_return);
                        throw new Exception("unable to init dll");
                    } else {
                        AppLogger.info("AllPosClient() Init NepLib OK");
                        libInitialized = true;
                    }

                    // Sending the Login using the Token
                    loginWithToken((LoginRequest) request, settings.getDeviceId(), null, DeviceInfo.getDeviceModel());

                } catch (Exception e) {
                    AppLogger.error("processLoginRequest() " + e);
                    StringWriter errors = new StringWriter();
                    e.printStackTrace(new PrintWriter(errors));
                    AppLogger.error("processLoginRequest() " + errors.toString());

                    ArrayList<Integer> extendedResult = new ArrayList<>(1);
                    extendedResult.add(105);
                    uiCallback.loginEnded(new LoginResponse(ResultEnumeration.ERROR.xmlValue(), extendedResult, null, null, null, -1, null, null, null, -1, null));
                }
            }
            else {
                // Normal logins build and send the Login message themselves.
                processLoginRequest(pendingLoginRequest);
            }
        } else {

            // Non-login requests that find the library stopped try the pairing saved by
            // saveSettings. The request is dispatched either way.
            if (!libInitialized) {
                AppLogger.info("initNepLibIfNeeded() Sylavex library is not initialised");
                String settings = ByteUtil.readFile(AppContext.context);

                if (settings != null && !settings.isEmpty()) {
                    String[] parts = settings.split(";");
                    String pairing = null;

                    if (parts != null && parts.length > 2) {
                        pairing = parts[2];
                        if (pairing != null && !pairing.isEmpty()) {
                            int lib_return = nepLib.initLib(pairing);
                            if (lib_return <= 0) {
                                AppLogger.error("initNepLibIfNeeded() Unable to init NepLib, status = " + lib_return);
                            } else {
                                AppLogger.info("initNepLibIfNeeded() Init NepLib OK");
                                libInitialized = true;
                            }
                        }
                    }
                }
            }

            // A null request or an unsupported type reaches the final branch and is only logged.
            if (request instanceof TransactionRequest) {
                processTransactionRequest((TransactionRequest) request);
            } else if (request instanceof TerminalInfoRequest) {
                processGetInfoRequest((TerminalInfoRequest) request);
            } else if (request instanceof FetchRequest) {
                processLogoutRequest((FetchRequest) request);
            } else if (request instanceof AbortRequest) {
                processAbortRequest((AbortRequest) request);
            } else if (request instanceof UIRequest) {
                processUIRequest((UIRequest) request);
            } else {
                AppLogger.error("processRequest() request unknown");
            }
        }
    }

    /**
     * Thread loop
     */
    @Override
    public void run() {
        // Thread loop. A queued request always goes first; when none is queued and the library is
        // running, the loop polls for one message; otherwise it sleeps. Requests are handled on
        // this same thread, so a long handler, such as the 75 s update wait, delays both receiving
        // and queued requests.
        List<SylavexRequest> callbackList = pendingItems;
        running = true;
        AppLogger.info("[AllPosClient] - run()");
        SylavexRequest request;

        AppContext nepLib = AllPosClient.nepLib;
        long messageHandle = 0L;
        int ret;

        try {
            while (running) {
                // Dispatch requests
                if (!callbackList.isEmpty()) {
                    // One request is handled per pass, and the queue is checked again before the
                    // next receive.
                    request = callbackList.remove(0);

                    processRequest(request);

                    if (!callbackList.isEmpty()) {
                        AppLogger.info("[AllPosClient] - run() there is already a waiting request to proceed !");
                    }

                } else {
                    if (libInitialized) {
                        // Wait for server request (to manage interactions)
                        if (messageHandle == 0L) {
                            // One receive handle is kept across passes and replaced only after a
                            // message or an error.
                            messageHandle = nepLib.createMessage();
                        }

                        ret = nepLib.receiveMessage(messageHandle);
                        // A negative status triggers a 50 ms pause and a fresh handle before the
                        // next attempt; 0 keeps the same handle and polls again.
                        if (ret < 0) {
                            AppLogger.warn("run() ReceiveNepMessage error, status = " + ret);

                            // ByteUtil.sleep returns -1 on interruption, which is turned into an
                            // exception that ends the loop.
                            if (ByteUtil.sleep(50) == -1) {
                                throw new Exception("Thread interrupted");
                            }

                            nepLib.releaseMessage(messageHandle);
                            messageHandle = nepLib.createMessage();
                        } else if (ret != 0) {
                            // The handle is released only after dealMessage and any replies built
                            // inside it have finished.
                            AppLogger.info("run() ReceiveNepMessage Message received");
                            dealMessage(messageHandle);

                            nepLib.releaseMessage(messageHandle);
                            messageHandle = nepLib.createMessage();
                        }
                    } else {
                        // Without a running library the loop idles in 100 ms steps and frees any
                        // receive handle it still holds.
                        if (ByteUtil.sleep(100) == -1) {
                            throw new Exception("Thread interrupted");
                        }
                        if (messageHandle != 0L) {
                            nepLib.releaseMessage(messageHandle);
                            messageHandle = 0L;
                        }
                    }
                }
            }
            // Reached when interrupt() lowers running.
            AppLogger.error("[AllPosClient] - run() leave loop");
        } catch (Exception e) {
            // Any exception from request handling or parsing ends the loop and marks the thread as
            // not running.
            e.printStackTrace();
            AppLogger.error("[AllPosClient] - Stopped" + e.getMessage());
            running = false;
        }
    }

    /****************************************************************/
    /*------------------- Public callback Sylavex Mode -------------*/
    @Override
    public synchronized void abort() {
        // Like the other request methods: make sure the thread runs, warn when something is
        // already queued (the new item is added anyway), enqueue, then notify.
        if (AppLogger.isLoggable(Level.INFO)) {
            AppLogger.info("[AllPosClient] - abort()");
        }

        startIfNotRunning();
        if (!pendingItems.isEmpty()) {
            AppLogger.error("[AllPosClient] - abort() there is already a request in the list!!!");
        }
        // The abort is queued behind any waiting request rather than jumping the queue.
        pendingItems.add(new AbortRequest());

        // Wake up thread loop
        this.notify();
    }

    @Override
    public synchronized void login(LoginRequest loginRequest) {
        // A null loginRequest is still queued; processRequest then ends in its "request unknown"
        // branch.
        AppLogger.info("[AllPosClient] - login()");

        if (loginRequest != null) {
            AppLogger.info(loginRequest.toString());
        }

        startIfNotRunning();
        if (!pendingItems.isEmpty()) {
            AppLogger.error("[AllPosClient] - login() there is already a request in the list!!!");
        }
        pendingItems.add(loginRequest);

        // Wake up thread loop
        this.notify();
    }

    @Override
    public final void loginEnded(LoginResponse response) {
        // Pass-through to the application's callback.
        uiCallback.loginEnded(response);
    }

    @Override
    public synchronized void startTransaction(TransactionRequest transactionRequest) {
        AppLogger.info("[AllPosClient] - startTransaction()");

        if (transactionRequest != null) {
            AppLogger.info(transactionRequest.toString());
        }

        startIfNotRunning();
        if (!pendingItems.isEmpty()) {
            AppLogger.error("[AllPosClient] - startTransaction() there is already a request in the list!!!");
        }
        pendingItems.add(transactionRequest);

        // Wake up thread loop
        this.notify();
    }

    @Override
    public final void transactionEnded(TransactionResponse response) {
        uiCallback.transactionEnded(response);
    }

    @Override
    @Deprecated
    public synchronized void fetchLocalTransactionList() {
        // Uses a default FetchRequest.
        fetchLocalTransactionList(new FetchRequest());
    }

    /**
     * Queued as a FetchRequest, which processRequest sends as a Logout message.
     */
    @Override
    public synchronized void fetchLocalTransactionList(FetchRequest fetchRequest) {
        AppLogger.info("[AllPosClient] - fetchLocalTransactionList()");

        if (fetchRequest != null) {
            AppLogger.info(fetchRequest.toString());
        }

        startIfNotRunning();
        if (!pendingItems.isEmpty()) {
            AppLogger.error("[AllPosClient] - fetchLocalTransactionList() there is already a request in the list!!!");
        }
        pendingItems.add(fetchRequest);

        // Wake up thread loop
        this.notify();
    }

    @Override
    public final void fetchLocalTransactionListEnded(FetchResponse response) {
        uiCallback.fetchLocalTransactionListEnded(response);
    }

    @Override
    public synchronized void getTerminalInformation() {
        // Queues a TerminalInfoRequest built here, so callers pass nothing.
        AppLogger.info("[AllPosClient] - getTerminalInformation()");

        startIfNotRunning();
        if (!pendingItems.isEmpty()) {
            AppLogger.error("[AllPosClient] - getTerminalInformation() there is already a request in the list!!!");
        }
        pendingItems.add(new TerminalInfoRequest());

        // Wake up thread loop
        this.notify();
    }

    @Override
    public final void getTerminalInformationEnded(TerminalInformation information) {
        uiCallback.getTerminalInformationEnded(information);
    }

    @Override
    public String getVersion() {
        return super.getVersion();
    }

    @Override
    public synchronized void logoff() {
        // Stops the library and lowers libInitialized, so the run loop stops receiving until a
        // login or the saved pairing starts it again.
        AppLogger.info("[AllPosClient] - logoff()");

        nepLib.shutdown();
        libInitialized = false;
    }

    @Override
    public final void interrupt() {
        // Shuts everything down: stops the library, stops the loop and waits up to 200 ms for it
        // before interrupting the thread, then does the same for the watchdog.
        AppLogger.info("[AllPosClient] - interrupt()");

        synchronized (this) {
            AppLogger.info("[AllPosClient] - shutdown()");

            logoff();

            // join(200) on this thread only waits; interrupting the thread afterwards breaks any
            // sleep inside run().
            if (running) {
                running = false;
                try {
                    this.join(200);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }

                super.interrupt();
            }
        }

        // The watchdog is handled outside the lock, so other synchronized calls are not blocked
        // while it is joined.
        if (watchdogRunning) {
            watchdogRunning = false;
            try {
                this.watchdogThread.join(200);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }

            this.watchdogThread.interrupt();
        }
    }

    @Override
    public synchronized String startUIRequest(UIRequest request) {
        // Queues a display request and blocks the caller until the request ends or 10000 ms pass.
        // It always returns null, even on success.
        AppLogger.info("[AllPosClient] - startUIRequest()");

        // Abort request if a loop is running
        if (runningRequest != null) {
            // Refused while any request is outstanding; nothing is queued.
            AppLogger.error("[AllPosClient] - startUIRequest() Ignored as there is already a running request!!!");
            return null;
        } else {
            // Cleared before queueing so that an earlier end signal cannot release this wait.
            uiRequestEnded = false;
        }

        if (request != null) {
            AppLogger.info(request.toString());
        }

        startIfNotRunning();
        if (!pendingItems.isEmpty()) {
            AppLogger.error("[AllPosClient] - startUIRequest() there is already a request in the list!!!");
        }
        pendingItems.add(request);

        // Wake up thread loop
        this.notify();

        long start = System.currentTimeMillis();
        // Polls every millisecond while holding this object's lock, so other synchronized methods
        // of this client wait until it returns.
        while (!uiRequestEnded && !ByteUtil.isTimeout(10000, start)) {
            ByteUtil.sleep(1);
        }
        if (!uiRequestEnded) {
            AppLogger.error("[AllPosClient] - startUIRequest() timeout !!!");
        }
        return null;
    }

    /****************************************************************/
    /*-------------------- Thread helpers ------------------------*/
    public final void startIfNotRunning() {

        // start() runs only from the NEW state, then the method waits up to 1000 ms for run() to
        // set running.
        if (!running) {
            try {
                if (getState() == Thread.State.NEW) {
                    AppLogger.warn("[AllPosClient] - startIfNotRunning() Not started... let's start it ");
                    start();
                }

                long start = System.currentTimeMillis();
                while (!running && !ByteUtil.isTimeout(1000, start)) {
                    ByteUtil.sleep(1);
                }

                if (!running) {
                    AppLogger.warn("[AllPosClient] - startIfNotRunning() still not running... let's start it ");
                    // A second start() on a thread that has already started throws
                    // IllegalThreadStateException, which the catch below logs.
                    start();
                }

            } catch (Exception e) {
                ErrorLogger.logError("[AllPosClient] - startIfNotRunning() ", e, AppLogger.instance);
            }
        }
    }

    @Override
    public final String postUIRequest(UIRequest request) {
        // No UI in silent mode
        LoginRequest loginRequest = currentLoginRequest;
        // In silent mode for the current login, prompts are answered with null, which the prompt
        // handlers turn into status 4.
        if (loginRequest != null && loginRequest.isSilentMode())
        {
            AppLogger.info("postUIRequest() Silent mode -> request ignored");
            return null;
        }

        // Otherwise the application's answer is returned unchanged.
        return uiCallback.postUIRequest(request);
    }

    public final void setMessageId(long msgHandle) {
        // Writes the current counter without changing it; callers that start a new request
        // increment first.
        String messageId = Integer.toString(messageCounter);
        int ret = nepLib.setField("MESSAGE_ID", messageId, msgHandle);
        if (ret <= 0) {
            AppLogger.error("setMessageID() SetNepField for MESSAGE_ID returned " + ret);
        }
    }

    /**
     * Manage the terminal answer to an UIRequest
     */
    private void getEFTInteractionMessage(long msgHandle) {
        // Handles the terminal's answer to a UI request. Header checks are only logged, and the
        // end signal is sent in every case.
        AppLogger.info("getEFTInteractionMessage() start");

        String param;

        try {
            param = nepLib.getField("MESSAGE_NAME", msgHandle);
            if (param == null || !param.contentEquals("PosResponse")) {
                AppLogger.error("getEFTInteractionMessage() bad MESSAGE_NAME value = " + param);
            }

            param = nepLib.getField("MESSAGE_TYPE", msgHandle);
            if (param == null || !param.contentEquals("EftDisplay")) {
                AppLogger.error("getEFTInteractionMessage() bad MESSAGE_TYPE value = " + param);
            }

            param = nepLib.getField("GLOBAL_STATUS", msgHandle);
            if (param == null) {
                AppLogger.error("getEFTInteractionMessage() GlobalStatus error");
            }

            // Any non-empty SUB_MESSAGE_TYPE switches the client into no-ACK mode for the
            // following UI requests.
            param = nepLib.getField("SUB_MESSAGE_TYPE", msgHandle);
            if (param != null && !param.isEmpty()) {
                noAckMode = true;
            }
        } catch (Exception e) {
            AppLogger.info("getEFTInteractionMessage() " + e);
        }

        // Clears runningRequest and sets uiRequestEnded, which releases startUIRequest.
        sendToCallback(new UiRequestEnded());

        AppLogger.info("getEFTInteractionMessage() end");
    }
}
