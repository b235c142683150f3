/*
 * Keeps the changing state of one payment and fills it from XPDE response messages. Six parse
 * methods each take a message: four of them also keep it in their own field (firstResponse,
 * secondResponse, reversalResponse, errorResponse), and parsePrintResponse and parseAdvice keep it
 * only in response. Each one reads GlobalStatus into result and extendedResults, then walks the
 * TLV strings of the first TransactionData entry and matches each field by its integer tag to
 * write public fields. All parsers share result, resultCode, flagContainer, secondaryContainer,
 * flags and the amount and currency fields, so every call overwrites or builds on what earlier
 * calls left. The amountSnapshot and amountModified rules only hold when parseSecondaryResponse or
 * parseErrorResponse runs after the amount is known. The build methods work the other way: they
 * pack TlvField lists into TLV text fields or into pendingField, and readTagList copies card
 * application tags into fields.
 */
package unnamed;

import com.sylavex.common.client.model.Currency;
import com.sylavex.common.nepsa.xml.simplexml.xpde.ADF;
import com.sylavex.common.nepsa.xml.simplexml.xpde.AmountData;
import com.sylavex.common.nepsa.xml.simplexml.xpde.CardData;
import com.sylavex.common.nepsa.xml.simplexml.xpde.Context;
import com.sylavex.common.nepsa.xml.simplexml.xpde.Customer;
import com.sylavex.common.nepsa.xml.simplexml.xpde.EntryModeEnumeration;
import com.sylavex.common.nepsa.xml.simplexml.xpde.MeanOfPayment;
import com.sylavex.common.nepsa.xml.simplexml.xpde.MeanOfPaymentComplementaryData;
import com.sylavex.common.nepsa.xml.simplexml.xpde.MessageHeader;
import com.sylavex.common.nepsa.xml.simplexml.xpde.MessageTypeEnumeration;
import com.sylavex.common.nepsa.xml.simplexml.xpde.PrintOutput;
import com.sylavex.common.nepsa.xml.simplexml.xpde.ResponseBody;
import com.sylavex.common.nepsa.xml.simplexml.xpde.ResultEnumeration;
import com.sylavex.common.nepsa.xml.simplexml.xpde.RetrievalReferenceData;
import com.sylavex.common.nepsa.xml.simplexml.xpde.Status;
import com.sylavex.common.nepsa.xml.simplexml.xpde.SystemTransactionIdentifier;
import com.sylavex.common.nepsa.xml.simplexml.xpde.TransactionData;
import com.sylavex.common.nepsa.xml.simplexml.xpde.TransactionIdentifierData;
import com.sylavex.common.nepsa.xml.simplexml.xpde.XPDEResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Holds the state of a payment and parses the XPDE responses received for it
 */
public final class PaymentResponse {
    /**
     * Built from currencyAlpha, currencyFraction and currencyCode when parseSecondaryResponse or
     * parseErrorResponse starts, and only while amountModified is false. Once a currency change
     * has been seen, it keeps the currency from before that change.
     */
    public Currency currency;
    public byte[] auxiliaryData;
    /**
     * Has two sources in parseResponse: an application tag read with toLong and an EMV tag read
     * with toNumericLong. The EMV pass runs later, so its value wins when both are present.
     * parseSecondaryResponse reads it again from the EMV tag and prints it in the floor-limit
     * warnings.
     */
    public long floorLimit;
    public byte[] additionalPayload;
    /**
     * Read with toLong from an application tag in parseResponse and parseSecondaryResponse; here
     * it is only printed, in the cumulated floor-limit warning.
     */
    public long cumulatedAmount;
    public byte[] complementaryPayload;
    public byte[] payload;
    public boolean processed;
    public byte[] reserveData;
    public ArrayList primaryTags;
    /**
     * The EMV tag bytes turned straight into a String in both stage parsers; the later parse
     * replaces the earlier value.
     */
    public String terminalIdentification;
    public byte[] spareData;
    public ArrayList secondaryTags;
    public long referenceTime;
    public byte[] backupData;
    public ArrayList extraTags;
    /**
     * Raw tag bytes read as text in both stage parsers, the same way as terminalIdentification and
     * acquirerIdentifier.
     */
    public String merchantIdentifier;
    public byte[] archivedData;
    public ArrayList inputTags;
    public String acquirerIdentifier;
    public byte[] firstStepData;
    public ArrayList outputTags;
    public byte[] thirdExtensionData;
    public byte[] secondStepData;
    public byte[] firstExtensionData;
    public byte[] reversalStepData;
    public byte[] secondExtensionData;
    /**
     * Set by parseErrorResponse from the step-data tag. The same tag number fills firstStepData in
     * parseResponse, secondStepData in parseSecondaryResponse and reversalStepData in
     * parseReversal.
     */
    public byte[] iccData;
    public String extensionIdentifier;
    /**
     * parseErrorResponse assigns this the same array reference as iccData, so writing into the
     * bytes of one also changes the other.
     */
    public byte[] iccDataCopy;
    public String extensionReference;
    public String extensionCode;
    public String extensionNumber;
    public String extensionText;
    public String extensionInfo;
    /**
     * Text made with ByteUtil.toText from an application tag in parseErrorResponse.
     */
    public String displayText;
    /**
     * TLV text written by buildTlvString; each call replaces it and does not append.
     */
    public String encodedTags;
    /**
     * TLV text written by buildReferenceTags; each call replaces it.
     */
    public String referenceTags;
    /**
     * TLV text written by buildPrintTags; each call replaces it.
     */
    public String printTags;
    public String comment;
    /**
     * Created along with the object so the stage parsers can set its enabled flag without a null
     * check.
     */
    public TerminalSettings terminalSettings = new TerminalSettings();
    /**
     * Hex text of an application tag, read only in parseResponse.
     */
    public String contextIdentifier;
    /**
     * Set in parseReversal from an EMV tag and then again from an application tag. Application
     * tags are read after EMV tags there, so the application value wins when both arrive.
     */
    public String authorizationCode;
    public String businessReference;
    public String authorizationResponseCode;
    public String firstBusinessData;
    /**
     * Hex text filled only by parseReversal from an EMV tag, and returned by getCode.
     */
    public String issuerAuthenticationData;
    /**
     * parseResponse replaces it whenever the first mean of payment carries a non-empty ADF list;
     * parseErrorResponse fills it only while it is still null.
     */
    public List adfList;
    public String secondBusinessData;
    /**
     * Filled from the first adfList entry. parseErrorResponse only sets it while it is null, so
     * once an ADF is held, later error replies keep it.
     */
    public ADF adf;
    public String reversalBusinessData;
    /**
     * Written by readTagList, buildReferenceTags and buildPrintTags as hex of the field bytes, and
     * by parseErrorResponse as the raw bytes read as text. Whichever of these runs last decides
     * the value.
     */
    public String applicationIdentifier;
    /**
     * Text from application tags in parseReversal, like reversalDetail below; a reply without the
     * tag keeps the earlier value.
     */
    public String reversalInfo;
    public String applicationLabel;
    public String reversalDetail;

    /**
     * EMV tags
     */
    public String emvTags;
    public String applicationPreferredName;
    /**
     * Cleared at the start of each parseReversal that gets a message body, so it is null unless
     * that reversal reply carries the tag.
     */
    public String reversalNote;
    public String applicationPriority;
    public String languagePreference;
    /**
     * parseErrorResponse sets it only when the retrieval reference data holds a non-null value;
     * otherwise it keeps its earlier content.
     */
    public String reservationReference;
    public String issuerCodeTableIndex;
    /**
     * parseErrorResponse sets it from the first mean of payment, and only while it is still null,
     * so the first entry mode seen is kept.
     */
    public EntryModeEnumeration entryMode;

    /**
     * Application tags extension
     */
    public String appTagsExtension;
    /**
     * Read from the payment transaction identifier in parseResponse and parseErrorResponse. In
     * parseErrorResponse an application tag also fills it, but only when the identifier gave
     * nothing.
     */
    public String transactionLocalTime;
    public String emvTagsExtension;
    /**
     * The raw tag bytes, not copied; the array from the TLV field is kept as it is.
     */
    public byte[] statusBytes;
    /**
     * The last four hex characters of extensionNumber, set in the application-tags-extension pass
     * of parseResponse.
     */
    public String lastFourDigits;
    /**
     * Nested TLV container built with argument 1 from the hex of a status tag. Any parser that
     * sees the tag replaces it.
     */
    public TlvContainer statusContainer;
    /**
     * The date hex followed by the time hex. It is set only when both EMV tags appear in the same
     * first-stage EMV string.
     */
    public String transactionDateTime;
    /**
     * Stays null until parseAdvice reads its boolean tag; after that it holds the last value read.
     */
    public Boolean adviceStatus;
    /**
     * Hex text of the EMV tag bytes. parseSecondaryResponse may parse it as a decimal long into
     * amount.
     */
    public String authorisedAmount;
    /**
     * The last message given to any parse method. The stage parsers assign it before their null
     * check, so a null call leaves null here.
     */
    public XPDEResponse response;
    /**
     * Set from AmountData in parseResponse and parseErrorResponse, and from the formatted amount
     * text in parseSecondaryResponse.
     */
    public String amountAlpha;

    /**
     * First-stage response object
     */
    public XPDEResponse firstResponse;

    /**
     * Second-stage response object
     */
    public XPDEResponse secondResponse;

    /**
     * Reversal response object
     */
    public XPDEResponse reversalResponse;
    /**
     * Set by parseErrorResponse before its null check; isApplicationSupported reads its context
     * later.
     */
    public XPDEResponse errorResponse;
    /**
     * Holds whichever ran last: a formatted-amount application tag or ByteUtil.formatAmount after
     * an amount or currency change.
     */
    public String formattedAmount;
    public byte[] cachedData;

    /**
     * Current result
     */
    public String result;
    public byte[] secondaryPayload;
    /**
     * Integers parsed from ExtendedResult strings and created on first use. The stage parsers add
     * to it without duplicates. parsePrintResponse and parseAdvice replace it entirely through
     * setExtendedResults.
     */
    public ArrayList extendedResults;

    /**
     * Snapshot of the amount before the second-stage and error responses are parsed
     */
    public long amountSnapshot;
    public byte[] extraPayload;
    public boolean started;
    public int counter;
    /**
     * Starts IDLE and moves to CARD_READ in parseResponse when an ADF list is first found while
     * idle; no other change is made in this class.
     */
    public TransactionStatus transactionStatus;
    public AuthorizationState authorizationState;
    /**
     * Container of status flags, created with argument 1 and replaced whenever a parser reads the
     * flag tag. parseSecondaryResponse and parseReversal decide their outcome from it after their
     * tag passes.
     */
    public TlvContainer flagContainer;
    /**
     * Reset to null at the start of every stage parse that gets a message, so it reflects only the
     * latest reply that carries its tag.
     */
    public TlvContainer secondaryContainer;
    /**
     * Five zero bytes by default. Both stage parsers replace the whole array with the EMV tag
     * bytes, and parseSecondaryResponse then ORs single bits into indexes 0, 1 and 3. Bits are
     * never cleared here.
     */
    public byte[] flags;
    /**
     * -1 until setIndex is called; getIndex returns it unchanged.
     */
    public int index;
    /**
     * -1 until an outcome is known, and 1 after a refused or error result or markFailed. It
     * becomes 0 only after a success status tag in parseSecondaryResponse, parseReversal or
     * parseErrorResponse.
     */
    public int resultCode;
    /**
     * Replaced by ticket tags in the print, final and advice parsers; parseErrorResponse may
     * append a suffix to it.
     */
    public String ticket;
    public String label;
    public String description;
    public String secondTicket;
    public String contextData;
    public String paymentIdentifier;
    public String serviceData;
    public String customerReference;
    public String applicationSuffix;
    public String errorText;
    /**
     * The nested TLV field built by buildCancelRequest; every call replaces it.
     */
    public TlvField pendingField;
    /**
     * Becomes true when parseSecondaryResponse or parseErrorResponse sees a currency change. While
     * false, both methods refresh amountSnapshot and currency when they start; once true, that
     * snapshot is frozen and parseErrorResponse stops checking for currency changes.
     */
    public boolean amountModified;
    /**
     * -1 until parseReversal reads its tag; endValue works the same way.
     */
    public long startValue;
    public long endValue;
    /**
     * Final list. Each parseResponse that gets a message clears it and then adds the text of each
     * message tag in arrival order.
     */
    public final ArrayList messages;
    /**
     * Set from a boolean application tag in parseErrorResponse only.
     */
    public boolean errorStepIndicator;
    /**
     * Set from a boolean application tag in parseResponse only; parseSecondaryResponse skips that
     * tag.
     */
    public boolean firstStepIndicator;
    public boolean spareIndicator;
    public boolean sharedIndicator;
    /**
     * Read from an application tag by all three stage parsers; parseReversal only logs which value
     * it holds.
     */
    public boolean confirmationIndicator;
    /**
     * Stored inverted: a true tag value makes this false, and a false one makes it true.
     */
    public boolean optionDisabled;
    public boolean reserveIndicator;
    /**
     * Set only by parseReversal from the first matching authorization flag; -1 before that, like
     * mode.
     */
    public int modeCode;
    public int mode;
    /**
     * parseReversal appends the hex label parts to it each time their tags arrive, so repeated
     * reversal replies keep making it longer.
     */
    public String displayLabel;
    public String labelSuffix;
    public String labelFirstPart;
    public String labelSecondPart;
    public TlvField optionalField;
    public TlvField complementaryField;
    public String defaultText;
    /**
     * Set from a boolean application tag in parseSecondaryResponse only.
     */
    public boolean secondStepIndicator;
    public String defaultLabel;
    public String contextLabel;
    public String contextName;
    public CardEntry cardEntry;
    public boolean notified;
    public String remark;
    public String maskedAccount;
    public String expirationDate;
    /**
     * When true, parseCustomer also copies the identifier of the mean of payment into
     * paymentIdentifier.
     */
    public boolean wantIdentifier;
    public String customerData;
    /**
     * True for payment types 6 and 7 in the full constructor; false otherwise.
     */
    public boolean extendedPayment;
    public boolean primaryOption;
    public boolean secondaryOption;
    public boolean checked;
    public boolean validated;
    /**
     * DEFAULT for the no-argument constructor and the given language for the full one. It is
     * final, while language below can change.
     */
    public final Language initialLanguage;
    public Language language;
    /**
     * Set only by the full constructor; it stays null when the no-argument constructor is used.
     */
    public PaymentKind paymentKind;

    /**
     * Amount
     */
    public long amount;
    /**
     * parseSecondaryResponse derives it from currencyCode when the amount is replaced, and
     * parseErrorResponse reads it from AmountData.
     */
    public String currencyAlpha;
    public int currencyFraction;
    /**
     * Numeric currency code. It can be changed by the first-stage extension tag, the second-stage
     * EMV tag or the lookup in parseErrorResponse.
     */
    public int currencyCode;
    /**
     * parseErrorResponse overwrites it from an application tag; otherwise it fills it from the
     * identifier data only when it is still null.
     */
    public String merchantTransactionId;
    /**
     * parseErrorResponse clears it before reading the reference identifier data, so a final reply
     * without that data leaves null.
     */
    public String referenceTransactionId;
    /**
     * 1 after the full constructor and 0 after the no-argument one, until setSlot changes it.
     */
    public int slot;

    public XpdeResponseParser merchantSession;
    public XPDEResponse reportResponse;
    public String confirmationData;
    public String amountText;
    public String stan;
    public String walletData;
    public String scanData;
    public int vadMode;
    public boolean forceCall;
    public boolean cancellationRequired;
    public int forcedMode;
    public int forcedStatus;
    public String forcedReason;

    // Request data: sent with the requests XpdeRequestFactory builds.
    public boolean forceDebitDiffered;
    public TlvField primaryTlv;
    public TlvField secondaryTlv;
    public TlvField tertiaryTlv;
    public byte[] blockA;
    public byte[] blockB;
    public byte[] blockC;
    public byte[] blockD;
    public byte[] blockE;
    public byte[] blockF;
    public byte[] blockG;
    public byte[] blockH;
    public byte[] blockX;
    public byte[] blockY;
    public byte[] blockZ;
    public byte[] chipData;
    public String numericRef;
    public String extraText;
    public String extraTagValue;
    public String referralText;
    public String tipAmount;
    public String emvTagsPrimary;
    public String emvTagsFallback;
    public String emvTagsExtra;
    public String emvTagsPlain;
    public String receiptTop;
    public String receiptMiddle;
    public String receiptBottom;
    public String receiptBottomAlt;
    public String receiptFooter;
    public String accountIdentifier;
    public boolean printEnabled;
    public boolean hasReverseFlag;
    public boolean reversed;
    public boolean showDetails;
    public int flagValue = -1;
    public int altFlagValue;
    public int tagOffset;
    public long timeOffsetMillis;

    // Response data: given back to the caller in the TransactionResponse.
    public String fallbackId;
    public String track1Data;
    public String track2Data;
    public String responseCode;
    public String signature;
    public String authCode;
    public String authCodeB;
    public String pan;
    public String extraA;
    public String amountField;
    public String tagData;
    public Boolean reservationTime;
    public String reservationDate;
    public String reservationId;
    public String reservationValue;
    public int reservationMode;
    public long tipsAmount;
    public Boolean settledFlag;
    public boolean dccApplied;
    public long merchantAmount;
    public Currency merchantCurrency;
    public long dccAmount;
    public int dccCurrencyNumericCode;
    public String dccCurrencyAlphaCode;
    public int dccCurrencyFraction;
    public ConversionMode conversionMode;

    // Flow state: kept by TransactionFlow while the payment runs. The online outcome is 0
    // approved, 1 refused or failed, -1 still open.
    public int onlineStatus = -1;
    public boolean processing = true;
    public boolean forcedOnline;
    public boolean blacklistEnabled;
    public boolean menuEnabled;
    public boolean deferredDebit;
    public boolean deferredDebitAccepted;
    public long requestedAmount;
    public long authorizedAmount;
    public String displayAmount;
    public String acquirerMessage1;
    public String acquirerMessage2;
    public String referralMessage;
    public String enteredCode;
    public String keyEntryValue;
    public String pendingLabel;
    public String pendingPrompt;
    public String pinOptionTags;
    public String referenceData;
    public TlvContainer expectedFlags;
    public byte[] maskBytes;

    /**
     * Builds an empty payment with the same defaults as the full constructor, except that
     * initialLanguage is DEFAULT, language and paymentKind stay null, slot stays 0 and the amount
     * and currency fields keep Java defaults.
     */
    public PaymentResponse() {
        StringTable.resolve(-253853143510157L);
        started = false;
        counter = 0;
        StringTable.resolve(-253917568019597L);
        transactionStatus = TransactionStatus.IDLE;
        authorizationState = AuthorizationState.NONE;
        flagContainer = new TlvContainer(1);
        secondaryContainer = null;
        // Five zero bytes, so the bit updates at indexes 0, 1 and 3 in parseSecondaryResponse have
        // room before any EMV tag replaces the array.
        this.flags = new byte[5];
        index = -1;
        // Both start at -1 so that "not set yet" differs from index 0 and from result codes 0 and
        // 1.
        resultCode = -1;
        String[] strings = StringTable.values;
        ticket = StringDecoder.decode(-253913273052301L, strings);
        label = StringDecoder.decode(-253908978085005L, strings);
        description = StringDecoder.decode(-253904683117709L, strings);
        secondTicket = StringDecoder.decode(-253900388150413L, strings);
        StringTable.resolve(-253896093183117L);
        contextData = null;
        paymentIdentifier = null;
        serviceData = null;
        customerReference = null;
        applicationSuffix = null;
        errorText = null;
        pendingField = null;
        amountModified = false;
        startValue = -1L;
        endValue = -1L;
        // Must be created here because the field is final; the parsers only clear and refill it.
        messages = new ArrayList<>();
        errorStepIndicator = false;
        firstStepIndicator = false;
        spareIndicator = false;
        sharedIndicator = false;
        confirmationIndicator = false;
        optionDisabled = false;
        reserveIndicator = false;
        modeCode = -1;
        mode = -1;
        displayLabel = StringDecoder.decode(-253891798215821L, strings);
        labelSuffix = StringDecoder.decode(-253887503248525L, strings);
        labelFirstPart = StringDecoder.decode(-253951927757965L, strings);
        labelSecondPart = StringDecoder.decode(-253947632790669L, strings);
        optionalField = null;
        complementaryField = null;
        defaultText = StringDecoder.decode(-253943337823373L, strings);
        this.secondStepIndicator = false;
        defaultLabel = StringDecoder.decode(-253939042856077L, strings);
        contextLabel = StringDecoder.decode(-253934747888781L, strings);
        contextName = StringDecoder.decode(-253930452921485L, strings);
        cardEntry = null;
        notified = false;
        remark = null;
        maskedAccount = null;
        expirationDate = null;
        wantIdentifier = false;
        customerData = null;
        extendedPayment = false;
        primaryOption = false;
        secondaryOption = false;
        checked = false;
        validated = false;
        initialLanguage = Language.DEFAULT;
    }

    /**
     * Constructor for a payment
     * @param language selected language
     * @param paymentType type of payment
     * @param amount amount
     * @param currencyFraction currency fraction
     * @param currencyAlpha currency alpha
     * @param currencyCode currency numeric code
     * @param merchantTransactionId merchant transaction ID
     * @param referenceTransactionId reference transaction ID
     * @param wantIdentifier flag for reading the payment identifier
     * @param customerReference customer reference
     * @param customerData customer data
     */
    public PaymentResponse(Language language, int paymentType, long amount, int currencyFraction, String currencyAlpha, int currencyCode, String merchantTransactionId, String referenceTransactionId, boolean wantIdentifier, String customerReference, String customerData) {
        // Sets up the same defaults as the no-argument constructor, then applies the arguments.
        StringTable.resolve(-253522431028365L);
        this.started = false;
        counter = 0;
        StringTable.resolve(-253518136061069L);
        transactionStatus = TransactionStatus.IDLE;
        authorizationState = AuthorizationState.NONE;
        flagContainer = new TlvContainer(1);
        secondaryContainer = null;
        this.flags = new byte[5];
        index = -1;
        resultCode = -1;
        String[] strings = StringTable.values;
        ticket = StringDecoder.decode(-253513841093773L, strings);
        label = StringDecoder.decode(-253509546126477L, strings);
        description = StringDecoder.decode(-253573970635917L, strings);
        secondTicket = StringDecoder.decode(-253569675668621L, strings);
        StringTable.resolve(-253565380701325L);
        contextData = null;
        paymentIdentifier = null;
        serviceData = null;
        this.customerReference = null;
        applicationSuffix = null;
        errorText = null;
        pendingField = null;
        amountModified = false;
        startValue = -1L;
        endValue = -1L;
        messages = new ArrayList<>();
        errorStepIndicator = false;
        firstStepIndicator = false;
        spareIndicator = false;
        sharedIndicator = false;
        confirmationIndicator = false;
        optionDisabled = false;
        reserveIndicator = false;
        modeCode = -1;
        mode = -1;
        displayLabel = StringDecoder.decode(-253561085734029L, strings);
        labelSuffix = StringDecoder.decode(-253556790766733L, strings);
        labelFirstPart = StringDecoder.decode(-253552495799437L, strings);
        labelSecondPart = StringDecoder.decode(-253548200832141L, strings);
        optionalField = null;
        complementaryField = null;
        defaultText = StringDecoder.decode(-253543905864845L, strings);
        this.secondStepIndicator = false;
        defaultLabel = StringDecoder.decode(-253608330374285L, strings);
        contextLabel = StringDecoder.decode(-253604035406989L, strings);
        contextName = StringDecoder.decode(-253599740439693L, strings);
        cardEntry = null;
        notified = false;
        remark = null;
        maskedAccount = null;
        expirationDate = null;
        this.wantIdentifier = false;
        this.customerData = null;
        extendedPayment = false;
        // Both language fields start from the argument; only language can be reassigned later.
        this.initialLanguage = language;
        this.language = language;
        primaryOption = false;
        secondaryOption = false;
        checked = false;
        validated = false;

        // Types 6 and 7 mark an extended payment and are otherwise mapped like 1 and 3 below; for
        // example, 7 gives REFUND with extendedPayment true.
        if (paymentType == 6 || paymentType == 7) {
            extendedPayment = true;
        }

        // Maps the numeric type to a PaymentKind. Any value outside 1 to 8, such as 0 or 9, gives
        // UNKNOWN and is not rejected.
        switch (paymentType) {
            case 1:
            case 6:
                paymentKind = PaymentKind.SALE;
                break;
            case 2:
                paymentKind = PaymentKind.VOID;
                break;
            case 3:
            case 7:
                paymentKind = PaymentKind.REFUND;
                break;
            case 4:
                paymentKind = PaymentKind.BALANCE;
                break;
            case 5:
                paymentKind = PaymentKind.RECONCILIATION;
                break;
            case 8:
                paymentKind = PaymentKind.PREAUTHORIZATION;
                break;
            default:
                paymentKind = PaymentKind.UNKNOWN;
                break;
        }

        // The amount and currency are stored as given; the stage parsers may later overwrite them
        // from the response.
        this.amount = amount;
        this.currencyAlpha = currencyAlpha;
        this.currencyFraction = currencyFraction;
        this.currencyCode = currencyCode;
        this.merchantTransactionId = merchantTransactionId;
        this.referenceTransactionId = referenceTransactionId;
        this.wantIdentifier = wantIdentifier;
        this.customerReference = customerReference;
        this.customerData = customerData;
        // The full constructor starts at slot 1; setSlot can change it.
        slot = 1;
    }

    /**
     * Sets the slot number
     * @param slot slot number
     */
    public final void setSlot(int slot) {
        this.slot = slot;
    }

    /**
     * Decodes the first-stage response sent by the terminal:
     * status, ADF data, amount, application tags and EMV tags
     * @param response XPDE object for the response
     */
    public final void parseResponse(XPDEResponse response) {
        // Both fields are set before the null check, so a null message still clears response and
        // firstResponse.
        this.response = response;
        firstResponse = response;
        String[] strings = StringTable.values;
        // A null message is only logged, at ALL level; result, flags and the other fields keep
        // their earlier values.
        if (response == null) {
            if (AppLogger.isLoggable(Level.ALL)) {
                AppLogger.error(StringDecoder.decode(-253595445472397L, strings));
            }
            return;
        }
        String transactionDate = null;
        // Cleared here so a secondary container from an earlier exchange does not survive into
        // this one.
        this.secondaryContainer = null;
        ArrayList list = messages;
        // The message list is emptied before the tag pass refills it, so only this reply's
        // messages remain.
        list.clear();
        ResponseBody responseBody = firstResponse.getResponseBody();
        // A missing body or GlobalStatus is logged and ends the parse with result unchanged.
        if (responseBody == null) {
            if (AppLogger.isLoggable(Level.SEVERE)) {
                AppLogger.error(StringDecoder.decode(-253329157500045L, strings));
            }
            return;
        }
        Status globalStatus = responseBody.getGlobalStatus();
        if (globalStatus == null) {
            if (AppLogger.isLoggable(Level.SEVERE)) {
                AppLogger.error(StringDecoder.decode(-252972675214477L, strings));
            }
            return;
        }

        // parsing the result ("GlobalStatus/Result")
        String result = globalStatus.getResult();
        this.result = result;
        // A refused or error result sets resultCode to 1. A success result leaves resultCode as it
        // was, which is -1 on a fresh payment.
        if (result != null && (result.contentEquals(ResultEnumeration.REFUSED.xmlValue())
                || this.result.contentEquals(ResultEnumeration.ERROR.xmlValue()))) {
            resultCode = 1;
        }

        // parsing the extended result values ("ExtendedResult/Value")
        for (String extendedResult : globalStatus.getExtendedResultList()) {
            addExtendedResult(Integer.valueOf(extendedResult));
        }

        List<TransactionData> transactionDataList = responseBody.getTransactionDataList();
        // Only the first TransactionData entry is read. An absent or empty list falls through to
        // the error log at the end of the method.
        if (transactionDataList != null && !transactionDataList.isEmpty()) {
            TransactionData transactionData = transactionDataList.get(0);
            if (transactionData == null) {
                if (AppLogger.isLoggable(Level.SEVERE)) {
                    AppLogger.error(StringDecoder.decode(-254699252067469L, strings));
                }
                return;
            }
            // Walks customer, first mean of payment, complementary data and card data; any null
            // link skips the ADF handling without an error.
            Customer customer = transactionData.getCustomer();
            if (customer != null) {
                List<MeanOfPayment> meanOfPaymentList = customer.getMeanOfPaymentList();
                if (meanOfPaymentList != null && !meanOfPaymentList.isEmpty()) {
                    MeanOfPayment meanOfPayment = meanOfPaymentList.get(0);
                    if (meanOfPayment != null) {
                        MeanOfPaymentComplementaryData complementaryData = meanOfPayment.getComplementaryData();
                        if (complementaryData != null) {
                            CardData cardData = complementaryData.getCardData();
                            if (cardData != null) {
                                List<ADF> adfList = cardData.getAdfList();
                                if (adfList != null && !adfList.isEmpty()) {
                                    List<ADF> cardAdfList = cardData.getAdfList();
                                    this.adfList = cardAdfList;
                                    if (transactionStatus == TransactionStatus.APPLICATION_SELECTED && this.adf != null
                                            && cardAdfList != null && !cardAdfList.isEmpty()) {
                                        this.adf = (ADF) this.adfList.get(0);
                                    }
                                    // The first ADF list moves an idle payment to CARD_READ; a
                                    // payment in any other state keeps its state.
                                    if (transactionStatus == TransactionStatus.IDLE) {
                                        transactionStatus = TransactionStatus.CARD_READ;
                                    }

                                    // the ADF extensions are parsed below
                                    ADF adf = adfList.get(0);
                                    if (adf != null) {
                                        this.appTagsExtension = adf.getAppTagsExtension();
                                        this.emvTagsExtension = adf.getEmvTagsExtension();
                                    }
                                }
                            }
                        }
                    }
                }
            }

            TransactionIdentifierData transactionIdentifierData = transactionData.getTransactionIdentifierData();
            if (transactionIdentifierData != null) {
                SystemTransactionIdentifier paymentTransactionIdentifier = transactionIdentifierData.getPaymentTransactionIdentifier();
                if (paymentTransactionIdentifier != null) {
                    paymentTransactionIdentifier.getTransactionIdentifier();
                    this.transactionLocalTime = paymentTransactionIdentifier.getTransactionLocalTime();
                }
            }

            // parsing the amount ("AmountData/")
            AmountData transactionAmount = transactionData.getTransactionAmount();
            // The response amount replaces the caller's amount. The amount and fraction are
            // unboxed, so AmountData without them throws NullPointerException here, before the try
            // block.
            if (transactionAmount != null) {
                amount = transactionAmount.getAmount().longValue();
                amountAlpha = transactionAmount.getAmountAlpha();
                currencyAlpha = transactionAmount.getCurrencyAlpha();
                currencyFraction = transactionAmount.getCurrencyFraction().intValue();
            }

            // One try covers all four TLV passes. An exception on any field stops the rest of that
            // pass and every later pass; it is logged and the method returns normally.
            try {
                String appTags = transactionData.getAppTags();
                if (appTags != null && !appTags.isEmpty()) {
                    TlvContainer container = new TlvContainer(appTags, 0);
                    TlvIterator iterator = new TlvIterator(container);
                    while (iterator.hasNext()) {
                        TlvField field = iterator.next();
                        // Each tag is compared as the signed int the iterator gives. Unknown tags
                        // are logged with their hex form and do not stop the loop.
                        switch (field.tag) {
                            case -538869501:
                                this.terminalSettings.enabled = TlvContainer.toBoolean(field.value);
                                break;
                            case -538869398:
                                TlvContainer.toBoolean(field.value);
                                break;
                            case -538869182:
                                TlvContainer.toBoolean(field.value);
                                break;
                            case -538738378:
                                // The tag value is turned to hex and parsed again as a nested
                                // container built with argument 1.
                                this.secondaryContainer = new TlvContainer(ByteUtil.toHex(field.value), 1);
                                break;
                            // Known tags that store nothing; listing them keeps them out of the
                            // unknown-tag log.
                            case -538738359:
                            case -538738358:
                            case 14672131:
                            case 14672487:
                                break;
                            case -538738141:
                                new String(field.value);
                                break;
                            case -2064111:
                                contextIdentifier = ByteUtil.toHex(field.value);
                                break;
                            case -2064039:
                                contextLabel = ByteUtil.toHex(field.value);
                                break;
                            case -2064006:
                                contextName = ByteUtil.toHex(field.value);
                                break;
                            case 14672129:
                                firstStepIndicator = TlvContainer.toBoolean(field.value);
                                break;
                            case 14672160:
                                confirmationIndicator = TlvContainer.toBoolean(field.value);
                                break;
                            case 14672161:
                                // Stored inverted, as the field note says.
                                optionDisabled = !TlvContainer.toBoolean(field.value);
                                break;
                            case 14672162:
                                TlvContainer.toBoolean(field.value);
                                break;
                            case 14672205:
                                sharedIndicator = TlvContainer.toBoolean(field.value);
                                break;
                            case 14672406:
                                cumulatedAmount = TlvContainer.toLong(field.value);
                                break;
                            // Overrides the GlobalStatus result. Status 1 sets SUCCESS without
                            // touching resultCode; 2 sets REFUSED and any other value, such as 3,
                            // sets ERROR, both with resultCode 1.
                            case 14672409: {
                                int status = TlvContainer.toInt(field.value);
                                if (status == 1) {
                                    this.result = ResultEnumeration.SUCCESS.xmlValue();
                                } else if (status == 2) {
                                    this.result = ResultEnumeration.REFUSED.xmlValue();
                                    resultCode = 1;
                                } else {
                                    this.result = ResultEnumeration.ERROR.xmlValue();
                                    resultCode = 1;
                                }
                                break;
                            }
                            case 14672456:
                                TlvContainer.toInt(field.value);
                                break;
                            case 14672485:
                                floorLimit = TlvContainer.toLong(field.value);
                                break;
                            case 14672486:
                                TlvContainer.toLong(field.value);
                                break;
                            case 14672488:
                                TlvContainer.toLong(field.value);
                                break;
                            case 14672489:
                                TlvContainer.toLong(field.value);
                                break;
                            case 14672642: {
                                String hex = ByteUtil.toHex(field.value);
                                // Replaces the whole flag container; flags from an earlier reply
                                // are not merged in.
                                flagContainer = new TlvContainer(hex, 1);
                                break;
                            }
                            case 14672657:
                                // Each message tag adds its raw bytes as text, so two such tags
                                // give two list entries in arrival order.
                                list.add(new String(field.value));
                                break;
                            case 14672659:
                                ByteUtil.toHex(field.value);
                                break;
                            case 14672660:
                                ByteUtil.toHex(field.value);
                                break;
                            case 14672661:
                                ByteUtil.toHex(field.value);
                                break;
                            case 14672697:
                                statusBytes = field.value;
                                break;
                            case 14672698: {
                                String hex = ByteUtil.toHex(field.value);
                                statusContainer = new TlvContainer(hex, 1);
                                break;
                            }
                            case 14672713:
                                new String(field.value);
                                break;
                            case 14672716:
                                formattedAmount = new String(field.value);
                                break;
                            case 14672756:
                                // Keeps the raw bytes of the step-data tag for the first stage;
                                // getFirstStepData returns them.
                                firstStepData = field.value;
                                break;
                            case 16769856:
                                firstBusinessData = ByteUtil.toHex(field.value);
                                break;
                            case 16769870:
                                businessReference = ByteUtil.toHex(field.value);
                                break;
                            default:
                                if (AppLogger.isLoggable(Level.SEVERE)) {
                                    AppLogger.error(StringDecoder.decode(-254398604356749L, strings) + Integer.toHexString(field.tag));
                                }
                                break;
                        }
                    }
                }

                // The EMV string is stored even when null or empty, so emvTags always holds the
                // latest first-stage value.
                String emvTags = transactionData.getEmvTags();
                this.emvTags = emvTags;
                if (emvTags != null && !emvTags.isEmpty()) {
                    TlvContainer container = new TlvContainer(this.emvTags, 0);
                    TlvIterator iterator = new TlvIterator(container);
                    // The time is local to this pass, while the date was declared at the top of
                    // the method; both must come from this same string to be joined.
                    String transactionTime = null;
                    while (iterator.hasNext()) {
                        TlvField field = iterator.next();
                        switch (field.tag) {
                            case 137:
                            case 138:
                            case 145:
                            case 156:
                            case 24362:
                            case 24374:
                            case 40725:
                            case 40730:
                            case 40761:
                            case 40769:
                            case 40782:
                                break;
                            case 149:
                                // The whole flags array is replaced by the tag bytes, whatever
                                // their length.
                                this.flags = field.value;
                                break;
                            case 154:
                                transactionDate = ByteUtil.toHex(field.value);
                                break;
                            case 40705:
                                acquirerIdentifier = new String(field.value);
                                break;
                            case 40706:
                                authorisedAmount = ByteUtil.toHex(field.value);
                                break;
                            case 40726:
                                merchantIdentifier = new String(field.value);
                                break;
                            case 40731:
                                // This EMV value comes after the application-tag floor limit, so
                                // it replaces it when both are present.
                                floorLimit = TlvContainer.toNumericLong(field.value);
                                break;
                            case 40732:
                                terminalIdentification = new String(field.value);
                                break;
                            case 40733:
                                new String(field.value);
                                break;
                            case 40737:
                                transactionTime = ByteUtil.toHex(field.value);
                                break;
                            default:
                                if (AppLogger.isLoggable(Level.SEVERE)) {
                                    AppLogger.error(StringDecoder.decode(-254037827103885L, strings) + Integer.toHexString(field.tag));
                                }
                                break;
                        }
                    }
                    // Both parts are hex text of the raw bytes, joined date first; for example,
                    // '112233' and '445566' give '112233445566'. If either tag is missing, the
                    // field keeps its earlier value.
                    if (transactionDate != null && transactionTime != null) {
                        transactionDateTime = transactionDate + transactionTime;
                    }
                }

                // Parses the application tags extension taken from the first ADF above, or kept
                // from an earlier reply.
                String appTagsExtension = this.appTagsExtension;
                if (appTagsExtension != null && !appTagsExtension.isEmpty()) {
                    TlvContainer container = new TlvContainer(this.appTagsExtension, 0);
                    TlvIterator iterator = new TlvIterator(container);
                    while (iterator.hasNext()) {
                        TlvField field = iterator.next();
                        switch (field.tag) {
                            case 14672223:
                                TlvContainer.toBoolean(field.value);
                                break;
                            case 14672680:
                                extensionText = ByteUtil.toHex(field.value);
                                break;
                            case 14672685: {
                                String number = ByteUtil.toHex(field.value);
                                extensionNumber = number;
                                // Keeps the last four hex characters: bytes 12 34 56 78 90 give
                                // '1234567890' and so '7890'. A one-byte value gives only two
                                // characters and leaves lastFourDigits as it was.
                                if (number != null && number.length() >= 4) {
                                    String fullNumber = extensionNumber;
                                    lastFourDigits = fullNumber.substring(fullNumber.length() - 4);
                                }
                                break;
                            }
                            case 14672425:
                                // Replaces the currency code without setting amountModified,
                                // unlike the currency tag in parseSecondaryResponse.
                                currencyCode = TlvContainer.toInt(field.value);
                                break;
                            case 14672426:
                                extensionCode = ByteUtil.toHex(field.value);
                                break;
                            case 14672427:
                                extensionIdentifier = ByteUtil.toHex(field.value);
                                break;
                            case 14672428:
                                extensionReference = ByteUtil.toHex(field.value);
                                break;
                            case 14672675:
                                firstExtensionData = field.value;
                                break;
                            case 14672676:
                                secondExtensionData = field.value;
                                break;
                            case 14672677:
                                thirdExtensionData = field.value;
                                break;
                            case 14672678:
                                extensionInfo = ByteUtil.toHex(field.value);
                                break;
                            default:
                                // Unknown extension tags are logged only at ALL level, while
                                // unknown tags in the main passes use SEVERE.
                                if (AppLogger.isLoggable(Level.ALL)) {
                                    AppLogger.error(StringDecoder.decode(-167983862361229L, strings) + Integer.toHexString(field.tag));
                                }
                                break;
                        }
                    }
                }

                String emvTagsExtension = this.emvTagsExtension;
                if (emvTagsExtension != null && !emvTagsExtension.isEmpty()) {
                    TlvContainer container = new TlvContainer(this.emvTagsExtension, 0);
                    TlvIterator iterator = new TlvIterator(container);
                    while (iterator.hasNext()) {
                        TlvField field = iterator.next();
                        // Only tag 40787 is expected here, and it is neither stored nor logged.
                        // Any other tag is logged, so this pass writes no fields.
                        if (field.tag != 40787) {
                            if (AppLogger.isLoggable(Level.ALL)) {
                                AppLogger.error(StringDecoder.decode(-168198610726029L, strings) + Integer.toHexString(field.tag));
                            }
                        }
                    }
                }
            } catch (Exception exception) {
                // Logs the failure and prints the stack trace; fields set before the exception
                // keep their new values.
                if (AppLogger.isLoggable(Level.SEVERE)) {
                    DebugLog.logError(-167932322753677L, new StringBuilder(), exception);
                }
                exception.printStackTrace();
            }
            return;
        }
        // Reached only when the body has no TransactionData list or the list is empty.
        if (AppLogger.isLoggable(Level.SEVERE)) {
            AppLogger.error(StringDecoder.decode(-254815216184461L, strings));
        }
    }

    /**
     * Reads the card application data from a list of tags
     * @param tagList list of tags
     */
    public final void readTagList(ArrayList tagList) {
        // The list must hold TlvField objects, because each element is cast as it is read. Fields
        // of length zero are skipped in every case, so an empty tag never wipes a value read
        // earlier. When a tag repeats, the last non-empty field wins.
        for (TlvField field : (ArrayList<TlvField>) tagList) {
            switch (field.tag) {
                case 80:
                    if (field.length > 0) {
                        applicationLabel = new String(field.value);
                    }
                    break;
                case 135:
                    if (field.length > 0) {
                        applicationPriority = ByteUtil.toHex(field.value);
                    }
                    break;
                case 24365:
                    if (field.length > 0) {
                        languagePreference = new String(field.value);
                    }
                    break;
                case 40710:
                    if (field.length > 0) {
                        applicationIdentifier = ByteUtil.toHex(field.value);
                    }
                    break;
                case 40714:
                    if (field.length > 0) {
                        ByteUtil.toHex(field.value);
                    }
                    break;
                case 40721:
                    if (field.length > 0) {
                        issuerCodeTableIndex = ByteUtil.toHex(field.value);
                    }
                    break;
                case 40722:
                    if (field.length > 0) {
                        applicationPreferredName = new String(field.value);
                    }
                    break;
                default:
                    // Tags without a case are only logged with their hex form; the loop carries on
                    // with the next field.
                    if (AppLogger.isLoggable(Level.SEVERE)) {
                        AppLogger.error(StringDecoder.decode(-163525686307981L, StringTable.values) + Integer.toHexString(field.tag));
                    }
                    break;
            }
        }
    }

    /**
     * Sets the payload
     * @param payload payload
     */
    public final void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public final void setExtraTags(ArrayList extraTags) {
        this.extraTags = extraTags;
    }

    public final void setPrimaryTags(ArrayList primaryTags) {
        this.primaryTags = primaryTags;
    }

    /**
     * Decodes the second-stage response from the XPDE response message
     * (multiple-stage transactions)
     * @param response XPDE message object
     */
    public final void parseSecondaryResponse(XPDEResponse response) {
        // response is set before the null check, as in parseResponse.
        this.response = response;
        // While no currency change has been seen, the current amount and currency are saved before
        // this reply can change them. Once amountModified is true, the snapshot from before the
        // change stays in place.
        if (!amountModified) {
            amountSnapshot = this.amount;
            currency = new Currency(currencyAlpha, currencyFraction, currencyCode);
        }
        // Stored before the null check, so a null call clears secondResponse.
        secondResponse = response;
        String[] strings = StringTable.values;
        if (response == null) {
            if (AppLogger.isLoggable(Level.SEVERE)) {
                AppLogger.error(StringDecoder.decode(-167550070664333L, strings));
            }
            return;
        }
        // Cleared only after the null check, so a null message keeps the earlier secondary
        // container.
        secondaryContainer = null;

        // parsing the result and the extended result values
        // (same algorithm as in parseResponse)
        ResponseBody responseBody = response.getResponseBody();
        if (responseBody == null) {
            if (AppLogger.isLoggable(Level.SEVERE)) {
                AppLogger.error(StringDecoder.decode(-167361092103309L, strings));
            }
            return;
        }
        Status globalStatus = responseBody.getGlobalStatus();
        if (globalStatus == null) {
            if (AppLogger.isLoggable(Level.SEVERE)) {
                AppLogger.error(StringDecoder.decode(-169242287778957L, strings));
            }
            return;
        }
        String result = globalStatus.getResult();
        this.result = result;
        // Same rule as the first stage: refused or error sets resultCode 1, and success leaves it
        // unchanged.
        if (result != null && (result.contentEquals(ResultEnumeration.REFUSED.xmlValue())
                || this.result.contentEquals(ResultEnumeration.ERROR.xmlValue()))) {
            resultCode = 1;
        }
        // Appends to the list that parseResponse may already have filled; values already present
        // are not added again.
        for (String extendedResult : globalStatus.getExtendedResultList()) {
            addExtendedResult(Integer.valueOf(extendedResult));
        }
        List<TransactionData> transactionDataList = responseBody.getTransactionDataList();
        // Only the first TransactionData entry is read; without one, the method logs and keeps
        // every field.
        if (transactionDataList != null && !transactionDataList.isEmpty()) {
            TransactionData transactionData = transactionDataList.get(0);
            if (transactionData == null) {
                if (AppLogger.isLoggable(Level.SEVERE)) {
                    AppLogger.error(StringDecoder.decode(-168228675497101L, strings));
                }
                return;
            }

            // parsing "TransactionData/AppTags" and "TransactionData/EmvTags"
            try {
                String appTags = transactionData.getAppTags();
                if (appTags != null && !appTags.isEmpty()) {
                    TlvContainer container = new TlvContainer(appTags, 0);
                    TlvIterator iterator = new TlvIterator(container);
                    while (iterator.hasNext()) {
                        TlvField field = iterator.next();
                        switch (field.tag) {
                            case -538869501:
                                this.terminalSettings.enabled = TlvContainer.toBoolean(field.value);
                                break;
                            case -538869498:
                                // Read only in this stage; the first stage does not store this
                                // tag.
                                this.secondStepIndicator = TlvContainer.toBoolean(field.value);
                                break;
                            case -538869398:
                                TlvContainer.toBoolean(field.value);
                                break;
                            case -538738378:
                                secondaryContainer = new TlvContainer(ByteUtil.toHex(field.value), 1);
                                break;
                            // Replaces any languagePreference that readTagList set earlier.
                            case -538738108:
                                languagePreference = new String(field.value);
                                break;
                            case -2064039:
                                contextLabel = ByteUtil.toHex(field.value);
                                break;
                            case -2064006:
                                contextName = ByteUtil.toHex(field.value);
                                break;
                            // Tags stored by parseResponse but skipped here, so messages,
                            // firstStepIndicator, the application-tag floor limit and
                            // formattedAmount keep their first-stage values.
                            case 14672129:
                            case 14672131:
                            case 14672456:
                            case 14672485:
                            case 14672486:
                            case 14672487:
                            case 14672488:
                            case 14672489:
                            case 14672657:
                            case 14672716:
                                break;
                            case 14672160:
                                confirmationIndicator = TlvContainer.toBoolean(field.value);
                                break;
                            case 14672161:
                                optionDisabled = !TlvContainer.toBoolean(field.value);
                                break;
                            case 14672162:
                                TlvContainer.toBoolean(field.value);
                                break;
                            case 14672205:
                                sharedIndicator = TlvContainer.toBoolean(field.value);
                                break;
                            case 14672406:
                                cumulatedAmount = TlvContainer.toLong(field.value);
                                break;
                            // Unlike parseResponse, status 1 also sets resultCode to 0, so a
                            // success here clears an earlier failure code.
                            case 14672409: {
                                int status = TlvContainer.toInt(field.value);
                                if (status == 1) {
                                    this.result = ResultEnumeration.SUCCESS.xmlValue();
                                    resultCode = 0;
                                } else if (status == 2) {
                                    this.result = ResultEnumeration.REFUSED.xmlValue();
                                    resultCode = 1;
                                } else {
                                    this.result = ResultEnumeration.ERROR.xmlValue();
                                    resultCode = 1;
                                }
                                break;
                            }
                            case 14672642: {
                                String hex = ByteUtil.toHex(field.value);
                                flagContainer = new TlvContainer(hex, 1);
                                break;
                            }
                            case 14672659:
                                ByteUtil.toHex(field.value);
                                break;
                            case 14672660:
                                ByteUtil.toHex(field.value);
                                break;
                            case 14672661:
                                ByteUtil.toHex(field.value);
                                break;
                            case 14672697:
                                statusBytes = field.value;
                                break;
                            case 14672698: {
                                String hex = ByteUtil.toHex(field.value);
                                statusContainer = new TlvContainer(hex, 1);
                                break;
                            }
                            case 14672713:
                                new String(field.value);
                                break;
                            case 14672756:
                                // The raw step-data bytes for the second stage; getTagData returns
                                // them.
                                secondStepData = field.value;
                                break;
                            case 16769856:
                                secondBusinessData = ByteUtil.toHex(field.value);
                                break;
                            case 16769870:
                                businessReference = ByteUtil.toHex(field.value);
                                break;
                            default:
                                if (AppLogger.isLoggable(Level.SEVERE)) {
                                    AppLogger.error(StringDecoder.decode(-170165705747597L, strings) + Integer.toHexString(field.tag));
                                }
                                break;
                        }
                    }
                }

                String emvTags = transactionData.getEmvTags();
                this.emvTags = emvTags;
                if (emvTags != null && !emvTags.isEmpty()) {
                    TlvContainer container = new TlvContainer(this.emvTags, 0);
                    TlvIterator iterator = new TlvIterator(container);
                    while (iterator.hasNext()) {
                        TlvField field = iterator.next();
                        // Each EMV field has its own try, so one bad field is logged and the loop
                        // goes on to the next.
                        try {
                            switch (field.tag) {
                                case 137:
                                case 138:
                                case 145:
                                // The date and time tags, stored by the first stage, are skipped
                                // here and do not change transactionDateTime.
                                case 154:
                                case 156:
                                case 40725:
                                case 40730:
                                case 40737:
                                case 40761:
                                case 40769:
                                case 40782:
                                    break;
                                case 149:
                                    this.flags = field.value;
                                    break;
                                // A code that differs from the current one sets amountModified
                                // before the code is replaced. For example, a current code of 100
                                // and a tag value of 200 set the flag and leave currencyCode at
                                // 200; equal codes leave the flag as it was.
                                case 24362: {
                                    int code = TlvContainer.toInt(field.value);
                                    if (code != currencyCode) {
                                        amountModified = true;
                                    }
                                    currencyCode = code;
                                    break;
                                }
                                case 24374:
                                    // The fraction is taken as given and later passed to
                                    // formatAmount together with the new code.
                                    currencyFraction = TlvContainer.toInt(field.value);
                                    break;
                                case 40705:
                                    acquirerIdentifier = new String(field.value);
                                    break;
                                case 40706:
                                    authorisedAmount = ByteUtil.toHex(field.value);
                                    break;
                                case 40726:
                                    merchantIdentifier = new String(field.value);
                                    break;
                                case 40731:
                                    floorLimit = TlvContainer.toNumericLong(field.value);
                                    break;
                                case 40732:
                                    terminalIdentification = new String(field.value);
                                    break;
                                case 40733:
                                    new String(field.value);
                                    break;
                                default:
                                    if (AppLogger.isLoggable(Level.SEVERE)) {
                                        AppLogger.error(StringDecoder.decode(-170393339014285L, strings) + Integer.toHexString(field.tag));
                                    }
                                    break;
                            }
                        } catch (Exception exception) {
                            if (AppLogger.isLoggable(Level.SEVERE)) {
                                AppLogger.error(StringDecoder.decode(-170139935943821L, strings) + exception);
                            }
                            exception.printStackTrace();
                        }
                    }
                    // The amount is replaced only when the authorised amount tag arrived and
                    // either the currency code changed or the flag container reports
                    // AMOUNT_MODIFIED. authorisedAmount is the hex text of the tag bytes, parsed
                    // as a decimal long. For example, bytes 00 00 00 01 23 45 give "000000012345",
                    // which gives 12345. Text holding hex letters throws NumberFormatException.
                    // The outer catch logs it and the amount keeps its earlier value.
                    if (authorisedAmount != null && (amountModified || getFlags() != null && getFlags().hasFlag(PaymentFlag.AMOUNT_MODIFIED))) {
                        this.amount = Long.parseLong(authorisedAmount);
                        // The alphabetic code is looked up again from the numeric code, so
                        // currencyAlpha follows a changed currencyCode.
                        String alpha = currencyAlpha = ErrorLogger.currencyAlphaOf(currencyCode);
                        long amount = this.amount;
                        String formatted = ByteUtil.formatAmount(currencyCode, currencyFraction, amount, alpha);
                        formattedAmount = formatted;
                        if (formatted != null) {
                            // amountAlpha becomes the text before the first space; for a formatted
                            // value such as 'X 1.00' that is 'X'. Text with no space, or with a
                            // leading space, leaves amountAlpha unchanged.
                            int spaceIndex = formatted.indexOf(' ');
                            if (spaceIndex > 0) {
                                amountAlpha = formattedAmount.substring(0, spaceIndex);
                                String message = StringDecoder.decode(-169783453658253L, strings) + amountAlpha;
                                AppLogger.debug(message);
                            }
                        }
                    }
                }
            } catch (Exception exception) {
                // An exception from either pass, including the amount parse, is logged here and
                // the flag checks below still run.
                if (AppLogger.isLoggable(Level.SEVERE)) {
                    DebugLog.logError(-169478510980237L, new StringBuilder(), exception);
                }
                exception.printStackTrace();
            }

            // parsing the flags, i.e. the embedded status container that tells which alerts are raised
            if (flagContainer.hasFlag(PaymentFlag.FOREIGN_CURRENCY)) {
                if (AppLogger.isLoggable(Level.ALL)) {
                    AppLogger.warn(StringDecoder.decode(-171333936852109L, strings));
                }
                // Sets bit 0x80 of byte 3. Several checks below set the same bit, and setting it
                // again has no further effect.
                this.flags[3] |= 0x80;
            }
            // The floor-limit checks exclude each other: the cumulated check runs only when the
            // single-amount flag is absent, and both set the same bit.
            if (flagContainer.hasFlag(PaymentFlag.AMOUNT_ABOVE_FLOOR_LIMIT)) {
                if (AppLogger.isLoggable(Level.ALL)) {
                    AppLogger.warn(StringDecoder.decode(-171011814304909L, strings) + this.amount + StringDecoder.decode(-171226562669709L, strings) + floorLimit
                            + StringDecoder.decode(-170736936397965L, strings));
                }
                this.flags[3] |= 0x80;
            } else if (flagContainer.hasFlag(PaymentFlag.CUMULATED_AMOUNT_ABOVE_FLOOR_LIMIT)) {
                if (AppLogger.isLoggable(Level.ALL)) {
                    AppLogger.warn(StringDecoder.decode(-170775591103629L, strings) + cumulatedAmount + StringDecoder.decode(-170444878621837L, strings) + floorLimit
                            + StringDecoder.decode(-170505008163981L, strings));
                }
                this.flags[3] |= 0x80;
            }
            // Only one branch of this BIN chain runs. Unknown and watched set bit 0x80 of byte 3,
            // refused and forbidden set bit 0x10 of byte 0, and when none matches the code only
            // logs.
            if (flagContainer.hasFlag(PaymentFlag.BIN_UNKNOWN)) {
                if (AppLogger.isLoggable(Level.ALL)) {
                    AppLogger.warn(StringDecoder.decode(-170543662869645L, strings));
                }
                this.flags[3] |= 0x80;
            } else if (flagContainer.hasFlag(PaymentFlag.BIN_WATCHED)) {
                if (AppLogger.isLoggable(Level.ALL)) {
                    AppLogger.warn(StringDecoder.decode(-172442038414477L, strings));
                }
                this.flags[3] |= 0x80;
            } else if (flagContainer.hasFlag(PaymentFlag.BIN_REFUSED)) {
                if (AppLogger.isLoggable(Level.ALL)) {
                    AppLogger.warn(StringDecoder.decode(-172141390703757L, strings));
                }
                this.flags[0] |= 0x10;
            } else if (flagContainer.hasFlag(PaymentFlag.BIN_FORBIDDEN)) {
                if (AppLogger.isLoggable(Level.ALL)) {
                    AppLogger.warn(StringDecoder.decode(-172321779330189L, strings));
                }
                this.flags[0] |= 0x10;
            } else {
                if (AppLogger.isLoggable(Level.ALL)) {
                    AppLogger.debug(StringDecoder.decode(-172012541684877L, strings));
                }
            }
            // The card checks are independent, so one reply can set several bits, for example 0x10
            // of byte 0 and 0x40 of byte 1 together.
            if (flagContainer.hasFlag(PaymentFlag.CARD_WATCHED)) {
                if (AppLogger.isLoggable(Level.ALL)) {
                    AppLogger.warn(StringDecoder.decode(-171729073843341L, strings));
                }
                this.flags[3] |= 0x80;
            }
            if (flagContainer.hasFlag(PaymentFlag.CARD_REFUSED)) {
                if (AppLogger.isLoggable(Level.ALL)) {
                    AppLogger.warn(StringDecoder.decode(-173554434944141L, strings));
                }
                this.flags[0] |= 0x10;
            }
            if (flagContainer.hasFlag(PaymentFlag.CARD_FORBIDDEN)) {
                if (AppLogger.isLoggable(Level.ALL)) {
                    AppLogger.warn(StringDecoder.decode(-173249492266125L, strings));
                }
                this.flags[0] |= 0x10;
            }
            if (flagContainer.hasFlag(PaymentFlag.CARD_EXPIRED)) {
                if (AppLogger.isLoggable(Level.ALL)) {
                    AppLogger.warn(StringDecoder.decode(-172935959653517L, strings));
                }
                // Expired sets bit 0x40 of byte 1 and not-yet-valid sets bit 0x20 of the same
                // byte; both can be set at once.
                this.flags[1] |= 0x40;
            }
            if (flagContainer.hasFlag(PaymentFlag.CARD_NOT_YET_VALID)) {
                if (AppLogger.isLoggable(Level.ALL)) {
                    AppLogger.warn(StringDecoder.decode(-172652491811981L, strings));
                }
                this.flags[1] |= 0x20;
            }
            return;
        }
        // Reached only when there is no TransactionData; flags and amount stay as they were.
        if (AppLogger.isLoggable(Level.SEVERE)) {
            AppLogger.error(StringDecoder.decode(-168924460199053L, strings));
        }
    }

    public final void setSecondaryTags(ArrayList secondaryTags) {
        this.secondaryTags = secondaryTags;
    }

    /**
     * Encodes the given tags into a TLV string
     * @param tagList tags list
     */
    public final void buildTlvString(ArrayList tagList) {
        // Fields are added in list order to a new container, so the text follows the list order.
        // An empty list gives the text of an empty container.
        TlvContainer container = new TlvContainer(0);
        for (TlvField field : (ArrayList<TlvField>) tagList) {
            container.add(field);
        }
        encodedTags = container.toString();
    }

    /**
     * Gets the extended result values
     * @return extended result values
     */
    public final List getExtendedResults() {
        // Creates the list on first use so callers never get null. The caller gets the live list,
        // so changes made through it show up here.
        if (extendedResults == null) {
            extendedResults = new ArrayList<>();
        }
        return extendedResults;
    }

    /**
     * Gets the flags container
     * @return flags container
     */
    public final TlvContainer getFlags() {
        // Creates a new empty container if the field was set to null, so callers can call hasFlag
        // without a null check.
        if (flagContainer == null) {
            flagContainer = new TlvContainer(1);
        }
        return flagContainer;
    }

    /**
     * Gets the result field
     * @return result field
     */
    public final String getResult() {
        return result;
    }

    /**
     * Gets the issuer authentication data
     * @return issuer authentication data
     */
    public final String getCode() {
        // Holds data only after parseReversal read the matching EMV tag; null before that.
        return issuerAuthenticationData;
    }

    /**
     * Gets the label field
     * @return label field
     */
    public final String getLabel() {
        // Returns displayLabel, not label.
        return displayLabel;
    }

    /**
     * Gets the mode field
     * @return mode field
     */
    public final int getMode() {
        // -1 until parseReversal sets it from the authorization flags.
        return mode;
    }

    /**
     * Gets the current index
     * @return current index
     */
    public final int getIndex() {
        return index;
    }

    public final byte[] getIccData() {
        return iccData;
    }

    public final byte[] getFirstStepData() {
        return firstStepData;
    }

    public final byte[] getTagData() {
        // Returns the second-stage step data, not tagData.
        return secondStepData;
    }

    public final ArrayList getInputTags() {
        return inputTags;
    }

    public final ArrayList getOutputTags() {
        return outputTags;
    }

    /**
     * Checks the application identifier of the error response
     * @return false if the identifier is set and matches none of the expected values
     */
    public final boolean isApplicationSupported() {
        // Looks only at errorResponse. A missing body, TransactionData, context or identifier, or
        // an empty identifier, counts as supported.
        XPDEResponse errorResponse = this.errorResponse;
        if (errorResponse != null) {
            ResponseBody responseBody = errorResponse.getResponseBody();
            if (responseBody != null) {
                List<TransactionData> transactionDataList = responseBody.getTransactionDataList();
                if (transactionDataList != null && !transactionDataList.isEmpty()) {
                    TransactionData transactionData = transactionDataList.get(0);
                    if (transactionData != null) {
                        Context context = transactionData.getContext();
                        if (context != null) {
                            String applicationIdentifier = context.getApplicationIdentifier();
                            if (applicationIdentifier != null && !applicationIdentifier.isEmpty()) {
                                String[] strings = StringTable.values;
                                // An identifier is rejected only when it neither starts with the
                                // first expected text nor contains the second; matching either one
                                // is enough.
                                if (!applicationIdentifier.startsWith(StringDecoder.decode(-253818783771789L, strings))
                                        && !applicationIdentifier.contains(StringDecoder.decode(-253874618346637L, strings))) {
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    public final boolean isPrimaryOption() {
        return primaryOption;
    }

    public final boolean isSecondaryOption() {
        return secondaryOption;
    }

    /**
     * Adds an extended result if not already present
     * @param extendedResult extended result
     */
    public final void addExtendedResult(int extendedResult) {
        // Creates the list on first use, as getExtendedResults does.
        if (extendedResults == null) {
            extendedResults = new ArrayList<>();
        }
        // The int is boxed for the contains check, so an equal value already in the list is not
        // added twice; adding 5, 7 and 5 leaves [5, 7].
        if (!extendedResults.contains(extendedResult)) {
            extendedResults.add(Integer.valueOf(extendedResult));
        }
    }

    /**
     * Reads the customer's first mean of payment
     * @param transactionData transaction data
     */
    public final void parseCustomer(TransactionData transactionData) {
        // A null transactionData or a null first mean of payment throws inside the try and is only
        // logged; paymentIdentifier, maskedAccount and expirationDate then keep their old values.
        try {
            if (transactionData.getCustomer() != null) {
                List<MeanOfPayment> meanOfPaymentList = transactionData.getCustomer().getMeanOfPaymentList();
                // An absent or empty list returns without changing anything.
                if (meanOfPaymentList == null || meanOfPaymentList.isEmpty()) {
                    return;
                }
                MeanOfPayment meanOfPayment = meanOfPaymentList.get(0);
                if (wantIdentifier) {
                    paymentIdentifier = meanOfPayment.getIdentifier();
                }
                // Masked account and expiry date are overwritten even when the response gives null
                // for them.
                maskedAccount = meanOfPayment.getMaskedAccountIdentifier();
                expirationDate = meanOfPayment.getExpirationDate();
            }
        } catch (Exception exception) {
            if (AppLogger.isLoggable(Level.SEVERE)) {
                DebugLog.logError(-163474146700429L, new StringBuilder(), exception);
            }
        }
    }

    /**
     * Decodes the reversal response and sets the mode from the flags
     * @param response XPDE message object
     */
    public final void parseReversal(XPDEResponse response) {
        // Both fields are set before the null check, so a null message still replaces them.
        this.response = response;
        reversalResponse = response;
        String[] strings = StringTable.values;
        // Unlike the stage parsers, a missing message, body or status counts as a refusal: result
        // becomes REFUSED and resultCode becomes 1.
        if (response == null) {
            String message = StringDecoder.decode(-172893009980557L, strings);
            AppLogger.error(message);
            this.result = ResultEnumeration.REFUSED.xmlValue();
            resultCode = 1;
            return;
        }
        // Cleared only after the null check, as in the stage parsers.
        secondaryContainer = null;
        // Cleared so the reversal note shows only this reply's tag.
        reversalNote = null;

        // parsing the result and the extended result values
        // (same algorithm as in parseResponse)
        ResponseBody responseBody = response.getResponseBody();
        if (responseBody == null) {
            String message = StringDecoder.decode(-174774205656205L, strings);
            AppLogger.error(message);
            this.result = ResultEnumeration.REFUSED.xmlValue();
            resultCode = 1;
            return;
        }
        Status globalStatus = responseBody.getGlobalStatus();
        if (globalStatus == null) {
            String message = StringDecoder.decode(-174426313305229L, strings);
            AppLogger.error(message);
            this.result = ResultEnumeration.REFUSED.xmlValue();
            resultCode = 1;
            return;
        }
        String result = globalStatus.getResult();
        this.result = result;
        // Same rule as the first stage; a success result here leaves resultCode to the status tag
        // below.
        if (result != null && (result.contentEquals(ResultEnumeration.REFUSED.xmlValue())
                || this.result.contentEquals(ResultEnumeration.ERROR.xmlValue()))) {
            resultCode = 1;
        }
        for (String extendedResult : globalStatus.getExtendedResultList()) {
            addExtendedResult(Integer.valueOf(extendedResult));
        }
        List<TransactionData> transactionDataList = responseBody.getTransactionDataList();
        if (transactionDataList != null && !transactionDataList.isEmpty()) {
            TransactionData transactionData = transactionDataList.get(0);
            if (transactionData == null) {
                if (AppLogger.isLoggable(Level.SEVERE)) {
                    AppLogger.error(StringDecoder.decode(-173902327295117L, strings));
                }
                // A null first entry ends the parse before mode, modeCode and the customer data
                // are set.
                return;
            }

            // parsing "TransactionData/EmvTags" and "TransactionData/AppTags"
            try {
                // EMV tags are read before application tags here, so an application-tag
                // authorization code replaces the EMV one.
                String emvTags = transactionData.getEmvTags();
                this.emvTags = emvTags;
                if (emvTags != null && !emvTags.isEmpty()) {
                    TlvContainer container = new TlvContainer(this.emvTags, 0);
                    TlvIterator iterator = new TlvIterator(container);
                    while (iterator.hasNext()) {
                        TlvField field = iterator.next();
                        switch (field.tag) {
                            case 137:
                                this.authorizationCode = new String(field.value);
                                break;
                            case 138:
                                authorizationResponseCode = new String(field.value);
                                break;
                            case 145:
                                this.issuerAuthenticationData = ByteUtil.toHex(field.value);
                                break;
                            case 149:
                                // Replaces the whole flags array, as in the stage parsers.
                                this.flags = field.value;
                                break;
                            case 40706:
                                authorisedAmount = ByteUtil.toHex(field.value);
                                break;
                            default:
                                if (AppLogger.isLoggable(Level.SEVERE)) {
                                    AppLogger.error(StringDecoder.decode(-175809292774541L, strings) + Integer.toHexString(field.tag));
                                }
                                break;
                        }
                    }
                }

                String appTags = transactionData.getAppTags();
                if (appTags != null && !appTags.isEmpty()) {
                    TlvContainer container = new TlvContainer(appTags, 0);
                    TlvIterator iterator = new TlvIterator(container);
                    while (iterator.hasNext()) {
                        TlvField field = iterator.next();
                        switch (field.tag) {
                            case -538869398:
                                TlvContainer.toBoolean(field.value);
                                break;
                            // The two values are read with toLong; without their tags they stay at
                            // -1.
                            case -538803909:
                                startValue = TlvContainer.toLong(field.value);
                                break;
                            case -538803908:
                                endValue = TlvContainer.toLong(field.value);
                                break;
                            // Known tags with nothing to store, kept out of the unknown-tag log.
                            case -538803893:
                            case 14672162:
                            case 14672657:
                            case 14672661:
                            case 14672713:
                                break;
                            case -538738416:
                                this.authorizationCode = new String(field.value);
                                break;
                            case -538738378:
                                secondaryContainer = new TlvContainer(ByteUtil.toHex(field.value), 1);
                                break;
                            case -538738064:
                                new String(field.value);
                                break;
                            case 14672160:
                                confirmationIndicator = TlvContainer.toBoolean(field.value);
                                break;
                            case 14672205:
                                sharedIndicator = TlvContainer.toBoolean(field.value);
                                break;
                            // Status 0 resets resultCode to -1 and keeps the GlobalStatus result.
                            // 1 gives SUCCESS and 0, 2 gives REFUSED and 1, and anything else
                            // gives ERROR and 1.
                            case 14672409: {
                                int status = TlvContainer.toInt(field.value);
                                if (status == 0) {
                                    resultCode = -1;
                                } else if (status == 1) {
                                    this.result = ResultEnumeration.SUCCESS.xmlValue();
                                    resultCode = 0;
                                } else if (status == 2) {
                                    this.result = ResultEnumeration.REFUSED.xmlValue();
                                    resultCode = 1;
                                } else {
                                    this.result = ResultEnumeration.ERROR.xmlValue();
                                    resultCode = 1;
                                }
                                break;
                            }
                            case 14672642: {
                                String hex = ByteUtil.toHex(field.value);
                                flagContainer = new TlvContainer(hex, 1);
                                break;
                            }
                            case 14672646:
                                reversalInfo = new String(field.value);
                                break;
                            case 14672647:
                                reversalDetail = new String(field.value);
                                break;
                            case 14672648:
                                reversalNote = new String(field.value);
                                break;
                            case 14672697:
                                statusBytes = field.value;
                                break;
                            case 14672698: {
                                String hex = ByteUtil.toHex(field.value);
                                statusContainer = new TlvContainer(hex, 1);
                                break;
                            }
                            // Each label part is hex text appended to displayLabel. With both tags
                            // present, the label grows by the first part and then the second, in
                            // arrival order, and another reversal appends again.
                            case 14672710:
                                labelFirstPart = ByteUtil.toHex(field.value);
                                displayLabel = displayLabel + labelFirstPart;
                                break;
                            case 14672711:
                                labelSecondPart = ByteUtil.toHex(field.value);
                                displayLabel = displayLabel + labelSecondPart;
                                break;
                            case 14672756:
                                // The raw step-data bytes for the reversal stage; no getter here
                                // returns them.
                                reversalStepData = field.value;
                                break;
                            case 16769856:
                                reversalBusinessData = ByteUtil.toHex(field.value);
                                break;
                            default:
                                if (AppLogger.isLoggable(Level.SEVERE)) {
                                    AppLogger.error(StringDecoder.decode(-175457105456269L, strings) + Integer.toHexString(field.tag));
                                }
                                break;
                        }
                    }
                }
            } catch (Exception exception) {
                if (AppLogger.isLoggable(Level.SEVERE)) {
                    DebugLog.logError(-175104918137997L, new StringBuilder(), exception);
                }
                exception.printStackTrace();
            }

            // Both branches only log; confirmationIndicator does not change the outcome in this
            // method.
            if (!confirmationIndicator) {
                if (AppLogger.isLoggable(Level.ALL)) {
                    AppLogger.debug(StringDecoder.decode(-175281011797133L, strings));
                }
            } else if (confirmationIndicator) {
                if (AppLogger.isLoggable(Level.ALL)) {
                    AppLogger.debug(StringDecoder.decode(-174946004348045L, strings));
                }
            }

            // parsing the flags, i.e. the embedded status container that tells which authorization outcome applies
            if (flagContainer.hasFlag(PaymentFlag.AUTHORIZATION_REFERRAL)) {
                if (AppLogger.isLoggable(Level.ALL)) {
                    AppLogger.debug(StringDecoder.decode(-159222129077389L, strings));
                }
                mode = 2;
                modeCode = 2;
            } else if (flagContainer.hasFlag(PaymentFlag.AUTHORIZATION_REFUSED)) {
                if (AppLogger.isLoggable(Level.ALL)) {
                    AppLogger.debug(StringDecoder.decode(-159415402605709L, strings));
                }
                mode = 2;
                modeCode = 2;
            } else if (flagContainer.hasFlag(PaymentFlag.AUTHORIZATION_FORBIDDEN)) {
                if (AppLogger.isLoggable(Level.ALL)) {
                    AppLogger.debug(StringDecoder.decode(-159063215287437L, strings));
                }
                mode = 2;
                modeCode = 2;
            } else if (flagContainer.hasFlag(PaymentFlag.AUTHORIZATION_INCIDENT)) {
                if (AppLogger.isLoggable(Level.ALL)) {
                    AppLogger.debug(StringDecoder.decode(-158771157511309L, strings));
                }
                mode = 0;
                modeCode = -1;
            } else if (flagContainer.hasFlag(PaymentFlag.PARTIAL_AUTHORIZATION)) {
                if (AppLogger.isLoggable(Level.ALL)) {
                    AppLogger.debug(StringDecoder.decode(-158414675225741L, strings));
                }
                mode = 2;
                modeCode = 1;
            } else {
                if (AppLogger.isLoggable(Level.ALL)) {
                    AppLogger.debug(StringDecoder.decode(-160261511163021L, strings));
                }
                mode = 2;
                modeCode = 1;
            }
            // Customer data is read last and outside the try; parseCustomer catches its own
            // exceptions.
            parseCustomer(transactionData);
            return;
        }
        if (AppLogger.isLoggable(Level.SEVERE)) {
            AppLogger.error(StringDecoder.decode(-174078420954253L, strings));
        }
    }

    /**
     * Sets the result field
     * @param result result field
     */
    public final void setResult(String result) {
        // Changes only the text; resultCode keeps its value.
        this.result = result;
    }

    /**
     * Builds the pending field holding the request number and the reversal key
     * @param requestNumber request number
     * @param reversalKey reversal key
     */
    public final void buildCancelRequest(String requestNumber, String reversalKey) {
        // The debug line shows both arguments and is built only when ALL is loggable.
        if (AppLogger.isLoggable(Level.ALL)) {
            String[] strings = StringTable.values;
            AppLogger.debug(StringDecoder.decode(-149910639979661L, strings) + requestNumber + StringDecoder.decode(-149923524881549L, strings) + reversalKey);
        }
        // The reversal key is added first, then the request number, each under its own tag in a
        // new container.
        TlvContainer container = new TlvContainer(0);
        container.put(14672737, reversalKey);
        container.put(14672738, requestNumber);
        TlvField field = new TlvField(0);
        field.tag = -2064126;
        // The container's text is read back as hex into bytes, which become the value of a field
        // with the outer tag. The length is the byte count, so the nested TLV is carried as one
        // field.
        field.length = (field.value = ByteUtil.fromHex(container.toString())).length;
        pendingField = field;
    }

    /**
     * Encodes the reference tags and reads the application identifier from them
     * @param tags tags list
     */
    public final void buildReferenceTags(ArrayList tags) {
        // Packs the fields in list order into referenceTags, the same way buildTlvString fills
        // encodedTags.
        TlvContainer container = new TlvContainer(0);
        for (TlvField field : (ArrayList<TlvField>) tags) {
            container.add(field);
        }
        referenceTags = container.toString();
        // A second pass picks the identifier field. Only fields with that tag and a positive
        // length count, and the last one wins; if none is present, the earlier
        // applicationIdentifier stays.
        for (TlvField field : (ArrayList<TlvField>) tags) {
            if (field.tag != 40710 || field.length <= 0) {
                continue;
            }
            applicationIdentifier = ByteUtil.toHex(field.value);
        }
    }

    /**
     * Sets the extended result values
     * @param results extended results list
     */
    public final void setExtendedResults(List results) {
        // Replaces the list instead of merging. A null list throws NullPointerException, and a
        // non-numeric entry throws NumberFormatException and leaves the new list only partly
        // filled.
        extendedResults = new ArrayList<>();
        for (String result : (List<String>) results) {
            extendedResults.add(Integer.valueOf(result));
        }
    }

    public final void setPrimaryOption(boolean primaryOption) {
        this.primaryOption = primaryOption;
    }

    public final void setExtraPayload(byte[] extraPayload) {
        this.extraPayload = extraPayload;
    }

    /**
     * Marks the flow as failed
     */
    public final void markFailed() {
        // Sets only the code; result keeps its text.
        resultCode = 1;
    }

    /**
     * Decodes the print response sent by the terminal
     * @param response XPDE object
     */
    public final void parsePrintResponse(XPDEResponse response) {
        // The response must not be null: getResponseBody is called on it without a check.
        String[] strings = StringTable.values;
        this.response = response;
        ResponseBody responseBody = response.getResponseBody();
        if (responseBody != null) {
            if (responseBody.getGlobalStatus() != null) {
                // The result text and the extended results are replaced, not merged; resultCode is
                // not changed in this method.
                this.result = responseBody.getGlobalStatus().getResult();
                setExtendedResults(responseBody.getGlobalStatus().getExtendedResultList());
            }
            // The PrintOutput ticket is stored first, so a ticket tag among the application tags
            // below replaces it.
            PrintOutput printOutput = responseBody.getPrintOutput();
            if (printOutput != null) {
                ticket = new String(printOutput.getTicket());
            }
        }
        if (responseBody != null && responseBody.getTransactionDataList() != null && !responseBody.getTransactionDataList().isEmpty()) {
            TransactionData transactionData = responseBody.getTransactionDataList().get(0);
            if (transactionData != null) {
                try {
                    String appTags = transactionData.getAppTags();
                    if (appTags != null && !appTags.isEmpty()) {
                        TlvContainer container = new TlvContainer(appTags, 0);
                        TlvIterator iterator = new TlvIterator(container);
                        while (iterator.hasNext()) {
                            TlvField field = iterator.next();
                            // Each field has its own try, so one bad encoded value is logged and
                            // the other fields are still read.
                            try {
                                switch (field.tag) {
                                    // Text fields here arrive encoded: the value bytes are read as
                                    // a String, passed through ByteUtil.decode, and the bytes that
                                    // come back become the stored text.
                                    case -538738382: {
                                        byte[] bytes = ByteUtil.decode(new String(field.value));
                                        description = new String(bytes);
                                        break;
                                    }
                                    case -538738378:
                                        secondaryContainer = new TlvContainer(ByteUtil.toHex(field.value), 1);
                                        break;
                                    // Updates only the result text; print replies leave resultCode
                                    // as it was.
                                    case 14672409: {
                                        int status = TlvContainer.toInt(field.value);
                                        if (status == 1) {
                                            this.result = ResultEnumeration.SUCCESS.xmlValue();
                                        } else if (status == 2) {
                                            this.result = ResultEnumeration.REFUSED.xmlValue();
                                        } else {
                                            this.result = ResultEnumeration.ERROR.xmlValue();
                                        }
                                        break;
                                    }
                                    case 14672642: {
                                        String hex = ByteUtil.toHex(field.value);
                                        flagContainer = new TlvContainer(hex, 1);
                                        break;
                                    }
                                    case 14672663: {
                                        byte[] bytes = ByteUtil.decode(new String(field.value));
                                        ticket = new String(bytes);
                                        break;
                                    }
                                    case 14672664: {
                                        byte[] bytes = ByteUtil.decode(new String(field.value));
                                        secondTicket = new String(bytes);
                                        break;
                                    }
                                    case 14672716:
                                        formattedAmount = new String(field.value);
                                        break;
                                    case 14672755: {
                                        byte[] bytes = ByteUtil.decode(new String(field.value));
                                        label = new String(bytes);
                                        break;
                                    }
                                    default:
                                        if (AppLogger.isLoggable(Level.ALL)) {
                                            AppLogger.debug(StringDecoder.decode(-151551317486733L, strings) + Integer.toHexString(field.tag));
                                        }
                                        break;
                                }
                            } catch (Exception exception) {
                                if (AppLogger.isLoggable(Level.SEVERE)) {
                                    AppLogger.error(StringDecoder.decode(-151723116178573L, strings) + exception);
                                }
                                exception.printStackTrace();
                            }
                        }
                    }
                } catch (Exception exception) {
                    // An exception outside a single field, such as building the container, ends
                    // the tag pass; the ticket from PrintOutput stays.
                    if (AppLogger.isLoggable(Level.SEVERE)) {
                        DebugLog.logError(-151353748991117L, new StringBuilder(), exception);
                    }
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Encodes the print tags and reads the application identifier from them
     * @param tags tags list
     */
    public final void buildPrintTags(ArrayList tags) {
        // Packs the fields in list order into printTags, the same way buildTlvString fills
        // encodedTags.
        TlvContainer container = new TlvContainer(0);
        for (TlvField field : (ArrayList<TlvField>) tags) {
            container.add(field);
        }
        printTags = container.toString();
        // Same selection as buildReferenceTags: the last identifier field with a positive length
        // sets applicationIdentifier.
        for (TlvField field : (ArrayList<TlvField>) tags) {
            if (field.tag != 40710 || field.length <= 0) {
                continue;
            }
            applicationIdentifier = ByteUtil.toHex(field.value);
        }
    }

    public final void setSecondaryPayload(byte[] secondaryPayload) {
        this.secondaryPayload = secondaryPayload;
    }

    /**
     * Sets the current index
     * @param index index
     */
    public final void setIndex(int index) {
        this.index = index;
    }

    /**
     * Decodes the final response of the transaction; the result is an error until the response tells otherwise
     * @param response XPDE message object
     */
    public final void parseErrorResponse(XPDEResponse response) {
        // response is set before anything else, so even a null call replaces it.
        this.response = response;
        // Same snapshot rule as parseSecondaryResponse; the first amount seen while no change is
        // flagged is kept once a change happens.
        if (!amountModified) {
            amountSnapshot = this.amount;
            currency = new Currency(currencyAlpha, currencyFraction, this.currencyCode);
        }
        // The result starts as ERROR with resultCode 1, so every early return below leaves the
        // payment failed until a status tag says otherwise.
        this.result = ResultEnumeration.ERROR.xmlValue();
        resultCode = 1;
        errorResponse = response;
        String[] strings = StringTable.values;
        if (response == null) {
            if (AppLogger.isLoggable(Level.SEVERE)) {
                AppLogger.error(StringDecoder.decode(-160480554495117L, strings));
            }
            return;
        }
        // Cleared only for a non-null message, as in the other stage parsers.
        secondaryContainer = null;
        MessageHeader messageHeader = response.getMessageHeader();
        if (messageHeader != null) {
            String messageType = messageHeader.getMessageType();
            if (messageType != null && messageType.contentEquals(MessageTypeEnumeration.LOYALTY.toString())) {
                StringTable.resolve(-160119777242253L);
            }
        }
        ResponseBody responseBody = errorResponse.getResponseBody();
        if (responseBody == null) {
            if (AppLogger.isLoggable(Level.SEVERE)) {
                AppLogger.error(StringDecoder.decode(-160154136980621L, strings));
            }
            return;
        }
        Status globalStatus = responseBody.getGlobalStatus();
        if (globalStatus == null) {
            if (AppLogger.isLoggable(Level.SEVERE)) {
                AppLogger.error(StringDecoder.decode(-159819129531533L, strings));
            }
            return;
        }
        // The GlobalStatus text replaces the ERROR default, but resultCode stays 1 unless the
        // status tag below changes it. For example, a SUCCESS GlobalStatus without that tag leaves
        // result at SUCCESS and resultCode at 1.
        this.result = globalStatus.getResult();
        for (String extendedResult : globalStatus.getExtendedResultList()) {
            addExtendedResult(Integer.valueOf(extendedResult));
        }
        List<TransactionData> transactionDataList = responseBody.getTransactionDataList();
        if (transactionDataList != null && !transactionDataList.isEmpty()) {
            TransactionData transactionData = transactionDataList.get(0);
            if (transactionData == null) {
                if (AppLogger.isLoggable(Level.SEVERE)) {
                    AppLogger.error(StringDecoder.decode(-161519936580749L, strings));
                }
                return;
            }
            Context context = transactionData.getContext();
            if (context != null) {
                String applicationIdentifier = context.getApplicationIdentifier();
                // Only identifiers with an underscore after the first character are split. The
                // suffix is the second-to-last part, so parts A, B and C give B; a split into a
                // single part leaves applicationSuffix unchanged.
                if (applicationIdentifier != null && applicationIdentifier.indexOf('_') > 0) {
                    String[] parts = applicationIdentifier.split(StringDecoder.decode(-161172044229773L, strings));
                    if (parts.length > 1) {
                        applicationSuffix = parts[parts.length - 2];
                    }
                }
            }
            Customer customer = transactionData.getCustomer();
            if (customer != null) {
                List<MeanOfPayment> meanOfPaymentList = customer.getMeanOfPaymentList();
                if (meanOfPaymentList != null && !meanOfPaymentList.isEmpty()) {
                    MeanOfPayment meanOfPayment = meanOfPaymentList.get(0);
                    if (meanOfPayment != null) {
                        // The entry mode label is converted once; later final replies do not
                        // replace an entry mode already set.
                        if (this.entryMode == null && meanOfPayment.getEntryMode() != null && !meanOfPayment.getEntryMode().isEmpty()) {
                            this.entryMode = EntryModeEnumeration.fromLabel(meanOfPayment.getEntryMode());
                        }
                        MeanOfPaymentComplementaryData complementaryData = meanOfPayment.getComplementaryData();
                        if (complementaryData != null) {
                            CardData cardData = complementaryData.getCardData();
                            if (cardData != null) {
                                // The ADF list and the ADF are filled only when empty, so values
                                // from the first stage win over the final reply.
                                if (this.adfList == null) {
                                    this.adfList = cardData.getAdfList();
                                }
                                if (this.adf == null) {
                                    List adfList = this.adfList;
                                    if (adfList != null && !adfList.isEmpty()) {
                                        this.adf = (ADF) this.adfList.get(0);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            AmountData transactionAmount = transactionData.getTransactionAmount();
            if (transactionAmount != null) {
                // The amount and the currency texts are always replaced from AmountData, even
                // after a currency change was flagged.
                this.amount = transactionAmount.getAmount().longValue();
                amountAlpha = transactionAmount.getAmountAlpha();
                currencyAlpha = transactionAmount.getCurrencyAlpha();
                currencyFraction = transactionAmount.getCurrencyFraction().intValue();
                // The numeric code is looked up from the alphabetic code. It changes only when no
                // change was seen yet and both the old and new codes are non-zero and differ. For
                // example, old 100 and new 200 set currencyCode to 200, reformat the amount and
                // set amountModified; a lookup that returns 0 changes nothing.
                int newCurrencyCode = ErrorLogger.currencyCodeOf(currencyAlpha);
                if (!amountModified) {
                    int previousCurrencyCode = this.currencyCode;
                    if (previousCurrencyCode != 0 && newCurrencyCode != 0 && previousCurrencyCode != newCurrencyCode) {
                        this.currencyCode = newCurrencyCode;
                        long amount = this.amount;
                        formattedAmount = ByteUtil.formatAmount(newCurrencyCode, currencyFraction, amount, currencyAlpha);
                        amountModified = true;
                    }
                }
            }
            TransactionIdentifierData transactionIdentifierData = transactionData.getTransactionIdentifierData();
            if (transactionIdentifierData != null) {
                SystemTransactionIdentifier paymentTransactionIdentifier = transactionIdentifierData.getPaymentTransactionIdentifier();
                if (paymentTransactionIdentifier != null) {
                    paymentTransactionIdentifier.getTransactionIdentifier();
                    // The identifier's local time replaces any earlier value, and the application
                    // tag below can then only fill it if this is null.
                    this.transactionLocalTime = paymentTransactionIdentifier.getTransactionLocalTime();
                }
            }
            try {
                String appTags = transactionData.getAppTags();
                if (appTags != null && !appTags.isEmpty()) {
                    // Both suffixes start from fixed texts and can be replaced by tags in the
                    // loop; the code after the loop appends them to the tickets.
                    String ticketSuffix = StringDecoder.decode(-161163454295181L, strings);
                    String secondTicketSuffix = StringDecoder.decode(-161159159327885L, strings);
                    TlvContainer container = new TlvContainer(appTags, 0);
                    TlvIterator iterator = new TlvIterator(container);
                    while (iterator.hasNext()) {
                        TlvField field = iterator.next();
                        try {
                            switch (field.tag) {
                                case -538869182:
                                    TlvContainer.toBoolean(field.value);
                                    break;
                                case -538803909:
                                case -538803675:
                                    break;
                                case -538738400:
                                    // The raw bytes are read as text here, while readTagList and
                                    // the build methods store hex.
                                    this.applicationIdentifier = new String(field.value);
                                    break;
                                case -538738399:
                                    merchantTransactionId = new String(field.value);
                                    break;
                                case -538738395:
                                    // Fills the local time only when the identifier data gave
                                    // none.
                                    if (this.transactionLocalTime == null) {
                                        this.transactionLocalTime = new String(field.value);
                                    }
                                    break;
                                case -538738387:
                                    serviceData = new String(field.value);
                                    break;
                                case -538738383:
                                    ByteUtil.toHex(field.value);
                                    break;
                                case -538738382: {
                                    // Encoded text, decoded the same way as in parsePrintResponse.
                                    byte[] bytes = ByteUtil.decode(new String(field.value));
                                    description = new String(bytes);
                                    break;
                                }
                                case -538738381:
                                    customerReference = new String(field.value);
                                    break;
                                case -538738380:
                                    contextData = ByteUtil.toHex(field.value);
                                    break;
                                case -538738378:
                                    secondaryContainer = new TlvContainer(ByteUtil.toHex(field.value), 1);
                                    break;
                                case -538738144:
                                    new String(field.value);
                                    break;
                                case -538738143:
                                    new String(field.value);
                                    break;
                                case -538738110:
                                    new String(field.value);
                                    break;
                                case -538738098: {
                                    byte[] bytes = ByteUtil.decode(new String(field.value));
                                    secondTicketSuffix = new String(bytes);
                                    break;
                                }
                                case -538738097: {
                                    byte[] bytes = ByteUtil.decode(new String(field.value));
                                    ticketSuffix = new String(bytes);
                                    break;
                                }
                                case -538738088: {
                                    byte[] bytes = ByteUtil.decode(new String(field.value));
                                    new String(bytes);
                                    break;
                                }
                                case -538737812:
                                    new String(field.value);
                                    break;
                                case -2064003:
                                    // Made with ByteUtil.toText rather than as hex or raw text.
                                    displayText = ByteUtil.toText(field.value);
                                    break;
                                case 14672131:
                                    errorStepIndicator = TlvContainer.toBoolean(field.value);
                                    break;
                                case 14672409: {
                                    // Same status rule as parseSecondaryResponse: 1 sets SUCCESS
                                    // and resultCode 0, 2 sets REFUSED, and other values set
                                    // ERROR, both with 1.
                                    int status = TlvContainer.toInt(field.value);
                                    if (status == 1) {
                                        this.result = ResultEnumeration.SUCCESS.xmlValue();
                                        resultCode = 0;
                                    } else if (status == 2) {
                                        this.result = ResultEnumeration.REFUSED.xmlValue();
                                        resultCode = 1;
                                    } else {
                                        this.result = ResultEnumeration.ERROR.xmlValue();
                                        resultCode = 1;
                                    }
                                    break;
                                }
                                case 14672642: {
                                    String hex = ByteUtil.toHex(field.value);
                                    flagContainer = new TlvContainer(hex, 1);
                                    break;
                                }
                                case 14672663: {
                                    byte[] bytes = ByteUtil.decode(new String(field.value));
                                    ticket = new String(bytes);
                                    break;
                                }
                                case 14672664: {
                                    byte[] bytes = ByteUtil.decode(new String(field.value));
                                    secondTicket = new String(bytes);
                                    break;
                                }
                                case 14672716:
                                    formattedAmount = new String(field.value);
                                    break;
                                case 14672755: {
                                    byte[] bytes = ByteUtil.decode(new String(field.value));
                                    label = new String(bytes);
                                    break;
                                }
                                case 14672756:
                                    // Both fields get the same array reference from the step-data
                                    // tag.
                                    iccDataCopy = iccData = field.value;
                                    break;
                                default:
                                    if (AppLogger.isLoggable(Level.SEVERE)) {
                                        AppLogger.error(StringDecoder.decode(-161154864360589L, strings) + Integer.toHexString(field.tag));
                                    }
                                    break;
                            }
                        } catch (Exception exception) {
                            // A bad field is logged and skipped; the loop and the suffix handling
                            // still run.
                            if (AppLogger.isLoggable(Level.SEVERE)) {
                                AppLogger.error(StringDecoder.decode(-160815561944205L, strings) + exception);
                            }
                            exception.printStackTrace();
                        }
                    }
                    // A suffix is appended only when the ticket already has text and the suffix is
                    // non-empty; a ticket 'T' with suffix 'S' becomes 'TS'. The second ticket
                    // follows the same rule.
                    String currentTicket = ticket;
                    if (currentTicket != null && !currentTicket.isEmpty() && !ticketSuffix.isEmpty()) {
                        ticket = ticket + ticketSuffix;
                    }
                    String currentSecondTicket = secondTicket;
                    if (currentSecondTicket != null && !currentSecondTicket.isEmpty() && !secondTicketSuffix.isEmpty()) {
                        secondTicket = secondTicket + secondTicketSuffix;
                    }
                }
            } catch (Exception exception) {
                if (AppLogger.isLoggable(Level.SEVERE)) {
                    DebugLog.logError(-160995950570637L, new StringBuilder(), exception);
                }
                exception.printStackTrace();
            }
            // Reads the customer data after the tags, even when the tag pass failed.
            parseCustomer(transactionData);
            // Cleared first, so the reference id comes only from this reply's reference identifier
            // data.
            this.referenceTransactionId = null;
            TransactionIdentifierData referenceTransactionIdentifierData = transactionData.getReferenceTransactionIdentifierData();
            if (referenceTransactionIdentifierData != null) {
                SystemTransactionIdentifier merchantTransactionIdentifier = referenceTransactionIdentifierData.getMerchantTransactionIdentifier();
                if (merchantTransactionIdentifier != null) {
                    this.referenceTransactionId = merchantTransactionIdentifier.getTransactionIdentifier();
                }
            }
            // The merchant transaction id from the identifier data is used only when neither the
            // caller nor an application tag gave one.
            if (merchantTransactionId == null && transactionIdentifierData != null) {
                SystemTransactionIdentifier merchantTransactionIdentifier = transactionIdentifierData.getMerchantTransactionIdentifier();
                if (merchantTransactionIdentifier != null) {
                    merchantTransactionId = merchantTransactionIdentifier.getTransactionIdentifier();
                }
            }
            RetrievalReferenceData retrievalReferenceData = transactionData.getRetrievalReferenceData();
            if (retrievalReferenceData != null) {
                String reservationReference = retrievalReferenceData.getReservationReference();
                // A null reservation reference keeps the earlier value rather than clearing it.
                if (reservationReference != null) {
                    this.reservationReference = reservationReference;
                }
            }
            return;
        }
        // Reached only when the body has no TransactionData; result keeps its GlobalStatus text
        // and resultCode stays 1.
        if (AppLogger.isLoggable(Level.SEVERE)) {
            AppLogger.error(StringDecoder.decode(-159484122082445L, strings));
        }
    }

    public final void replaceExtendedResults(ArrayList extendedResults) {
        // Stores the caller's list object itself, so later addExtendedResult calls write into that
        // caller's list.
        this.extendedResults = extendedResults;
    }

    public final void setAdditionalPayload(byte[] additionalPayload) {
        this.additionalPayload = additionalPayload;
    }

    /**
     * Gets the authorization response code
     * @return authorization response code
     */
    public final String getAuthorizationResponseCode() {
        return authorizationResponseCode;
    }

    /**
     * Decodes the advice response sent by the terminal
     * @param response XPDE response object
     */
    public final void parseAdvice(XPDEResponse response) {
        // The response must not be null: getResponseBody is called on it without a check.
        String[] strings = StringTable.values;
        this.response = response;
        ResponseBody responseBody = response.getResponseBody();
        if (responseBody != null) {
            if (responseBody.getGlobalStatus() != null) {
                // The result text and the extended results are replaced, not merged; resultCode is
                // left as it was.
                this.result = responseBody.getGlobalStatus().getResult();
                setExtendedResults(responseBody.getGlobalStatus().getExtendedResultList());
            }
            if (responseBody.getTransactionDataList() != null && !responseBody.getTransactionDataList().isEmpty()) {
                TransactionData transactionData = responseBody.getTransactionDataList().get(0);
                if (transactionData != null) {
                    try {
                        String appTags = transactionData.getAppTags();
                        if (appTags != null && !appTags.isEmpty()) {
                            TlvContainer container = new TlvContainer(appTags, 0);
                            TlvIterator iterator = new TlvIterator(container);
                            while (iterator.hasNext()) {
                                TlvField field = iterator.next();
                                // Each field has its own try, so one bad field is logged and the
                                // others are still read.
                                try {
                                    switch (field.tag) {
                                        case -538803957:
                                            // Converted with toBoolean and boxed, so after this
                                            // tag the field is never null again.
                                            adviceStatus = TlvContainer.toBoolean(field.value);
                                            break;
                                        case -538738378:
                                            secondaryContainer = new TlvContainer(ByteUtil.toHex(field.value), 1);
                                            break;
                                        case -538738088: {
                                            byte[] bytes = ByteUtil.decode(new String(field.value));
                                            new String(bytes);
                                            break;
                                        }
                                        case 14672409: {
                                            // Updates only the result text, as in
                                            // parsePrintResponse.
                                            int status = TlvContainer.toInt(field.value);
                                            if (status == 1) {
                                                this.result = ResultEnumeration.SUCCESS.xmlValue();
                                            } else if (status == 2) {
                                                this.result = ResultEnumeration.REFUSED.xmlValue();
                                            } else {
                                                this.result = ResultEnumeration.ERROR.xmlValue();
                                            }
                                            break;
                                        }
                                        case 14672642: {
                                            String hex = ByteUtil.toHex(field.value);
                                            flagContainer = new TlvContainer(hex, 1);
                                            break;
                                        }
                                        case 14672663: {
                                            byte[] bytes = ByteUtil.decode(new String(field.value));
                                            ticket = new String(bytes);
                                            break;
                                        }
                                        case 14672664: {
                                            byte[] bytes = ByteUtil.decode(new String(field.value));
                                            secondTicket = new String(bytes);
                                            break;
                                        }
                                        case 14672716:
                                            formattedAmount = new String(field.value);
                                            break;
                                        case 14672755: {
                                            byte[] bytes = ByteUtil.decode(new String(field.value));
                                            label = new String(bytes);
                                            break;
                                        }
                                        default:
                                            if (AppLogger.isLoggable(Level.ALL)) {
                                                AppLogger.debug(StringDecoder.decode(-149975064489101L, strings) + Integer.toHexString(field.tag));
                                            }
                                            break;
                                    }
                                } catch (Exception exception) {
                                    if (AppLogger.isLoggable(Level.SEVERE)) {
                                        AppLogger.error(StringDecoder.decode(-149597107367053L, strings) + exception);
                                    }
                                    exception.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception exception) {
                        if (AppLogger.isLoggable(Level.SEVERE)) {
                            DebugLog.logError(-149708776516749L, new StringBuilder(), exception);
                        }
                        exception.printStackTrace();
                    }
                }
            }

            // the printout ticket is used only when no ticket text came with the tags
            PrintOutput printOutput = responseBody.getPrintOutput();
            // Runs after the tag pass, so it sees any ticket, label or second ticket the tags set.
            // The PrintOutput ticket is used only when all three are null or empty. A body without
            // TransactionData comes straight here.
            if (printOutput != null) {
                String currentTicket = ticket;
                if (currentTicket == null || currentTicket.isEmpty()) {
                    String currentLabel = label;
                    if (currentLabel == null || currentLabel.isEmpty()) {
                        String currentSecondTicket = secondTicket;
                        if (currentSecondTicket == null || currentSecondTicket.isEmpty()) {
                            ticket = new String(printOutput.getTicket());
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the error text
     * @param errorText error text
     */
    public final void setErrorText(String errorText) {
        this.errorText = errorText;
    }

    public final void setComplementaryPayload(byte[] complementaryPayload) {
        this.complementaryPayload = complementaryPayload;
    }
}
