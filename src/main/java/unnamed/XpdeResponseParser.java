/*
 * Turns a decoded XPDE response message into public fields, lists and a string map that the rest
 * of the payment code reads after each exchange. parseResponse is the entry point. It clears the
 * tag map and reads the global status. From the first transaction-data block it reads the context,
 * the parameter files (through parseParameterFiles), the user token, the clock offset, the TLV
 * application tags (handing merchant accounts to storeEntry) and the EMV tags, then the header's
 * merchant identifier and any get-data rows. Only the tag map is reset between calls, so a field
 * that a later message omits keeps its earlier value, and the merchant account list grows across
 * calls up to twenty entries. describe, isEligibleTag and the getters only read what parsing
 * leaves behind.
 */
package unnamed;

import com.sylavex.common.nepsa.xml.simplexml.xpde.Context;
import com.sylavex.common.nepsa.xml.simplexml.xpde.HeaderParameterFile;
import com.sylavex.common.nepsa.xml.simplexml.xpde.MessageHeader;
import com.sylavex.common.nepsa.xml.simplexml.xpde.ParameterFile;
import com.sylavex.common.nepsa.xml.simplexml.xpde.ResponseBody;
import com.sylavex.common.nepsa.xml.simplexml.xpde.Row;
import com.sylavex.common.nepsa.xml.simplexml.xpde.RowField;
import com.sylavex.common.nepsa.xml.simplexml.xpde.SystemTransactionIdentifier;
import com.sylavex.common.nepsa.xml.simplexml.xpde.TransactionData;
import com.sylavex.common.nepsa.xml.simplexml.xpde.TransactionIdentifierData;
import com.sylavex.common.nepsa.xml.simplexml.xpde.User;
import com.sylavex.common.nepsa.xml.simplexml.xpde.XPDEResponse;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

/**
 * Parser for XPDE response messages.
 * This class extracts data from the response objects and stores it.
 */
public final class XpdeResponseParser {

    /**
     * The last message passed to parseResponse, stored before any null check, so it becomes null
     * after a call with null; the message header is read back from this field near the end of
     * parsing.
     */
    public XPDEResponse response;

    // Global status fields
    public String resultCode;
    /**
     * Null until a response with a global status arrives; each such response replaces it with a
     * new list of integers parsed from its extended result strings, and getExtendedResults turns a
     * null here into an empty list.
     */
    public ArrayList extendedResults;

    // Context fields
    public BigDecimal posNumber;
    /**
     * Copied from the transaction context and left at its previous value when a response carries
     * no context.
     */
    public String storeIdentifier;
    /**
     * First set from the transaction context, then overwritten by the message header's value
     * whenever a header is present, because the header is read after the transaction data in
     * parseResponse.
     */
    public String merchantIdentifier;
    /**
     * describe reports only whether this is null; the token text itself is not written into the
     * summary.
     */
    public String userToken;
    /**
     * Text of its application tag, built from the raw bytes with the platform default charset.
     */
    public String transactionData;

    // Table files
    public HeaderParameterFile aidHeader;
    /**
     * Bytes of the AID table's first entry, taken from the same inner tag that the key,
     * contactless and primary tables also use for their bytes field.
     */
    public byte[] aidBytes;
    public String aidText;
    /**
     * Stays at -1 until an AID table entry carries a version field, so callers can tell a missing
     * version from a real one.
     */
    public int aidVersion;

    /**
     * Only the header is kept for this table; describe prints its name, creation timestamp and
     * checksum once it is set.
     */
    public HeaderParameterFile tableFileL0;
    /**
     * Starts from a decoded value set in the constructor and grows as currency table entries are
     * appended.
     */
    public String currencyText; // Built from the currency table entries

    /**
     * Key table header and first-entry values, filled the same way as the AID table fields from
     * the same three inner tags.
     */
    public HeaderParameterFile keyHeader;
    public byte[] keyBytes;
    public String keyText;
    /**
     * Stays at -1 until a key table entry carries a version field.
     */
    public int keyVersion;

    /**
     * Contactless table header and first-entry values, filled the same way as the AID table
     * fields.
     */
    public HeaderParameterFile contactlessHeader;
    public byte[] contactlessBytes;
    public String contactlessText;
    /**
     * Stays at -1 until a contactless table entry carries a version field.
     */
    public int contactlessVersion;

    /**
     * Header-only table like tableFileL0; nothing from its entries is stored.
     */
    public HeaderParameterFile tableFileU;
    /**
     * Replaced whenever a currency table arrives; its checksum decides whether currencyText is
     * replaced outright or has entries appended.
     */
    public HeaderParameterFile currencyHeader;
    public HeaderParameterFile forbiddenHeader;
    /**
     * Holds the forbidden table's first app-tag string as it arrived, without TLV decoding, or a
     * decoded default when the table has no entries; null until such a table arrives.
     */
    public String forbiddenText;

    // Primary file
    public HeaderParameterFile primaryFile;
    /**
     * Bytes, text and version of the primary file's first entry, read from the same inner tags as
     * the other tables.
     */
    public byte[] primaryFileBytes;
    public String primaryFileText;
    /**
     * Stays at -1 until a primary file entry carries a version field.
     */
    public int primaryFileVersion;

    // Status info
    public int statusCode;
    /**
     * Text field of the primary merchant block inside the composite application tag; null until
     * one is received.
     */
    public String statusText;
    /**
     * Boolean field of the primary merchant block, converted with TlvContainer.toBoolean.
     */
    public boolean flagK;

    // Secondary data
    public byte[] merchantBytes;
    /**
     * Name field of the primary merchant block, built with the default charset; merchantBytes
     * above holds that block's label bytes.
     */
    public String merchantText;
    /**
     * Read from the secondary block's copy of the inner tag that gives statusCode in the primary
     * block; -1 until received.
     */
    public int secondaryVersion;
    /**
     * Text field of the secondary block; null until received.
     */
    public String secondaryText;
    /**
     * Boolean field of the secondary block, converted with TlvContainer.toBoolean.
     */
    public boolean flagP;
    /**
     * Label bytes of the secondary block, mirroring merchantBytes for the primary block.
     */
    public byte[] merchantSecondaryBytes;
    public String merchantSecondaryText;

    // Parsed values
    public long timeOffset;
    /**
     * Message of the exception thrown when the transaction local time fails to parse; describe
     * appends it whenever it is non-null.
     */
    public String timeError;
    /**
     * Replaced from its application tag through TlvContainer.toLong; keeps its constructor default
     * of zero otherwise.
     */
    public long amountA;
    /**
     * Starts at the large constructor default and is replaced only when its application tag
     * appears.
     */
    public long amountB;
    /**
     * Int value of its application tag; keeps the constructor default when the tag is absent.
     */
    public int timeoutValue;
    /**
     * flagS and flagT are reassigned from their tags each time the tags appear, so they can become
     * false again, unlike the label-driven flags below.
     */
    public boolean flagS;
    public boolean flagT;
    /**
     * Stays at -1 until a get-data row with the matching type and id supplies a number.
     */
    public int retryCount;
    /**
     * flagV through flagB0 are only ever set to true, by the label and type parsing in
     * parseResponse; this class never sets them back to false, so once true they stay true for
     * later responses on the same instance.
     */
    public boolean flagV;
    public boolean flagW;
    public boolean flagX;
    public boolean flagY;
    public boolean flagZ;
    public boolean flagA0;
    public boolean flagB0;

    // EMV data
    public int emvCode;
    /**
     * Hex text of its application tag's bytes, produced by ByteUtil.toHex.
     */
    public String cardDescriptor;
    /**
     * Value column of the last get-data row whose type matches the third recognized type; a later
     * matching row replaces it.
     */
    public String extraValue;

    // Tag map
    public final HashMap tagMap;

    // Account names and identifiers from the account list tag
    public final ArrayList accountNames;
    /**
     * Raw id bytes, appended in step with accountNames, so index i in both lists describes the
     * same account.
     */
    public final ArrayList accountIds;

    // Merchant accounts list
    public final ArrayList merchantAccounts;

    // Table values
    public final HashMap tableValues;

    public String lastPermissionValue;

    /**
     * A store identifier that replaces the default one in the requests built for this session.
     */
    public String pendingValue;

    /**
     * What the merchant's session allows, and the extended results of the last refused query.
     */
    public boolean vadEnabled;
    public boolean vadOptionEnabled;
    public boolean noShowEnabled;
    public boolean qrCodeEnabled;
    public boolean keyEntryEnabled;
    public boolean forceOnline;
    public boolean retryAllowed;
    public String customerName;
    public Object freeOfChargeSettings;
    public int freeOfChargeCurrency;
    public long freeOfChargeThreshold;
    public long freeOfChargeQuota;
    public ArrayList<Integer> lastError;

    /**
     * Endpoint given to the constructor and printed near the start of describe's summary.
     */
    public final String endpoint;

    /**
     * Terminal identifier given to the constructor and printed by describe next to the merchant
     * identifier.
     */
    public final String terminalId;

    public final String sessionId;

    public final String label;

    public final Language language;

    static {
        StringTable.decode(-263564064566413L);
        StringTable.decode(-263555474631821L);
        StringTable.decode(-263546884697229L);
    }

    /**
     * Sets every version, status and count field to -1, clears all flags, creates the empty
     * collections and finally stores the caller's identity fields, which stay fixed for the life
     * of the instance.
     */
    public XpdeResponseParser(String endpoint, String terminalId, Language language, String sessionId, String label) {
        this.currencyText = StringDecoder.decode(-264246964366477L, StringTable.entries);
        // -1 is the not-yet-received marker for aidVersion, keyVersion, contactlessVersion,
        // primaryFileVersion, statusCode, secondaryVersion, retryCount and emvCode; parsing
        // replaces it only when the matching field is present.
        this.aidVersion = -1;
        this.keyVersion = -1;
        this.contactlessVersion = -1;
        this.forbiddenText = null;
        this.primaryFileVersion = -1;
        this.statusCode = -1;
        this.statusText = null;
        this.flagK = false;
        this.secondaryVersion = -1;
        this.secondaryText = null;
        this.flagP = false;
        StringTable.decode(-264242669399181L);
        StringTable.decode(-264238374431885L);
        this.posNumber = null;
        this.flagS = false;
        this.flagT = false;
        this.retryCount = -1;
        this.flagV = false;
        this.flagW = false;
        this.flagX = false;
        this.flagY = false;
        this.flagZ = false;
        this.flagA0 = false;
        this.flagB0 = false;
        this.emvCode = -1;
        // These defaults hold until parseResponse finds the matching application tags; after that,
        // a response without the tags leaves the value from the earlier response.
        this.amountA = 0L;
        this.amountB = 999999999999L;
        this.timeoutValue = 978;
        this.timeOffset = 0L;
        this.timeError = null;
        // The tag map is final and reused: parseResponse clears it in place rather than replacing
        // it, so a reference from getTagMap sees every later parse.
        this.tagMap = new HashMap();
        new ArrayList();
        new ArrayList();
        // Final as well; the account list tag clears and refills both lists in place.
        this.accountNames = new ArrayList();
        this.accountIds = new ArrayList();
        new HashMap();
        // Final and never cleared in this class, so storeEntry's limit of twenty and its
        // duplicate-name check apply across every response parsed by this instance.
        this.merchantAccounts = new ArrayList();
        // Final and never cleared here, so get-data rows keep adding or overwriting entries across
        // responses.
        this.tableValues = new HashMap();
        this.lastPermissionValue = null;

        this.endpoint = endpoint;
        this.terminalId = terminalId;
        this.sessionId = sessionId;
        this.label = label;
        this.language = language;
    }

    public final String describe() {
        // Concatenates decoded label strings with the endpoint, a marker for whether a user token
        // is present, the terminal and merchant identifiers, the clock offset, any time error, the
        // result code and each extended result code. It then adds the name, creation timestamp and
        // checksum of each table header that is set. It only reads fields and leaves the parser's
        // state unchanged.
        StringBuilder baseStringBuilder = new StringBuilder();
        // The decoded labels come from StringTable.entries, fetched once here and passed to every
        // StringDecoder.decode call below.
        String[] stringTable = StringTable.entries;

        baseStringBuilder.append(StringDecoder.decode(-257065779047565L, stringTable));
        baseStringBuilder.append(
                StringDecoder.decode(-257168858262669L, stringTable) +
                        endpoint +
                        StringDecoder.decode(-257190333099149L, stringTable));

        // One of two decoded strings is appended, chosen by whether a user token has been
        // received.
        if (userToken != null) {
            baseStringBuilder.append(StringDecoder.decode(-257250462641293L, stringTable));
        } else {
            baseStringBuilder.append(StringDecoder.decode(-256803786042509L, stringTable));
        }

        // Terminal identifier, merchant identifier and timeOffset go in as one segment built in a
        // separate StringBuilder, with StringAppender.appendDecoded adding decoded pieces between
        // the values.
        baseStringBuilder.append(
                StringAppender.appendDecoded(-256520318200973L,
                        StringAppender.appendDecoded(-256962699832461L,
                                new StringBuilder()
                                        .append(StringDecoder.decode(-256855325650061L, stringTable))
                                        .append(terminalId),
                                baseStringBuilder)
                                .append(StringDecoder.decode(-256954109897869L, stringTable))
                                .append(merchantIdentifier),
                        baseStringBuilder)
                        .append(StringDecoder.decode(-256511728266381L, stringTable))
                        .append(timeOffset)
                        .append(StringDecoder.decode(-256533203102861L, stringTable))
                        .toString());

        // Present only after a failed parse of the transaction local time has stored an exception
        // message.
        if (timeError != null) {
            baseStringBuilder.append(
                    StringDecoder.decode(-256593332645005L, stringTable) +
                            timeError +
                            StringDecoder.decode(-256662052121741L, stringTable));
        }

        // resultCode prints as "null" when no global status has arrived, since string
        // concatenation renders a null reference that way.
        baseStringBuilder.append(
                StringDecoder.decode(-256653462187149L, stringTable) +
                        resultCode +
                        StringDecoder.decode(-256726476631181L, stringTable));

        // One segment per extended result code, in the order the message listed them; nothing is
        // added while the list is still null.
        if (extendedResults != null) {
            Iterator itr = extendedResults.iterator();
            while (itr.hasNext()) {
                Integer resultItr = (Integer) itr.next();
                baseStringBuilder.append(
                        StringDecoder.decode(-256717886696589L, stringTable) +
                                resultItr +
                                StringDecoder.decode(-256228260424845L, stringTable));
            }
        }

        // AID table info
        if (aidHeader != null) {
            // Every table segment has the same shape: decoded prefix, table name, creation
            // timestamp, checksum, decoded suffix. A header that parsing left null is skipped, so
            // a response without a given table prints no line for it.
            baseStringBuilder.append(
                    StringAppender.appendDecoded(-258221125250189L,
                            StringAppender.appendDecoded(-256417238985869L,
                                    new StringBuilder()
                                            .append(StringDecoder.decode(-256288389966989L, stringTable))
                                            .append(aidHeader.getTableName()),
                                    baseStringBuilder)
                                    .append(StringDecoder.decode(-256408649051277L, stringTable))
                                    .append(aidHeader.getCreationTimestamp()),
                            baseStringBuilder)
                            .append(StringDecoder.decode(-258281254792333L, stringTable))
                            .append(aidHeader.getChecksum())
                            .append(StringDecoder.decode(-257864642964621L, stringTable))
                            .toString());
        }

        // Header-only tables are printed too, since this block needs nothing but the header.
        if (tableFileL0 != null) {
            baseStringBuilder.append(
                    StringAppender.appendDecoded(-257615534861453L,
                            StringAppender.appendDecoded(-257997786950797L,
                                    new StringBuilder()
                                            .append(StringDecoder.decode(-257856053030029L, stringTable))
                                            .append(tableFileL0.getTableName()),
                                    baseStringBuilder)
                                    .append(StringDecoder.decode(-257989197016205L, stringTable))
                                    .append(tableFileL0.getCreationTimestamp()),
                            baseStringBuilder)
                            .append(StringDecoder.decode(-257606944926861L, stringTable))
                            .append(tableFileL0.getChecksum())
                            .append(StringDecoder.decode(-257752973814925L, stringTable))
                            .toString());
        }

        if (tableFileU != null) {
            baseStringBuilder.append(
                    StringAppender.appendDecoded(-258667801848973L,
                            StringAppender.appendDecoded(-259050053938317L,
                                    new StringBuilder()
                                            .append(StringDecoder.decode(-259458075831437L, stringTable))
                                            .append(tableFileU.getTableName()),
                                    baseStringBuilder)
                                    .append(StringDecoder.decode(-259041464003725L, stringTable))
                                    .append(tableFileU.getCreationTimestamp()),
                            baseStringBuilder)
                            .append(StringDecoder.decode(-258727931391117L, stringTable))
                            .append(tableFileU.getChecksum())
                            .append(StringDecoder.decode(-258805240802445L, stringTable))
                            .toString());
        }

        // The table segments follow a fixed order: AID, L0, U, key, contactless, currency,
        // forbidden and primary.
        if (keyHeader != null) {
            baseStringBuilder.append(
                    StringAppender.appendDecoded(-258599082372237L,
                            StringAppender.appendDecoded(-258444463549581L,
                                    new StringBuilder()
                                            .append(StringDecoder.decode(-258865370344589L, stringTable))
                                            .append(keyHeader.getTableName()),
                                    baseStringBuilder)
                                    .append(StringDecoder.decode(-258435873614989L, stringTable))
                                    .append(keyHeader.getCreationTimestamp()),
                            baseStringBuilder)
                            .append(StringDecoder.decode(-258659211914381L, stringTable))
                            .append(keyHeader.getChecksum())
                            .append(StringDecoder.decode(-260441623342221L, stringTable))
                            .toString());
        }

        if (contactlessHeader != null) {
            baseStringBuilder.append(
                    StringAppender.appendDecoded(-260192515239053L,
                            StringAppender.appendDecoded(-260574767328397L,
                                    new StringBuilder()
                                            .append(StringDecoder.decode(-260433033407629L, stringTable))
                                            .append(contactlessHeader.getTableName()),
                                    baseStringBuilder)
                                    .append(StringDecoder.decode(-260566177393805L, stringTable))
                                    .append(contactlessHeader.getCreationTimestamp()),
                            baseStringBuilder)
                            .append(StringDecoder.decode(-260183925304461L, stringTable))
                            .append(contactlessHeader.getChecksum())
                            .append(StringDecoder.decode(-259780198378637L, stringTable))
                            .toString());
        }

        if (currencyHeader != null) {
            baseStringBuilder.append(
                    StringAppender.appendDecoded(-259582629883021L,
                            StringAppender.appendDecoded(-259904752430221L,
                                    new StringBuilder()
                                            .append(StringDecoder.decode(-259771608444045L, stringTable))
                                            .append(currencyHeader.getTableName()),
                                    baseStringBuilder)
                                    .append(StringDecoder.decode(-259964881972365L, stringTable))
                                    .append(currencyHeader.getCreationTimestamp()),
                            baseStringBuilder)
                            .append(StringDecoder.decode(-259574039948429L, stringTable))
                            .append(currencyHeader.getChecksum())
                            .append(StringDecoder.decode(-259711478901901L, stringTable))
                            .toString());
        }

        if (forbiddenHeader != null) {
            baseStringBuilder.append(
                    StringAppender.appendDecoded(-261223307390093L,
                            StringAppender.appendDecoded(-261515365166221L,
                                    new StringBuilder()
                                            .append(StringDecoder.decode(-259702888967309L, stringTable))
                                            .append(forbiddenHeader.getTableName()),
                                    baseStringBuilder)
                                    .append(StringDecoder.decode(-261575494708365L, stringTable))
                                    .append(forbiddenHeader.getCreationTimestamp()),
                            baseStringBuilder)
                            .append(StringDecoder.decode(-261214717455501L, stringTable))
                            .append(forbiddenHeader.getChecksum())
                            .append(StringDecoder.decode(-261382221180045L, stringTable))
                            .toString());
        }

        // primaryFile may come from setPrimaryFile as well as from parsing; either way its header
        // fields are printed the same way.
        if (primaryFile != null) {
            baseStringBuilder.append(
                    StringAppender.appendDecoded(-260720796216461L,
                            StringAppender.appendDecoded(-260999969090701L,
                                    new StringBuilder()
                                            .append(StringDecoder.decode(-260892594908301L, stringTable))
                                            .append(primaryFile.getTableName()),
                                    baseStringBuilder)
                                    .append(StringDecoder.decode(-261060098632845L, stringTable))
                                    .append(primaryFile.getCreationTimestamp()),
                            baseStringBuilder)
                            .append(StringDecoder.decode(-260712206281869L, stringTable))
                            .append(primaryFile.getChecksum())
                            .append(StringDecoder.decode(-262541862349965L, stringTable))
                            .toString());
        }

        return baseStringBuilder.toString();
    }

    /**
     * Sets the primary file header directly; the next parsed primary-file table replaces it, while
     * the bytes, text and version fields from earlier parsing are left as they are.
     */
    public final void setPrimaryFile(HeaderParameterFile primaryFile) {
        this.primaryFile = primaryFile;
    }

    /**
     * Clears the tag map and parses the given response message.
     */
    public final void parseResponse(XPDEResponse resp) {
        // Clearing first means tag entries from a previous response never survive; every other
        // field keeps its old value unless this response supplies a new one.
        tagMap.clear();
        // Stored before the null check, so a null message only clears the tag map and this
        // reference.
        this.response = resp;

        if (resp != null) {
            // A missing body skips the status, transaction and get-data parts, but the message
            // header is still read further down.
            ResponseBody respBody = resp.getResponseBody();
            String[] stringTable = StringTable.entries;

            if (respBody != null) {
                // Parse global status
                if (respBody.getGlobalStatus() != null) {
                    // Result code and extended results are read only when the body has a global
                    // status; otherwise both keep their values from the previous response.
                    resultCode = respBody.getGlobalStatus().getResult();
                    List<String> resultExt = respBody.getGlobalStatus().getExtendedResultList();
                    // A new list replaces the old one, so codes from earlier responses are dropped
                    // rather than merged.
                    extendedResults = new ArrayList();
                    Iterator itr = resultExt.iterator();
                    while (itr.hasNext()) {
                        String extendedResult = (String) itr.next();
                        // Each extended result must be a decimal integer; a non-numeric entry
                        // throws NumberFormatException, which this method does not catch, so
                        // everything after it in the message goes unread.
                        int code = Integer.parseInt(extendedResult);
                        extendedResults.add(code);
                    }
                }

                // Parse transaction data list
                List<TransactionData> transList = respBody.getTransactionDataList();
                if (transList != null && !transList.isEmpty()) {
                    // Only the first transaction-data entry is read; any further entries in the
                    // list are ignored.
                    TransactionData tData = transList.get(0);

                    if (tData != null) {
                        // Parse context
                        Context context = tData.getContext();
                        if (context != null) {
                            // Each context value is copied as given; merchantIdentifier can be
                            // replaced again by the header at the end of parsing.
                            this.posNumber = context.getPosNumber();
                            this.storeIdentifier = context.getStoreIdentifier();
                            this.merchantIdentifier = context.getMerchantIdentifier();
                        }

                        // Parse parameter files
                        List<ParameterFile> paramFileList = tData.getParameterFileList();
                        if (paramFileList != null && !paramFileList.isEmpty()) {
                            // Parameter files are read before the application tags, so a tag-table
                            // entry in tagMap is overwritten by an application-tag entry with the
                            // same key.
                            try {
                                parseParameterFiles(paramFileList);
                            } catch (Exception ex) {
                                // The failure is logged and its stack trace printed, and parsing
                                // goes on with the user, time and tag sections.
                                // parseParameterFiles stops at the first file that throws outside
                                // its tag table, so files after that one in the list are left
                                // unread.
                                if (AppLogger.isLoggable(Level.SEVERE)) {
                                    StringDecoder.logException(-264234079464589L,
                                            new StringBuilder(),
                                            ex,
                                            AppLogger.INSTANCE);
                                }
                                ex.printStackTrace();
                            }
                        }

                        // Parse user
                        User user = tData.getUser();
                        if (user != null) {
                            // The token is taken as given; describe reports only whether one was
                            // received.
                            this.userToken = user.getToken();
                        }

                        // Parse transaction identifier data
                        TransactionIdentifierData identifierData = tData.getTransactionIdentifierData();
                        if (identifierData != null) {
                            SystemTransactionIdentifier sysTransId = identifierData.getPaymentTransactionIdentifier();
                            if (sysTransId != null) {
                                // The clock offset is computed only when the payment transaction
                                // identifier carries a local time.
                                String sysTransIdTime = sysTransId.getTransactionLocalTime();
                                if (sysTransIdTime != null) {
                                    try {
                                        // The pattern comes from a decoded string and is read in
                                        // the default locale; SimpleDateFormat also uses the
                                        // default time zone, so a time without a zone is taken as
                                        // device-local time.
                                        SimpleDateFormat sdf = new SimpleDateFormat(
                                                StringDecoder.decode(-264371518418061L, stringTable),
                                                Locale.getDefault());
                                        Date parsedDate = sdf.parse(sysTransIdTime);
                                        long millis = System.currentTimeMillis();
                                        Date baseDate = new Date(millis);

                                        // Offset is message time minus device time in
                                        // milliseconds: a message time of 12:00:03 read when the
                                        // device clock says 12:00:00 gives +3000, and a device
                                        // clock ahead of the message gives a negative value.
                                        long timeDiff = parsedDate.getTime() - baseDate.getTime();
                                        timeOffset = timeDiff;
                                    } catch (Exception e2) {
                                        // On a parse failure the offset goes back to zero, and the
                                        // exception message is kept so describe can report it.
                                        timeOffset = 0L;
                                        timeError = e2.getMessage();
                                    }
                                }
                            }
                        }

                        // Parse app tags
                        String appTags = tData.getAppTags();
                        if (appTags != null && !appTags.isEmpty()) {
                            try {
                                // The application tags arrive as one string; TlvContainer parses
                                // it and TlvIterator walks its top-level fields in order, so a tag
                                // that appears twice is applied twice and the last one wins.
                                TlvContainer container = new TlvContainer(appTags, 0);
                                TlvIterator it = new TlvIterator(container);

                                while (it.hasNext()) {
                                    TlvField field = it.next();

                                    // Each field is matched on its integer tag; tags not listed
                                    // fall to the default case and are ignored.
                                    switch (field.tag) {
                                        case -538869501: {
                                            // toBoolean result is assigned each time, so this tag
                                            // can also turn flagS back to false.
                                            flagS = TlvContainer.toBoolean(field.value);
                                            break;
                                        }
                                        case -538869499: {
                                            flagT = TlvContainer.toBoolean(field.value);
                                            break;
                                        }
                                        case -538803914: {
                                            TlvContainer.toLong(field.value);
                                            break;
                                        }
                                        case -538803888: {
                                            // The value is a bit set: for each of four Settings
                                            // masks that flagsBuilder.isSet reports, a fixed
                                            // decoded key/value pair goes into tagMap. With only
                                            // the first and third masks set, two pairs are added
                                            // and the other two keys stay absent unless another
                                            // source adds them.
                                            long optionBits = TlvContainer.toLong(field.value);
                                            FlagBuilder flagsBuilder = new FlagBuilder();
                                            flagsBuilder.value = optionBits;
                                            boolean firstSet = flagsBuilder.isSet(Settings.FIRST_FEATURE.mask);
                                            if (firstSet) {
                                                tagMap.put(
                                                        StringDecoder.decode(-265466735078541L, stringTable),
                                                        StringDecoder.decode(-265509684751501L, stringTable));
                                            }
                                            boolean secondSet = flagsBuilder.isSet(Settings.SECOND_FEATURE.mask);
                                            if (secondSet) {
                                                tagMap.put(
                                                        StringDecoder.decode(-265501094816909L, stringTable),
                                                        StringDecoder.decode(-265024353447053L, stringTable)
                                                );
                                            }
                                            boolean thirdSet = flagsBuilder.isSet(Settings.THIRD_FEATURE.mask);
                                            if (thirdSet) {
                                                tagMap.put(
                                                        StringDecoder.decode(-265084482989197L, stringTable),
                                                        StringDecoder.decode(-265054418218125L, stringTable)
                                                );
                                            }
                                            boolean fourthSet = flagsBuilder.isSet(Settings.FOURTH_FEATURE.mask);
                                            if (fourthSet) {
                                                tagMap.put(
                                                        StringDecoder.decode(-265114547760269L, stringTable),
                                                        StringDecoder.decode(-265187562204301L, stringTable)
                                                );
                                            }
                                            break;
                                        }
                                        case -538803882: {
                                            byte[] amountBBytes = field.value;
                                            // The two amounts are independent longs from toLong;
                                            // nothing here checks that amountA is below amountB.
                                            amountB = TlvContainer.toLong(amountBBytes);
                                            break;
                                        }
                                        case -538803881: {
                                            byte[] amountABytes = field.value;
                                            amountA = TlvContainer.toLong(amountABytes);
                                            break;
                                        }
                                        case -538803875: {
                                            byte[] timeoutBytes = field.value;
                                            // toInt converts the tag bytes; the constructor
                                            // default stays when the tag is missing.
                                            timeoutValue = TlvContainer.toInt(timeoutBytes);
                                            break;
                                        }
                                        case -538738417: {
                                            byte[] transDataBytes = field.value;
                                            // new String without a charset decodes with the
                                            // platform default charset.
                                            transactionData = new String(transDataBytes);
                                            break;
                                        }
                                        case -538738324:
                                        case -538738323:
                                        case -538738322:
                                        case -538737813:
                                        case 16769147:
                                            // Known tags that carry nothing to store
                                            break;
                                        case -2064084: {
                                            byte[] cardDescBytes = field.value;
                                            // Stored as hex text rather than raw bytes, so callers
                                            // compare strings.
                                            cardDescriptor = ByteUtil.toHex(cardDescBytes);
                                            break;
                                        }
                                        case -2064085: {
                                            try {
                                                // The nested list has its own try block, so a
                                                // malformed nested value is logged and the outer
                                                // loop goes on with the next application tag.
                                                TlvContainer nestedContainer = new TlvContainer(field.value);
                                                TlvIterator nestedIt = new TlvIterator(nestedContainer);

                                                while (nestedIt.hasNext()) {
                                                    TlvField nestedField = nestedIt.next();
                                                    // Only children with the entry tag are read; each
                                                    // needs both its name and value fields, otherwise it
                                                    // is skipped. A later entry with the same name
                                                    // overwrites the earlier one in tagMap.
                                                    if (nestedField.tag == -2064090) {
                                                        TlvContainer entryContainer = new TlvContainer(nestedField.value);

                                                        TlvField tagBField = entryContainer.find(-538738393);
                                                        TlvField tagVField = entryContainer.find(-538738392);

                                                        if (tagBField != null && tagVField != null) {
                                                            String tagName = new String(tagBField.value);

                                                            String tagValue = new String(tagVField.value);

                                                            tagMap.put(tagName, tagValue);
                                                        }
                                                    }
                                                }
                                            } catch (Exception ex) {
                                                // Logs the exception text after a decoded prefix
                                                // when SEVERE is loggable, then prints the stack
                                                // trace whatever the logging level.
                                                if (AppLogger.isLoggable(Level.SEVERE)) {
                                                    String errorMsg =
                                                            StringDecoder.decode(-265780267691149L, stringTable) + ex;
                                                    AppLogger.error(errorMsg);
                                                }

                                                ex.printStackTrace();
                                            }
                                            break;
                                        }
                                        case -2064063: {
                                            // Unlike the nested list above, this block has no try
                                            // of its own: a malformed value jumps to the outer
                                            // catch, and the remaining application tags are not
                                            // read.
                                            TlvContainer labelContainer = new TlvContainer(field.value);

                                            TlvField labelField = labelContainer.find(-538738365);
                                            if (labelField != null) {
                                                // Label bytes are decoded with the default charset
                                                // and logged at info level between two decoded
                                                // strings.
                                                String labelValue = new String(labelField.value);

                                                String logMsg = StringDecoder.decode(-263933431753869L, stringTable)
                                                        + labelValue
                                                        + StringDecoder.decode(-264131000249485L, stringTable);
                                                AppLogger.info(logMsg);
                                                // Upper-casing with the default locale makes these
                                                // two checks case-insensitive; flagA0 needs the
                                                // label to contain or equal the decoded strings,
                                                // while flagB0 needs containment alone.
                                                if (labelValue.toUpperCase().contains(
                                                        StringDecoder.decode(-265840397233293L, stringTable)) || labelValue.toUpperCase().contentEquals(StringDecoder.decode(-265874756971661L, stringTable))) {
                                                    flagA0 = true;
                                                }

                                                if (labelValue.toUpperCase().contains(
                                                        StringDecoder.decode(-265853282135181L, stringTable))) {
                                                    flagB0 = true;
                                                }

                                                // Logs the two flag values after they are decided;
                                                // both may still be true from an earlier response.
                                                AppLogger.info(
                                                        StringDecoder.decode(-265900526775437L, stringTable)
                                                                + flagA0
                                                                + StringDecoder.decode(-266076620434573L, stringTable)
                                                                + flagB0);

                                                // These checks use the raw label, so the prefixes
                                                // are case-sensitive; the first match wins, and the
                                                // flagZ check runs only when neither prefix matches.
                                                if (labelValue.startsWith(
                                                        StringDecoder.decode(-265552634424461L, stringTable))) {
                                                    flagV = true;
                                                } else if (labelValue.startsWith(
                                                        StringDecoder.decode(-265599879064717L, stringTable))) {
                                                    flagV = true;
                                                } else if (labelValue.toUpperCase(Locale.getDefault()).contains(
                                                        StringDecoder.decode(-265582699195533L, stringTable))) {
                                                    flagZ = true;
                                                }
                                            }

                                            // The type value must equal one of five decoded
                                            // strings exactly, case included; a type matching none
                                            // of them changes nothing.
                                            TlvField typeField = labelContainer.find(-538738366);
                                            if (typeField != null) {
                                                String typeValue = new String(typeField.value);

                                                // The first, third and fourth matches store the type
                                                // as a tagMap key with a decoded value and set
                                                // flagW.
                                                if (StringDecoder.decode(-265621353901197L, stringTable).contentEquals(typeValue)) {
                                                    tagMap.put(typeValue, StringDecoder.decode(-265668598541453L, stringTable));
                                                    flagW = true;
                                                } else if (StringDecoder.decode(-265660008606861L, stringTable).contentEquals(typeValue)) {
                                                    // This type also sets flagX and flagY and adds a
                                                    // second fixed pair to tagMap.
                                                    tagMap.put(typeValue, StringDecoder.decode(-265642828737677L, stringTable));
                                                    flagW = true;
                                                    flagX = true;
                                                    flagY = true;
                                                    tagMap.put(
                                                            StringDecoder.decode(-265702958279821L, stringTable),
                                                            StringDecoder.decode(-265681483443341L, stringTable));
                                                } else if (StringDecoder.decode(-265672893508749L, stringTable).contentEquals(typeValue)) {
                                                    tagMap.put(typeValue, StringDecoder.decode(-265724433116301L, stringTable));
                                                    flagW = true;
                                                } else if (StringDecoder.decode(-265715843181709L, stringTable).contentEquals(typeValue)) {
                                                    tagMap.put(typeValue, StringDecoder.decode(-265763087821965L, stringTable));
                                                    flagW = true;
                                                } else if (StringDecoder.decode(-265754497887373L, stringTable).contentEquals(typeValue)) {
                                                    // The fifth type sets only flagZ and adds no tag
                                                    // entry.
                                                    flagZ = true;
                                                }
                                            }
                                            break;
                                        }
                                        case -2063747: {
                                            // The lists are emptied only when this tag is present;
                                            // a response without it keeps the previous response's
                                            // accounts.
                                            this.accountNames.clear();
                                            this.accountIds.clear();

                                            // Each child of the list is treated as one account
                                            // container, whatever its own tag, and must hold both
                                            // the id field and the name field.
                                            TlvContainer accountListContainer = new TlvContainer(field.value);
                                            TlvIterator accountIt = new TlvIterator(accountListContainer);

                                            while (accountIt.hasNext()) {
                                                TlvField accountField = accountIt.next();
                                                TlvContainer acctContainer = new TlvContainer(accountField.value);

                                                // Ids are kept as raw bytes while names become
                                                // strings, and each pair is appended at the same
                                                // position in its list.
                                                byte[] idBytes = acctContainer.find(14672688).value;
                                                accountIds.add(idBytes);

                                                byte[] nameBytes = acctContainer.find(-538738387).value;
                                                String accountName = new String(nameBytes);
                                                accountNames.add(accountName);
                                            }
                                            break;
                                        }
                                        case 16769880: {
                                            // The composite tag holds a primary merchant block, a
                                            // secondary block and a permission block, each
                                            // optional and looked up with find.
                                            TlvContainer dataContainer = new TlvContainer(field.value);

                                            TlvField merchantDataField = dataContainer.find(16769875);
                                            if (merchantDataField != null) {
                                                TlvContainer merchantDataContainer = new TlvContainer(merchantDataField.value);

                                                // The primary block's inner fields are optional;
                                                // each is copied only when present, so a missing one
                                                // keeps its value from an earlier response.
                                                TlvField merchantStatusField = merchantDataContainer.find(14672506);
                                                if (merchantStatusField != null) {
                                                    // Status code is the int form of the inner field; it
                                                    // stays at -1 until a response supplies it.
                                                    statusCode = TlvContainer.toInt(merchantStatusField.value);
                                                }

                                                TlvField merchantLabelField = merchantDataContainer.find(14672757);
                                                if (merchantLabelField != null) {
                                                    merchantBytes = merchantLabelField.value;
                                                }

                                                TlvField merchantNameField = merchantDataContainer.find(14672758);
                                                if (merchantNameField != null) {
                                                    merchantText = new String(merchantNameField.value);
                                                }

                                                TlvField merchantFlagField = merchantDataContainer.find(-538869443);
                                                if (merchantFlagField != null) {
                                                    flagK = TlvContainer.toBoolean(merchantFlagField.value);
                                                }

                                                TlvField merchantTextField = merchantDataContainer.find(-538738344);
                                                if (merchantTextField != null) {
                                                    statusText = new String(merchantTextField.value);
                                                }
                                            }

                                            // The secondary block uses the same inner tags as the
                                            // primary block but fills the secondary fields, so
                                            // code reading status from one block does not see the
                                            // other.
                                            TlvField secondaryDataField = dataContainer.find(16769874);
                                            if (secondaryDataField != null) {
                                                TlvContainer secondaryContainer = new TlvContainer(secondaryDataField.value);

                                                TlvField secondaryStatusField = secondaryContainer.find(14672506);
                                                if (secondaryStatusField != null) {
                                                    secondaryVersion = TlvContainer.toInt(secondaryStatusField.value);
                                                }

                                                TlvField secondaryLabelField = secondaryContainer.find(14672757);
                                                if (secondaryLabelField != null) {
                                                    merchantSecondaryBytes = secondaryLabelField.value;
                                                }

                                                TlvField secondaryNameField = secondaryContainer.find(14672758);
                                                if (secondaryNameField != null) {
                                                    merchantSecondaryText = new String(secondaryNameField.value);
                                                }

                                                TlvField secondaryFlagField = secondaryContainer.find(-538869443);
                                                if (secondaryFlagField != null) {
                                                    flagP = TlvContainer.toBoolean(secondaryFlagField.value);
                                                }

                                                TlvField secondaryTextField = secondaryContainer.find(-538738344);
                                                if (secondaryTextField != null) {
                                                    secondaryText = new String(secondaryTextField.value);
                                                }
                                            }

                                            TlvField permissionField = dataContainer.find(16769900);
                                            if (permissionField != null) {
                                                TlvContainer permissionContainer = new TlvContainer(permissionField.value);

                                                permissionContainer.find(14672757);

                                                TlvField permValueField = permissionContainer.find(14672720);
                                                if (permValueField != null) {
                                                    new String(permValueField.value);
                                                }
                                            }
                                            break;
                                        }
                                        case 16769911: {
                                            byte[] accountBytes = field.value;
                                            // storeEntry catches its own exceptions and returns
                                            // quietly on rejected input, so one bad account does
                                            // not stop the application-tag loop.
                                            storeEntry(accountBytes);

                                            // A decoded message is logged at error level after
                                            // every account tag, whether or not storeEntry kept
                                            // the entry.
                                            if (AppLogger.isLoggable(Level.SEVERE)) {
                                                String accountMsg =
                                                        StringDecoder.decode(-265367950830733L, stringTable);
                                                AppLogger.error(accountMsg);
                                            }
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                }
                            } catch (Exception ex2) {
                                // Any exception thrown while walking the application tags ends the
                                // walk; fields set from tags before the failure keep their new
                                // values.
                                if (AppLogger.isLoggable(Level.SEVERE)) {
                                    ExceptionLogger.logException(-266961383697549L,
                                            new StringBuilder(),
                                            ex2);
                                }
                                ex2.printStackTrace();
                            }
                        }

                        // Parse EMV tags
                        String emvTags = tData.getEmvTags();
                        if (emvTags != null && !emvTags.isEmpty()) {
                            try {
                                // EMV tags are parsed the same way as the application tags but
                                // only one tag is recognized; the last occurrence sets emvCode.
                                TlvContainer emvContainer = new TlvContainer(emvTags, 0);
                                TlvIterator emvIt = new TlvIterator(emvContainer);

                                while (emvIt.hasNext()) {
                                    TlvField emvField = emvIt.next();

                                    switch (emvField.tag) {
                                        case 40730:
                                            emvCode = TlvContainer.toInt(emvField.value);
                                            break;
                                    }
                                }
                            } catch (Exception ex3) {
                                // A malformed EMV string is logged and its stack trace printed;
                                // emvCode keeps whatever value it had.
                                if (AppLogger.isLoggable(Level.SEVERE)) {
                                    ExceptionLogger.logException(-267098822651021L,
                                            new StringBuilder(),
                                            ex3);
                                }
                                ex3.printStackTrace();
                            }
                        }
                    }
                }
            }

            // Parse message header - get merchant identifier from header
            MessageHeader msgHeader = response.getMessageHeader();
            // Read after the transaction data, so when a header is present its merchant identifier
            // replaces the one from the context.
            if (msgHeader != null) {
                merchantIdentifier = msgHeader.getMerchantIdentifier();
            }

            // Parse get-data response
            if (respBody != null && respBody.getGetDataResponse() != null
                    && respBody.getGetDataResponse().getBody() != null) {
                // Get-data rows are lists of id/value fields; three field ids, matched without
                // regard to case, fill the type, id and value of a row.
                List<Row> rowList = respBody.getGetDataResponse().getBody().getRowList();

                if (rowList != null) {
                    Iterator rowIt = rowList.iterator();
                    while (rowIt.hasNext()) {
                        Row row = (Row) rowIt.next();
                        List<RowField> fieldList = row.getFieldList();

                        // The three values start at null for each row, so fields never carry over
                        // from one row to the next.
                        String accountType = null;
                        String accountId = null;
                        String accountVal = null;

                        Iterator fieldIt = fieldList.iterator();
                        while (fieldIt.hasNext()) {
                            RowField rowField = (RowField) fieldIt.next();
                            String fieldId = rowField.getId();
                            String fieldVal = rowField.getVal();

                            if (fieldId.equalsIgnoreCase(StringDecoder.decode(-266686505790605L, stringTable))) {
                                accountType = fieldVal;
                            } else if (fieldId.equalsIgnoreCase(StringDecoder.decode(-266677915856013L, stringTable))) {
                                accountId = fieldVal;
                            } else if (fieldId.equalsIgnoreCase(StringDecoder.decode(-266669325921421L, stringTable))) {
                                accountVal = fieldVal;
                            }

                            // The check sits inside the field loop: nothing is applied until all
                            // three values have been seen, and after that every further field in
                            // the row applies them again with the same values.
                            if (accountType == null || accountId == null || accountVal == null) {
                                continue;
                            }

                            if (accountType.equalsIgnoreCase(StringDecoder.decode(-266729455463565L, stringTable)) && accountId.equalsIgnoreCase(StringDecoder.decode(-266720865528973L, stringTable))) {
                                // One type and id combination gives the retry count; a non-numeric
                                // value throws NumberFormatException out of parseResponse.
                                retryCount = Integer.parseInt(accountVal);
                            } else if (accountType.equalsIgnoreCase(StringDecoder.decode(-266738045398157L, stringTable))) {
                                // The map is keyed by the row's value and holds its id, the
                                // reverse of the row's own order; a second row with the same value
                                // replaces the earlier id.
                                tableValues.put(accountVal, accountId);
                            } else if (accountType.equalsIgnoreCase(StringDecoder.decode(-266798174940301L, stringTable))) {
                                // A third type stores only the value, and the last matching row
                                // wins.
                                extraValue = accountVal;
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Parse parameter files from the response.
     */
    public final void parseParameterFiles(List paramFiles) throws Exception {
        // Walks the files in list order and picks a branch by exact, case-sensitive table name; a
        // file with no header, no table name or no app-tag list is skipped. Most branches store
        // the header and read only the first app-tag string. The currency table reads every
        // string, and the tag table adds pairs to tagMap. An exception outside the tag-table
        // branch leaves the loop and reaches the caller.
        Iterator fileIt = paramFiles.iterator();

        while (fileIt.hasNext()) {
            ParameterFile paramFile = (ParameterFile) fileIt.next();
            HeaderParameterFile headerFile = paramFile.getHeaderParameterFile();

            if (headerFile == null) {
                continue;
            }

            String tableName = headerFile.getTableName();
            if (tableName == null) {
                continue;
            }

            List<String> appTagsList = paramFile.getAppTagsList();
            if (appTagsList == null) {
                continue;
            }

            String[] stringTable = StringTable.entries;

            // Each of the first three branches accepts either of two decoded table names; branches
            // are tested in order, so the first that matches takes the file.
            if (tableName.contentEquals(StringDecoder.decode(-270698005245069L, stringTable))
                    || tableName.contentEquals(StringDecoder.decode(-272467531771021L, stringTable))) {
                // EMV AID table handling
                aidHeader = headerFile;

                if (!appTagsList.isEmpty()) {
                    String firstTag = appTagsList.get(0);
                    // Only the first app-tag string is parsed; its bytes, text and version fields
                    // are each optional, so a missing field keeps its earlier value.
                    TlvContainer container = new TlvContainer(firstTag, 0);

                    TlvField bytesField = container.find(14672757);
                    TlvField textField = container.find(14672758);
                    TlvField versionField = container.find(14672506);

                    if (bytesField != null) {
                        aidBytes = bytesField.value;
                    }

                    if (textField != null) {
                        aidText = new String(textField.value);
                    }

                    if (versionField != null) {
                        // toInt gives the version; without the field aidVersion stays at -1, or at
                        // the value from an earlier response.
                        aidVersion = TlvContainer.toInt(versionField.value);
                    }
                }

            } else if (tableName.contentEquals(StringDecoder.decode(-272570610986125L, stringTable))
                    || tableName.contentEquals(StringDecoder.decode(-272622150593677L, stringTable))) {

                // EMV key table handling
                keyHeader = headerFile;

                if (!appTagsList.isEmpty()) {
                    String firstTag = appTagsList.get(0);
                    TlvContainer container = new TlvContainer(firstTag, 0);

                    TlvField bytesField = container.find(14672757);
                    TlvField textField = container.find(14672758);
                    TlvField versionField = container.find(14672506);

                    if (bytesField != null) {
                        keyBytes = bytesField.value;
                    }

                    if (textField != null) {
                        keyText = new String(textField.value);
                    }

                    if (versionField != null) {
                        keyVersion = TlvContainer.toInt(versionField.value);
                    }
                }

            } else if (tableName.contentEquals(StringDecoder.decode(-272175473994893L, stringTable))
                    || tableName.contentEquals(StringDecoder.decode(-272287143144589L, stringTable))) {

                // contactless parameters table handling
                contactlessHeader = headerFile;

                if (!appTagsList.isEmpty()) {
                    String firstTag = appTagsList.get(0);
                    TlvContainer container = new TlvContainer(firstTag, 0);

                    TlvField bytesField = container.find(14672757);
                    TlvField textField = container.find(14672758);
                    TlvField versionField = container.find(14672506);

                    if (bytesField != null) {
                        contactlessBytes = bytesField.value;
                    }

                    if (textField != null) {
                        contactlessText = new String(textField.value);
                    }

                    if (versionField != null) {
                        contactlessVersion = TlvContainer.toInt(versionField.value);
                    }
                }

            } else if (tableName.contentEquals(StringDecoder.decode(-272394517326989L, stringTable))) {

                // L0 table handling
                tableFileL0 = headerFile;

                if (!appTagsList.isEmpty()) {
                    String firstTag = appTagsList.get(0);
                }

            } else if (tableName.contentEquals(StringDecoder.decode(-271896301120653L, stringTable))
                    || tableName.contentEquals(StringDecoder.decode(-271990790401165L, stringTable))) {

                if (!appTagsList.isEmpty()) {
                    String firstTag = appTagsList.get(0);
                }

            } else if (tableName.contentEquals(StringDecoder.decode(-272003675303053L, stringTable))) {

                // U table handling
                tableFileU = headerFile;

                if (!appTagsList.isEmpty()) {
                    String firstTag = appTagsList.get(0);
                }

            } else if (tableName.contentEquals(StringDecoder.decode(-271599948377229L, stringTable))) {

                // currency table handling
                currencyHeader = headerFile;
                // When the checksum equals one decoded constant, the whole currency text is
                // replaced by another decoded constant and the entries are not read; otherwise
                // each entry is appended.
                String checksum = currencyHeader.getChecksum();

                if (StringDecoder.decode(-271630013148301L, stringTable).contentEquals(checksum)) {
                    currencyText = StringDecoder.decode(-271621423213709L, stringTable);
                } else {
                    // Parse each app tag for the currency table
                    for (String tagValue : appTagsList) {
                        // Each app-tag string is a separate entry with its own container; an entry
                        // lacking any of its three fields is skipped without stopping the loop.
                        TlvContainer container = new TlvContainer(tagValue, 0);

                        TlvField tagField = container.find(14672715);
                        if (tagField == null) {
                            continue;
                        }

                        String fileId = new String(tagField.value);

                        TlvField part1Field = container.find(14672458);
                        if (part1Field == null) {
                            continue;
                        }

                        // Both numeric parts come from toInt and are appended in decimal form.
                        int part1Val = TlvContainer.toInt(part1Field.value);

                        TlvField part2Field = container.find(14672425);
                        if (part2Field == null) {
                            continue;
                        }

                        int part2Val = TlvContainer.toInt(part2Field.value);

                        // A separator goes before every entry except the first. Two entries ("X",
                        // 1, 2) and ("Y", 3, 4) give X s1 1 s2 2 s0 Y s1 3 s2 4, where s0, s1 and
                        // s2 are the three decoded separators. The text starts from the
                        // constructor value and is not reset per parse, so a second currency table in a
                        // later response adds on to the earlier text.
                        if (!currencyText.isEmpty()) {
                            currencyText = currencyText
                                    + StringDecoder.decode(-271681552755853L, stringTable);
                        }

                        currencyText = ChecksumStrings.concat(new StringBuilder(),
                                currencyText,
                                fileId);
                        currencyText = currencyText
                                + StringDecoder.decode(-271672962821261L, stringTable);
                        currencyText = currencyText + part1Val;
                        currencyText = currencyText
                                + StringDecoder.decode(-271664372886669L, stringTable);
                        currencyText = currencyText + part2Val;
                    }
                }

            } else if (tableName.contentEquals(StringDecoder.decode(-271655782952077L, stringTable))) {

                // forbidden products table handling
                forbiddenHeader = headerFile;

                // The first app-tag string is kept as it arrived, without TLV parsing; an empty
                // list stores a decoded default instead.
                if (!appTagsList.isEmpty()) {
                    forbiddenText = appTagsList.get(0);
                } else {
                    forbiddenText = StringDecoder.decode(-271784631970957L, stringTable);
                }

            } else if (tableName.contentEquals(StringDecoder.decode(-271780337003661L, stringTable))) {

                // Primary file handling
                primaryFile = headerFile;

                if (!appTagsList.isEmpty()) {
                    String firstTag = appTagsList.get(0);
                    TlvContainer container = new TlvContainer(firstTag, 0);

                    TlvField bytesField = container.find(14672757);
                    if (bytesField != null) {
                        primaryFileBytes = bytesField.value;
                    }

                    TlvField textField = container.find(14672758);
                    if (textField != null) {
                        primaryFileText = new String(textField.value);
                    }

                    TlvField versionField = container.find(14672506);
                    if (versionField != null) {
                        primaryFileVersion = TlvContainer.toInt(versionField.value);
                    }
                }

            } else if (tableName.contentEquals(StringDecoder.decode(-271853351447693L, stringTable))) {

                // Tag table - adds tag/value pairs to the tag map
                List<String> emvTags = paramFile.getAppTagsList();
                if (emvTags != null && !emvTags.isEmpty()) {
                    int tagCount = emvTags.size();

                    String firstEmvTag = (String) emvTags.get(0);
                    if (firstEmvTag != null && !firstEmvTag.isEmpty()) {
                        try {
                            // This branch has its own try block, so a malformed tag table is
                            // logged and printed without ending the walk over the remaining files.
                            TlvContainer emvContainer = new TlvContainer(firstEmvTag, 0);
                            TlvIterator emvIt = new TlvIterator(emvContainer);

                            while (emvIt.hasNext()) {
                                TlvField emvField = emvIt.next();
                                switch (emvField.tag) {
                                    case -2064090:
                                        TlvContainer aidContainer = new TlvContainer(emvField.value);

                                        TlvField aidTagField = aidContainer.find(-538738393);
                                        TlvField aidValueField = aidContainer.find(-538738392);

                                        // An entry needs both its name and value fields; a later
                                        // entry with the same name replaces the earlier value in
                                        // tagMap.
                                        if (aidTagField != null && aidValueField != null) {
                                            byte[] aidTagBytes = aidTagField.value;
                                            String aidTag = new String(aidTagBytes);

                                            byte[] aidValueBytes = aidValueField.value;
                                            String aidValue = new String(aidValueBytes);

                                            tagMap.put(aidTag, aidValue);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } catch (Exception ex) {
                            if (AppLogger.isLoggable(Level.SEVERE)) {
                                ExceptionLogger.logException(-256065051667597L,
                                        new StringBuilder(),
                                        ex);
                            }
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Store merchant account entry.
     */
    public final void storeEntry(byte[] data) {
        // Adds at most one account per call to merchantAccounts, rejecting the entry once twenty
        // are stored, when the name is missing or empty, when the name is already listed, or when
        // the number is missing or empty. Every rejection logs a decoded message, most of them
        // followed by the hex of the input, and every exception is caught here, so callers never
        // see a failure.
        try {
            int accountCount = merchantAccounts.size();
            String[] stringTable = StringTable.entries;
            // The cap counts accounts from every response this instance has parsed, since the list
            // is never cleared: with twenty already stored, the twenty-first entry is dropped.
            if (accountCount >= 20) {
                if (AppLogger.isLoggable(Level.SEVERE)) {
                    String maxMsg = StringDecoder.decode(-255652734807181L, stringTable);
                    AppLogger.error(maxMsg);
                }
                return;
            }

            // The account arrives as raw TLV bytes and is parsed on its own; the null checks below
            // skip absent fields.
            TlvContainer container = new TlvContainer(data);

            TlvField nameField = container.find(14672760);
            if (nameField == null) {
                if (AppLogger.isLoggable(Level.SEVERE)) {
                    AppLogger.error(StringDecoder.decode(-255815943564429L, stringTable) + ByteUtil.toHex(data));
                }

                return;
            }

            byte[] nameBytes = nameField.value;
            // Both a null value and a field length of zero count as a missing name.
            if ((nameBytes == null) || (nameField.length == 0)) {
                if (AppLogger.isLoggable(Level.SEVERE)) {
                    AppLogger.error(StringDecoder.decode(-255815943564429L, stringTable) + ByteUtil.toHex(data));
                }

                return;
            }

            String accountName = new String(nameBytes);

            // Check for duplicate
            Iterator existingIt = merchantAccounts.iterator();
            while (existingIt.hasNext()) {
                MerchantAccount existing = (MerchantAccount) existingIt.next();
                if (existing.name.contentEquals((CharSequence) accountName)) {
                    if (AppLogger.isLoggable(Level.SEVERE)) {
                        StringBuilder dupMsgBuilder = new StringBuilder();
                        dupMsgBuilder.append(StringDecoder.decode(-255455166311565L, stringTable));
                        dupMsgBuilder.append(ByteUtil.toHex(data));

                        String dupMsg = dupMsgBuilder.toString();
                        AppLogger.error(dupMsg);
                    }

                    return;
                }
            }

            // Create new merchant account
            MerchantAccount newAccount = new MerchantAccount();
            new HashMap();
            newAccount.name = accountName;

            TlvField numberField = container.find(14672761);
            if (numberField == null) {
                if (AppLogger.isLoggable(Level.SEVERE)) {
                    String missingMsg = StringDecoder.decode(-255536770690189L, stringTable) + ByteUtil.toHex(data);
                    AppLogger.error(missingMsg);
                }

                return;
            }

            byte[] numberBytes = numberField.value;
            // A number that is absent, null or of length zero rejects the whole entry, even though
            // the name was valid.
            if ((numberBytes == null) || (numberField.length == 0)) {
                if (AppLogger.isLoggable(Level.SEVERE)) {
                    String missingMsg = StringDecoder.decode(-255536770690189L, stringTable) + ByteUtil.toHex(data);
                    AppLogger.error(missingMsg);
                }

                return;
            }

            // The identifier is decoded with the charset named by a decoded string; an unknown
            // charset name throws UnsupportedEncodingException, which the catch below logs.
            String identifier = new String(numberBytes, StringDecoder.decode(-255163108535437L, stringTable));
            newAccount.identifier = identifier;

            // The accepted name and identifier are logged at error level whenever SEVERE is
            // loggable, just before the add.
            if (AppLogger.isLoggable(Level.SEVERE)) {
                StringBuilder infoMsgBuilder = new StringBuilder();
                infoMsgBuilder.append(StringDecoder.decode(-255253302848653L, stringTable));
                infoMsgBuilder.append(newAccount.name);
                infoMsgBuilder.append(StringDecoder.decode(-255339202194573L, stringTable));
                infoMsgBuilder.append(newAccount.identifier);

                String infoMsg = infoMsgBuilder.toString();
                AppLogger.error(infoMsg);
            }

            merchantAccounts.add(newAccount);

        } catch (Exception ex) {
            // Error handling path
            if (AppLogger.isLoggable(Level.SEVERE)) {
                // Any exception is logged and swallowed; the account is not added, and the
                // caller's loop goes on.
                ExceptionLogger.logException(-255330612259981L,
                        new StringBuilder(),
                        ex);
            }
        }
    }

    /**
     * Check if a tag is eligible for processing based on tag map settings.
     */
    public final boolean isEligibleTag(String tagValue) {
        // Returns true only when tagMap holds one key with a set decoded value and another key
        // with a non-empty value, and the given string passes a prefix check and a bound check.
        // Both keys come from parsing, so the answer can change after each parseResponse.
        String[] stringTable = StringTable.entries;

        String tagB200 = (String) tagMap.get(StringDecoder.decode(-263748748160141L, stringTable));

        if (tagB200 == null || !tagB200.contentEquals(StringDecoder.decode(-263349316201613L, stringTable))) {
            return false;
        }

        String tagB201 = (String) tagMap.get(StringDecoder.decode(-263340726267021L, stringTable));
        if (tagB201 == null || tagB201.isEmpty()) {
            return false;
        }

        // When the value starts with the first decoded prefix, exactly one leading character is
        // dropped before the next checks.
        if (tagValue.startsWith(StringDecoder.decode(-263465280318605L, stringTable))) {
            tagValue = tagValue.substring(1);
        }

        if (!tagValue.startsWith(StringDecoder.decode(-263456690384013L, stringTable))) {
            return false;
        }

        // String.compareTo compares character by character, not numerically, so "9" ranks above
        // "10"; a value equal to the bound is rejected because only a result above zero passes.
        if (tagValue.compareTo(StringDecoder.decode(-263443805482125L, stringTable)) <= 0) {
            return false;
        }

        return true;
    }

    // Getters

    public final int getRetryCount() {
        // -1 until a get-data row of the matching type and id has been parsed.
        return retryCount;
    }

    public final int getStatusCode() {
        // -1 until a primary merchant block with a status field has been parsed.
        return statusCode;
    }

    public final String getStatusText() {
        return statusText;
    }

    public final int getContactlessVersion() {
        // The three table versions are -1 until their table's first entry carries a version field.
        return contactlessVersion;
    }

    public final int getAidVersion() {
        return aidVersion;
    }

    public final int getKeyVersion() {
        return keyVersion;
    }

    public final List getExtendedResults() {
        // Creates an empty list when no global status has been parsed, so this getter does not
        // return null; the list it creates is stored and is the same one later returned.
        if (extendedResults == null) {
            extendedResults = new ArrayList();
        }
        return extendedResults;
    }

    public final int getSecondaryVersion() {
        // -1 until a secondary merchant block with the status tag has been parsed.
        return secondaryVersion;
    }

    public final String getSecondaryText() {
        return secondaryText;
    }

    public final String getResultCode() {
        return resultCode;
    }

    public final HashMap getTagMap() {
        // Returns the live map rather than a copy: changes a caller makes are seen by
        // isEligibleTag, and the next parseResponse clears it.
        return tagMap;
    }

    public final HeaderParameterFile getPrimaryFile() {
        // Returns whatever was set last, by parsing a primary-file table or by setPrimaryFile.
        return primaryFile;
    }

    public final int getPrimaryFileVersion() {
        return primaryFileVersion;
    }

    public final boolean isFlagK() {
        // Reflects the primary merchant block's boolean field; false until one is parsed.
        return flagK;
    }

    public final boolean isFlagP() {
        // Reflects the secondary block's boolean field; false until one is parsed.
        return flagP;
    }
}
