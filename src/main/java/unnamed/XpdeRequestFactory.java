package unnamed;

import com.sylavex.common.nepsa.xml.simplexml.xpde.ADF;
import com.sylavex.common.nepsa.xml.simplexml.xpde.AmountData;
import com.sylavex.common.nepsa.xml.simplexml.xpde.CardData;
import com.sylavex.common.nepsa.xml.simplexml.xpde.Context;
import com.sylavex.common.nepsa.xml.simplexml.xpde.Customer;
import com.sylavex.common.nepsa.xml.simplexml.xpde.EntryModeEnumeration;
import com.sylavex.common.nepsa.xml.simplexml.xpde.FilterCriteriaEnumeration;
import com.sylavex.common.nepsa.xml.simplexml.xpde.FilterData;
import com.sylavex.common.nepsa.xml.simplexml.xpde.FilterValue;
import com.sylavex.common.nepsa.xml.simplexml.xpde.GetDataRequest;
import com.sylavex.common.nepsa.xml.simplexml.xpde.HeaderParameterFile;
import com.sylavex.common.nepsa.xml.simplexml.xpde.MeanOfPayment;
import com.sylavex.common.nepsa.xml.simplexml.xpde.MeanOfPaymentComplementaryData;
import com.sylavex.common.nepsa.xml.simplexml.xpde.MessageHeader;
import com.sylavex.common.nepsa.xml.simplexml.xpde.MessageTypeEnumeration;
import com.sylavex.common.nepsa.xml.simplexml.xpde.ParameterFile;
import com.sylavex.common.nepsa.xml.simplexml.xpde.PersonDetails;
import com.sylavex.common.nepsa.xml.simplexml.xpde.Property;
import com.sylavex.common.nepsa.xml.simplexml.xpde.RequestBody;
import com.sylavex.common.nepsa.xml.simplexml.xpde.ResponseBody;
import com.sylavex.common.nepsa.xml.simplexml.xpde.RetrievalReferenceData;
import com.sylavex.common.nepsa.xml.simplexml.xpde.RowField;
import com.sylavex.common.nepsa.xml.simplexml.xpde.SystemTransactionIdentifier;
import com.sylavex.common.nepsa.xml.simplexml.xpde.TransactionData;
import com.sylavex.common.nepsa.xml.simplexml.xpde.TransactionIdentifierData;
import com.sylavex.common.nepsa.xml.simplexml.xpde.User;
import com.sylavex.common.nepsa.xml.simplexml.xpde.XPDERequest;
import com.sylavex.common.nepsa.xml.simplexml.xpde.XPDEResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.zip.CRC32;

/**
 * Static builder for the NEPSA XPDE requests.
 *
 * Each build method constructs a complete XPDERequest with its message header,
 * transaction data, TLV application tags and parameter file list.
 *
 * Shared static state: languageCode, extraFlagEnabled and messageTypeCode,
 * kept across request construction calls.
 */
public abstract class XpdeRequestFactory {
	// region Fields

    public static int languageCode;
    /**
     * When true, buildReservationRequest and buildStatusRequest set bit 1 in the advertising flag
     * word, on top of bits 2, 5 and 6. buildSubmessageRequest ignores this field and sends fixed
     * values instead.
     */
    public static boolean extraFlagEnabled;
    /**
     * Holds the last message type code stored by a builder, and is read back through
     * messageTypeName. The payment, transaction and reservation builders write it. The follow-up
     * and capture builders only read it, or force it to 4, so its value carries over from one
     * request to the next. As a plain static field, it is shared by every caller in the process,
     * and concurrent builders would see each other's codes.
     */
    public static int messageTypeCode;

    static {
        StringTable.load(-443471654661261L);
        StringTable.load(-443536079170701L);
        StringTable.load(-443643453353101L);
        // Starting values. LanguageUtil.getLanguage receives language code 2 for the advertising
        // TLV until a caller changes it. Message type code 0 falls to the default branch of
        // messageTypeName, so a follow-up or capture request built before any other builder gets
        // that default type. The extra advertising flag bit starts off.
        languageCode = 2;
        extraFlagEnabled = false;
        messageTypeCode = 0;
    }

	// endregion

	// region Helpers

    /**
     * Creates a TLV block holding a component name, its value and checksum,
     * plus optional extra data.
     */
    public static TlvContainer createTlvBlock(final String name, final String value, final String checksum, final String extraData) {
        // The fields go in under three fixed tags in the order name, value, checksum. Callers
        // serialize the block with toString and nest it as text under another tag, as
        // buildParameterFileRequest and buildCrcRequest do. A null checksum or value is passed
        // through unchanged. This happens when buildParameterFileRequest has no component version,
        // because its version block then gets null for both.
        final TlvContainer block = new TlvContainer(0);
        block.putString(14672719, name);
        block.putString(14672720, value);
        block.putString(14672721, checksum);
        // Extra data is written as text only when it is non-empty. Blocks built with null or an
        // empty string for it carry just the three fields.
        if (extraData != null && !extraData.isEmpty()) {
            block.putText(14672737, extraData);
        }
        return block;
    }

	// endregion

	// region Payment Request

    /**
     * Builds a transaction request for the given message type code, amount and card data.
     */
    public static XPDERequest buildPaymentRequest(final int messageType, final long amount, final int currencyFraction, final String currencyAlpha, final XpdeResponseParser parser, final PaymentResponse payment) {
    	// The caller's code is stored first, so the shared field matches this request and a later
    	// follow-up or capture request reads it back. forceDebitDiffered then replaces it with 4,
    	// which messageTypeName maps to DEBIT_DIFFERED. In that case the header ignores the
    	// argument, and the forced code stays in the shared field afterwards.
    	XpdeRequestFactory.messageTypeCode = messageType;
        final XPDERequest result = new XPDERequest();
        final MessageHeader msgHeader = new MessageHeader();

        if (payment.forceDebitDiffered) {
            XpdeRequestFactory.messageTypeCode = 4;
        }

        msgHeader.setMessageType(XpdeRequestFactory.messageTypeName(XpdeRequestFactory.messageTypeCode));
        msgHeader.setSubMessageType(StringDecoder.decode(-534555026107533L, StringTable.strings));
        msgHeader.setProtocolVersion(StringDecoder.decode(-534576500944013L, StringTable.strings));
        msgHeader.setProtocolMode(StringDecoder.decode(-534636630486157L, StringTable.strings));
        // This is a post-increment: the header carries the counter's current value and the shared
        // counter moves on, so every builder in this class stamps its request with the next
        // number. For example, a counter at 17 gives "17" here and leaves 18 for the next request.
        msgHeader.setServiceSequenceNumber(Integer.toString(ConnectionConstants.serviceSequence++));
        msgHeader.setMerchantIdentifier(parser.merchantIdentifier);
        result.setMessageHeader(msgHeader);

        final RequestBody body = new RequestBody();
        result.setRequestBody(body);
        final ArrayList<TransactionData> txnList = new ArrayList<TransactionData>();
        body.setTransactionDataList(txnList);
        final TransactionData txnData = new TransactionData();
        txnList.add(txnData);

        // The app tags are assembled in a fresh container: first the payment's ready-made primary
        // and secondary fields, then the raw blocks Z, E, A, F and H, each wrapped with its byte
        // length, then the flag bytes as hex, the numeric reference and the extra text.
        final TlvContainer tlvContainer = new TlvContainer(0);
        final TlvField primaryField = payment.primaryTlv;
        if (primaryField != null) {
            tlvContainer.add(primaryField);
        }
        final TlvField extraField = payment.secondaryTlv;
        if (extraField != null) {
            tlvContainer.add(extraField);
        }

        final byte[] blockZ = payment.blockZ;
        // A null or zero-length block is skipped rather than sent as an empty field. The same test
        // guards each of the following four blocks, so any subset of them can appear.
        if (blockZ != null && blockZ.length > 0) {
            tlvContainer.add(new TlvField(blockZ.length, blockZ));
        }
        final byte[] blockE = payment.blockE;
        if (blockE != null && blockE.length > 0) {
            tlvContainer.add(new TlvField(blockE.length, blockE));
        }
        final byte[] blockA = payment.blockA;
        if (blockA != null && blockA.length > 0) {
            tlvContainer.add(new TlvField(blockA.length, blockA));
        }
        final byte[] blockF = payment.blockF;
        if (blockF != null && blockF.length > 0) {
            tlvContainer.add(new TlvField(blockF.length, blockF));
        }
        final byte[] blockH = payment.blockH;
        if (blockH != null && blockH.length > 0) {
            tlvContainer.add(new TlvField(blockH.length, blockH));
        }

        // getFlags().value is cast to byte[] before hex conversion, so it must hold a byte array;
        // any other type throws ClassCastException here and no request is returned.
        final String flagsHex = ByteUtil.toHexString((byte[]) payment.getFlags().value);
        tlvContainer.putText(14672642, flagsHex);

        final String referenceNum = payment.numericRef;
        // Long.parseLong throws NumberFormatException when the reference holds non-digit
        // characters or a value beyond the long range, and nothing in this method catches it, so
        // numericRef must be a plain decimal number. Leading zeros are lost: "000123" is sent as
        // 123.
        if (referenceNum != null && !referenceNum.isEmpty()) {
            tlvContainer.putLong(-538803964, Long.parseLong(payment.numericRef));
        }

        final String extraText = payment.extraText;
        if (extraText != null && !extraText.isEmpty()) {
            tlvContainer.putString(-538738381, payment.extraText);
        }

        // The container is serialized once here. The later steps, such as applyOffsetTag, work on
        // this string, not on the container.
        final String serializedTlv = tlvContainer.toString();
        txnData.setAppTags(serializedTlv);

        // The primary EMV string wins. The fallback is used only when the primary is null or
        // empty, and when both are null or empty, no EMV tags are set at all.
        final String emvTags = payment.emvTagsPrimary;
        if (emvTags != null && !emvTags.isEmpty()) {
            txnData.setEmvTags(payment.emvTagsPrimary);
        } else {
            final String fallbackEmv = payment.emvTagsFallback;
            if (fallbackEmv != null && !fallbackEmv.isEmpty()) {
                txnData.setEmvTags(payment.emvTagsFallback);
            }
        }

        // The store identifier starts from a fixed decoded value. It is replaced by
        // parser.pendingValue whenever that value is non-null, even when it is an empty string.
        final Context ctx = new Context();
        ctx.setStoreIdentifier(StringDecoder.decode(-536307372764301L, StringTable.strings));
        ctx.setPosNumber(parser.posNumber);
        final String altStoreId = parser.pendingValue;
        if (altStoreId != null) {
            ctx.setStoreIdentifier(altStoreId);
        }
        txnData.setContext(ctx);

        // This replaces any customer on the transaction with a single mean of payment that carries
        // the payment's application identifier.
        XpdeRequestFactory.setCustomerPayment(payment, txnData);

        final AmountData amountData = new AmountData();
        // BigDecimal.valueOf keeps the long as an unscaled integer. For example, 1250 with
        // fraction 2 is sent as amount 1250 and fraction 2; no division by the fraction happens
        // here.
        amountData.setAmount(BigDecimal.valueOf(amount));
        amountData.setCurrencyFraction(BigDecimal.valueOf(currencyFraction));
        amountData.setCurrencyAlpha(currencyAlpha);
        txnData.setTransactionAmount(amountData);

        // A user element is added only when the parser holds a non-empty endpoint. Its token is
        // copied as it stands and may be null.
        final String userId = parser.endpoint;
        if (userId != null && !userId.isEmpty()) {
            final User user = new User();
            user.setUid(userId);
            user.setToken(parser.userToken);
            txnData.setUser(user);
        }

        final String pendingId = parser.pendingValue;
        // Parameter files are listed only when no pending value is set. With a pending value, the
        // transaction carries no parameter file list at all, in addition to the store override
        // above.
        if (pendingId == null) {
            final ArrayList<ParameterFile> paramFiles = new ArrayList<ParameterFile>();
            txnData.setParameterFileList(paramFiles);

            final ParameterFile aidFile = new ParameterFile();
            final HeaderParameterFile aidFileHeader = new HeaderParameterFile();
            aidFileHeader.setTableName(StringDecoder.decode(-536303077797005L, StringTable.strings));
            // The AID and key tables are always listed. A known header contributes its timestamp and
            // checksum; otherwise only the table name is sent.
            final HeaderParameterFile existingAid = parser.aidHeader;
            if (existingAid != null) {
                aidFileHeader.setCreationTimestamp(existingAid.getCreationTimestamp());
                aidFileHeader.setChecksum(parser.aidHeader.getChecksum());
            }
            aidFile.setHeaderParameterFile(aidFileHeader);
            paramFiles.add(aidFile);

            final ParameterFile keyFile = new ParameterFile();
            final HeaderParameterFile keyFileHeader = new HeaderParameterFile();
            keyFileHeader.setTableName(StringDecoder.decode(-536423336881293L, StringTable.strings));
            final HeaderParameterFile existingKey = parser.keyHeader;
            if (existingKey != null) {
                keyFileHeader.setCreationTimestamp(existingKey.getCreationTimestamp());
                keyFileHeader.setChecksum(parser.keyHeader.getChecksum());
            }
            keyFile.setHeaderParameterFile(keyFileHeader);
            paramFiles.add(keyFile);

            // The contactless table is listed only when the parser already holds a header for it.
            final HeaderParameterFile existingContactless = parser.contactlessHeader;
            if (existingContactless != null) {
                final ParameterFile contactlessFile = new ParameterFile();
                final HeaderParameterFile contactlessFileHeader = new HeaderParameterFile();
                contactlessFileHeader.setTableName(StringDecoder.decode(-536474876488845L, StringTable.strings));
                contactlessFileHeader.setCreationTimestamp(existingContactless.getCreationTimestamp());
                contactlessFileHeader.setChecksum(parser.contactlessHeader.getChecksum());
                contactlessFile.setHeaderParameterFile(contactlessFileHeader);
                paramFiles.add(contactlessFile);
            }

            final ParameterFile currencyFile = new ParameterFile();
            final HeaderParameterFile currencyFileHeader = new HeaderParameterFile();
            currencyFileHeader.setTableName(StringDecoder.decode(-536036789824653L, StringTable.strings));
            // parser.currencyHeader must be set whenever pendingValue is null. Unlike the other three, it
            // is read without a null check, and its header is always added.
            currencyFileHeader.setCreationTimestamp(parser.currencyHeader.getCreationTimestamp());
            currencyFileHeader.setChecksum(parser.currencyHeader.getChecksum());
            currencyFile.setHeaderParameterFile(currencyFileHeader);
            paramFiles.add(currencyFile);
        }

        // Identifiers are set before the time shift. applyOffsetTag parses and replaces the app
        // tags string, so it has to run after that string is final.
        XpdeRequestFactory.setTransactionIdentifiers(payment, txnData);
        XpdeRequestFactory.applyOffsetTag(payment, txnData);
        return result;
    }

	// endregion

	// region FilterRequest

    public static XPDERequest buildFilterRequest(final String fieldValue) {
        // Builds a data query with a fixed view name and one filter: an EQUALS condition on a
        // single fixed field id, whose value is the argument. The merchant identifier is a fixed
        // decoded value, not taken from a parser, and no transaction data list is created.
        final XPDERequest result = new XPDERequest();
        final MessageHeader msgHeader = new MessageHeader();

        msgHeader.setMessageType(StringDecoder.decode(-531333800635533L, StringTable.strings));
        msgHeader.setProtocolVersion(StringDecoder.decode(-533017427815565L, StringTable.strings));
        msgHeader.setProtocolMode(StringDecoder.decode(-533008837880973L, StringTable.strings));
        msgHeader.setMerchantIdentifier(StringDecoder.decode(-533030312717453L, StringTable.strings));
        msgHeader.setServiceSequenceNumber(Integer.toString(ConnectionConstants.serviceSequence++));
        result.setMessageHeader(msgHeader);

        final RequestBody body = new RequestBody();
        result.setRequestBody(body);
        final GetDataRequest getDataRequest = new GetDataRequest();
        body.setGetDataRequest(getDataRequest);
        getDataRequest.setViewName(StringDecoder.decode(-533068967423117L, StringTable.strings));

        final FilterValue filterValue = new FilterValue();
        filterValue.setCondition(FilterCriteriaEnumeration.EQUALS);
        // The row field is added to the list that FilterValue returns, and the filter value is
        // added to the list that FilterData returns. Both are filled in place rather than replaced
        // with new lists.
        final List<RowField> rowFields = filterValue.getFieldList();
        final RowField rowField = new RowField();
        rowField.setId(StringDecoder.decode(-533146276834445L, StringTable.strings));
        rowField.setVal(fieldValue);
        rowFields.add(rowField);

        final FilterData filterData = new FilterData();
        getDataRequest.setFilterData(filterData);
        filterData.getFilterValueList().add(filterValue);
        return result;
    }

	// endregion

	// region User AppTags Request

    public static XPDERequest buildUserAppTagsRequest(final String userId, final String identifier, final String type) {
        // Builds a request with one transaction that carries only an optional user id and the app
        // tags. There is no context, amount or parameter file list.
        final XPDERequest result = new XPDERequest();
        final MessageHeader msgHeader = new MessageHeader();

        msgHeader.setMessageType(StringDecoder.decode(-532944413371533L, StringTable.strings));
        msgHeader.setSubMessageType(StringDecoder.decode(-532987363044493L, StringTable.strings));
        msgHeader.setProtocolVersion(StringDecoder.decode(-532961593240717L, StringTable.strings));
        msgHeader.setProtocolMode(StringDecoder.decode(-532471966968973L, StringTable.strings));
        msgHeader.setMerchantIdentifier(StringDecoder.decode(-532493441805453L, StringTable.strings));
        msgHeader.setServiceSequenceNumber(Integer.toString(ConnectionConstants.serviceSequence++));
        result.setMessageHeader(msgHeader);

        final RequestBody body = new RequestBody();
        result.setRequestBody(body);
        final ArrayList<TransactionData> txnList = new ArrayList<TransactionData>();
        body.setTransactionDataList(txnList);
        final TransactionData txnData = new TransactionData();
        txnList.add(txnData);

        // No user element is sent for a null or empty user id. In this builder, the user never
        // gets a password, token or language.
        if (userId != null && !userId.isEmpty()) {
            final User user = new User();
            user.setUid(userId);
            txnData.setUser(user);
        }

        final TlvContainer tlv = new TlvContainer(0);
        // The identifier and type are nested as their own TLV text under one outer tag, and only
        // when both are non-empty. If either is missing, the outer tag is left out, but the
        // boolean below is still sent.
        if (identifier != null && !identifier.isEmpty() && type != null && !type.isEmpty()) {
            final TlvContainer configTlv = new TlvContainer(0);
            configTlv.putString(14672736, identifier);
            configTlv.putString(14672729, type);
            tlv.putText(16769880, configTlv.toString());
        }
        // This boolean tag is present with FALSE in this builder and also in the password, login
        // and component CRC builders.
        tlv.putBoolean(-538869478, Boolean.FALSE);
        txnData.setAppTags(tlv.toString());
        return result;
    }

	// endregion

	// region User Password Request

    public static XPDERequest buildUserPasswordRequest(final String userId, final String password, final String language, final String identifier, final String type, final String propertyValue) {
        final XPDERequest result = new XPDERequest();
        final MessageHeader msgHeader = new MessageHeader();

        msgHeader.setMessageType(StringDecoder.decode(-532532096511117L, StringTable.strings));
        msgHeader.setSubMessageType(StringDecoder.decode(-532575046184077L, StringTable.strings));
        msgHeader.setProtocolVersion(StringDecoder.decode(-532544981413005L, StringTable.strings));
        msgHeader.setProtocolMode(StringDecoder.decode(-532605110955149L, StringTable.strings));
        msgHeader.setMerchantIdentifier(StringDecoder.decode(-532626585791629L, StringTable.strings));
        msgHeader.setServiceSequenceNumber(Integer.toString(ConnectionConstants.serviceSequence++));
        result.setMessageHeader(msgHeader);

        final RequestBody body = new RequestBody();
        result.setRequestBody(body);
        final ArrayList<TransactionData> txnList = new ArrayList<TransactionData>();
        body.setTransactionDataList(txnList);
        final TransactionData txnData = new TransactionData();
        txnList.add(txnData);

        // The password, language and property all hang off the user element. With a null or empty
        // user id, none of them is sent, even when password or propertyValue is given.
        if (userId != null && !userId.isEmpty()) {
            final User user = new User();
            user.setUid(userId);
            user.setPasswd(password);
            // A null or empty language leaves PersonDetails unset; setUserLanguage does nothing in
            // that case.
            XpdeRequestFactory.setUserLanguage(user, language);

            final Property property = new Property();
            // The property key is a fixed decoded string. propertyValue is stored as given,
            // including null.
            property.setKey(StringDecoder.decode(-532665240497293L, StringTable.strings));
            property.setValue(propertyValue);
            user.getPropertyList().add(property);
            txnData.setUser(user);
        }

        final TlvContainer tlv = new TlvContainer(0);
        if (identifier != null && !identifier.isEmpty() && type != null && !type.isEmpty()) {
            final TlvContainer configTlv = new TlvContainer(0);
            configTlv.putString(14672736, identifier);
            configTlv.putString(14672729, type);
            tlv.putText(16769880, configTlv.toString());
        }
        tlv.putBoolean(-538869478, Boolean.FALSE);
        txnData.setAppTags(tlv.toString());
        return result;
    }

	// endregion

	// region Parameter File Request

    public static XPDERequest buildParameterFileRequest(final String identifier, final String componentName, final String identifierPrefix, final String componentVersion, final String userId, final String password, final String token, final String merchantId, final HeaderParameterFile headerA, final HeaderParameterFile headerB, final HeaderParameterFile headerC, final HeaderParameterFile headerD, final HeaderParameterFile headerE, final String extraData, final boolean includeFifthFile) {
        // Builds a request whose app tags describe the calling component: an identifier, a derived
        // user type, five nested blocks with four-character CRC checksums and four fixed numeric
        // values. Its parameter file list holds four or five table headers.
        final XPDERequest result = new XPDERequest();
        final MessageHeader msgHeader = new MessageHeader();

        msgHeader.setMessageType(StringDecoder.decode(-532695305268365L, StringTable.strings));
        msgHeader.setProtocolVersion(StringDecoder.decode(-532188499127437L, StringTable.strings));
        msgHeader.setProtocolMode(StringDecoder.decode(-532179909192845L, StringTable.strings));
        msgHeader.setMerchantIdentifier(StringDecoder.decode(-532201384029325L, StringTable.strings));
        msgHeader.setServiceSequenceNumber(Integer.toString(ConnectionConstants.serviceSequence++));
        result.setMessageHeader(msgHeader);

        final RequestBody body = new RequestBody();
        result.setRequestBody(body);
        // A non-null merchantId replaces the decoded default already set on the header, because
        // getMessageHeader returns that header here. An empty string also replaces it.
        if (merchantId != null) {
            result.getMessageHeader().setMerchantIdentifier(merchantId);
        }

        final ArrayList<TransactionData> txnList = new ArrayList<TransactionData>();
        body.setTransactionDataList(txnList);
        final TransactionData txnData = new TransactionData();
        txnList.add(txnData);

        final TlvContainer topTlv = new TlvContainer(0);
        String userIdValue = identifier;
        // With a prefix, the identifier sent is BitUtil.join of the prefix and the identifier.
        // Without one, the identifier is sent as given.
        if (identifierPrefix != null) {
            userIdValue = BitUtil.join(identifierPrefix, identifier);
        }
        topTlv.putString(14672736, userIdValue);

        // The user type is picked by tests on componentName checked in order, and the first match
        // wins. Most tests compare prefixes, and one compares the whole name. Names of length 2 or
        // less, and null, send no user type tag at all, while a longer name with no match gets the
        // default decoded type.
        if (componentName != null && componentName.length() > 2) {
            String userType = StringDecoder.decode(-532240038734989L, StringTable.strings);
            if (componentName.startsWith(StringDecoder.decode(-532235743767693L, StringTable.strings)) || componentName.startsWith(StringDecoder.decode(-532287283375245L, StringTable.strings))) {
                userType = StringDecoder.decode(-532274398473357L, StringTable.strings);
            }
            else if (componentName.contentEquals(StringDecoder.decode(-532308758211725L, StringTable.strings))) {
                userType = StringDecoder.decode(-532347412917389L, StringTable.strings);
            }
            else if (componentName.startsWith(StringDecoder.decode(-532381772655757L, StringTable.strings)) || componentName.startsWith(StringDecoder.decode(-532433312263309L, StringTable.strings))) {
                userType = StringDecoder.decode(-532420427361421L, StringTable.strings);
            }
            else if (componentName.startsWith(StringDecoder.decode(-534112644476045L, StringTable.strings)) || componentName.startsWith(StringDecoder.decode(-534095464606861L, StringTable.strings))) {
                userType = StringDecoder.decode(-534151299181709L, StringTable.strings);
            }
            else if (componentName.startsWith(StringDecoder.decode(-534129824345229L, StringTable.strings)) || componentName.startsWith(StringDecoder.decode(-534177068985485L, StringTable.strings))) {
                userType = StringDecoder.decode(-534159889116301L, StringTable.strings);
            }
            else if (componentName.startsWith(StringDecoder.decode(-534207133756557L, StringTable.strings)) || componentName.startsWith(StringDecoder.decode(-534254378396813L, StringTable.strings))) {
                userType = StringDecoder.decode(-534237198527629L, StringTable.strings);
            }
            topTlv.putString(14672729, userType);
        }

        // componentName must be non-null here. The user type step above allows null, but this
        // checksum step reads the name unconditionally.
        final CRC32 crcCalc1 = new CRC32();
        crcCalc1.update(componentName.getBytes(), 0, componentName.length());
        final long crcValue1 = crcCalc1.getValue();
        String crcHex1;
        // The empty loop left-pads the hex with zeros to at least four characters, and substring
        // then keeps the last four. Example: CRC32 of "123456789" is cbf43926, which gives "3926";
        // a CRC of 0x1a2 would give "01a2".
        for (crcHex1 = Long.toHexString(crcValue1); crcHex1.length() < 4; crcHex1 = "0" + crcHex1) {}
        final String crcShort1 = crcHex1.substring(crcHex1.length() - 4);

        String crcShort2 = null;
        // Without a component version, crcShort2 stays null, and the version block then gets a
        // null value and a null checksum.
        if (componentVersion != null) {
            final CRC32 crcCalcVersion = new CRC32();
            crcCalcVersion.update(componentVersion.getBytes(), 0, componentVersion.length());
            final long crcValue2 = crcCalcVersion.getValue();
            String crcHex2;
            for (crcHex2 = Long.toHexString(crcValue2); crcHex2.length() < 4; crcHex2 = "0" + crcHex2) {}
            crcShort2 = crcHex2.substring(crcHex2.length() - 4);
        }

        final CRC32 crcCalc2 = new CRC32();
        // The literal version string "4.4.6" is hashed over its five bytes. Its four-character
        // checksum text is hashed again below, and that second checksum goes into the fifth block.
        crcCalc2.update("4.4.6".getBytes(), 0, 5);
        final long crcValue3 = crcCalc2.getValue();
        String crcHex3;
        for (crcHex3 = Long.toHexString(crcValue3); crcHex3.length() < 4; crcHex3 = "0" + crcHex3) {}
        final String crcShort3 = crcHex3.substring(crcHex3.length() - 4);

        final CRC32 crcCalc3 = new CRC32();
        crcCalc3.update(crcShort3.getBytes(), 0, crcShort3.length());
        final long crcValue4 = crcCalc3.getValue();
        String crcHex4;
        for (crcHex4 = Long.toHexString(crcValue4); crcHex4.length() < 4; crcHex4 = "0" + crcHex4) {}
        final String crcShort4 = crcHex4.substring(crcHex4.length() - 4);

        // There are five nested blocks, each under its own tag. The version block and the first
        // name block also carry extraData. The second name block repeats componentName and its
        // checksum without it, and the last two blocks use the fixed version and a decoded value.
        topTlv.putText(16769874, createTlvBlock(StringDecoder.decode(-534284443167885L, StringTable.strings), componentVersion, crcShort2, extraData).toString());
        topTlv.putText(16769875, createTlvBlock(StringDecoder.decode(-534318802906253L, StringTable.strings), componentName, crcShort1, extraData).toString());
        topTlv.putText(16769876, createTlvBlock(StringDecoder.decode(-534353162644621L, StringTable.strings), componentName, crcShort1, null).toString());
        topTlv.putText(16769878, createTlvBlock(StringDecoder.decode(-533837766569101L, StringTable.strings), "4.4.6", crcShort3, null).toString());
        topTlv.putText(16769879, createTlvBlock(StringDecoder.decode(-533872126307469L, StringTable.strings), StringDecoder.decode(-533906486045837L, StringTable.strings), crcShort4, null).toString());

        // Four fixed long values go under consecutive tags and are sent unchanged on every call.
        topTlv.putLong(14672474, 64000L);
        topTlv.putLong(14672475, 62000L);
        topTlv.putLong(14672476, 8000L);
        topTlv.putLong(14672477, 6000L);

        // The whole top container is nested as text under one wrapper tag. extraData is repeated
        // at wrapper level when non-empty, so it can appear three times in the app tags: in two
        // blocks and in the wrapper.
        final TlvContainer wrapperTlv = new TlvContainer(0);
        wrapperTlv.putText(16769880, topTlv.toString());
        if (extraData != null && !extraData.isEmpty()) {
            wrapperTlv.putText(14672737, extraData);
        }

        txnData.setAppTags(wrapperTlv.toString());

        final Context ctx = new Context();
        ctx.setStoreIdentifier(StringDecoder.decode(-533958025653389L, StringTable.strings));
        // The context has a fixed decoded store identifier and an explicitly null POS number,
        // because no parser is involved in this request.
        ctx.setPosNumber(null);
        txnData.setContext(ctx);

        // The language is fixed to "fr" whatever the caller's setting. The user element, and with
        // it the password and token, is omitted for an empty user id.
        if (userId != null && !userId.isEmpty()) {
            final User user = new User();
            user.setUid(userId);
            user.setPasswd(password);
            user.setToken(token);
            XpdeRequestFactory.setUserLanguage(user, "fr");
            txnData.setUser(user);
        }

        final ArrayList<ParameterFile> paramFiles = new ArrayList<ParameterFile>();
        txnData.setParameterFileList(paramFiles);

        // A supplied header has its table name set on the caller's own object, which is then
        // listed. A missing header becomes a new header with only the table name and a null
        // timestamp and checksum. The same pattern repeats for headers B, C and D.
        final ParameterFile fileA = new ParameterFile();
        if (headerA != null) {
            headerA.setTableName(StringDecoder.decode(-533953730686093L, StringTable.strings));
            fileA.setHeaderParameterFile(headerA);
        }
        else {
            final HeaderParameterFile emptyA = new HeaderParameterFile();
            emptyA.setTableName(StringDecoder.decode(-534073989770381L, StringTable.strings));
            emptyA.setCreationTimestamp(null);
            emptyA.setChecksum(null);
            fileA.setHeaderParameterFile(emptyA);
        }
        paramFiles.add(fileA);

        final ParameterFile fileB = new ParameterFile();
        if (headerB != null) {
            headerB.setTableName(StringDecoder.decode(-533575773564045L, StringTable.strings));
            fileB.setHeaderParameterFile(headerB);
        }
        else {
            final HeaderParameterFile emptyB = new HeaderParameterFile();
            emptyB.setTableName(StringDecoder.decode(-533696032648333L, StringTable.strings));
            emptyB.setCreationTimestamp(null);
            emptyB.setChecksum(null);
            fileB.setHeaderParameterFile(emptyB);
        }
        paramFiles.add(fileB);

        final ParameterFile fileC = new ParameterFile();
        if (headerC != null) {
            headerC.setTableName(StringDecoder.decode(-533747572255885L, StringTable.strings));
            fileC.setHeaderParameterFile(headerC);
        }
        else {
            final HeaderParameterFile emptyC = new HeaderParameterFile();
            emptyC.setTableName(StringDecoder.decode(-533309485591693L, StringTable.strings));
            emptyC.setCreationTimestamp(null);
            emptyC.setChecksum(null);
            fileC.setHeaderParameterFile(emptyC);
        }
        paramFiles.add(fileC);

        final ParameterFile fileD = new ParameterFile();
        if (headerD != null) {
            headerD.setTableName(StringDecoder.decode(-533421154741389L, StringTable.strings));
            fileD.setHeaderParameterFile(headerD);
        }
        else {
            final HeaderParameterFile emptyD = new HeaderParameterFile();
            emptyD.setTableName(StringDecoder.decode(-533451219512461L, StringTable.strings));
            emptyD.setCreationTimestamp(null);
            emptyD.setChecksum(null);
            fileD.setHeaderParameterFile(emptyD);
        }
        paramFiles.add(fileD);

        // The fifth table is listed only when includeFifthFile is true. Otherwise headerE is
        // ignored even when it is non-null, and its table name is left untouched.
        if (includeFifthFile) {
            final ParameterFile fileE = new ParameterFile();
            if (headerE != null) {
                headerE.setTableName(StringDecoder.decode(-533481284283533L, StringTable.strings));
                fileE.setHeaderParameterFile(headerE);
            }
            else {
                final HeaderParameterFile emptyE = new HeaderParameterFile();
                emptyE.setTableName(StringDecoder.decode(-535203566169229L, StringTable.strings));
                emptyE.setCreationTimestamp(null);
                emptyE.setChecksum(null);
                fileE.setHeaderParameterFile(emptyE);
            }
            paramFiles.add(fileE);
        }

        return result;
    }

	// endregion

	// region Follow-Up Request
    public static XPDERequest buildFollowUpRequest(final XpdeResponseParser parser, final PaymentResponse payment) {
        // With no parser, this returns null before changing messageTypeCode or the sequence
        // counter. payment is read without a null check.
        if (parser == null) {
            return null;
        }
        final XPDERequest result = new XPDERequest();
        final MessageHeader msgHeader = new MessageHeader();

        // Unlike buildPaymentRequest, this method stores no code of its own. It uses whatever an
        // earlier builder left in the shared field, except that forceDebitDiffered forces 4.
        if (payment.forceDebitDiffered) {
            XpdeRequestFactory.messageTypeCode = 4;
        }

        msgHeader.setMessageType(XpdeRequestFactory.messageTypeName(XpdeRequestFactory.messageTypeCode));
        msgHeader.setSubMessageType(StringDecoder.decode(-536242948254861L, StringTable.strings));
        msgHeader.setProtocolVersion(StringDecoder.decode(-535770501852301L, StringTable.strings));
        msgHeader.setProtocolMode(StringDecoder.decode(-535761911917709L, StringTable.strings));
        msgHeader.setServiceSequenceNumber(Integer.toString(ConnectionConstants.serviceSequence++));
        msgHeader.setMerchantIdentifier(parser.merchantIdentifier);
        result.setMessageHeader(msgHeader);

        final RequestBody body = new RequestBody();
        result.setRequestBody(body);

        // Transaction data is taken from the first response object that exists, in the order
        // first, second, reversal. Only the existence of the response object decides: if
        // firstResponse is set but has no body or list, the second and reversal responses are not
        // consulted.
        final XPDEResponse primary = payment.firstResponse;
        if (primary != null) {
            final ResponseBody rspBody = primary.getResponseBody();
            if (rspBody != null && rspBody.getTransactionDataList() != null) {
                body.setTransactionDataList(rspBody.getTransactionDataList());
            }
        }
        else {
            final XPDEResponse secondary = payment.secondResponse;
            if (secondary != null) {
                final ResponseBody rspBody = secondary.getResponseBody();
                if (rspBody != null && rspBody.getTransactionDataList() != null) {
                    body.setTransactionDataList(rspBody.getTransactionDataList());
                }
            }
            else {
                final XPDEResponse tertiary = payment.reversalResponse;
                if (tertiary != null) {
                    final ResponseBody rspBody = tertiary.getResponseBody();
                    if (rspBody != null && rspBody.getTransactionDataList() != null) {
                        body.setTransactionDataList(rspBody.getTransactionDataList());
                    }
                }
            }
        }

        // An empty reused list gets one blank TransactionData, so there is always an element 0 to
        // fill. When no list was taken, this whole block is skipped, and nothing below is added to
        // the request.
        if (body.getTransactionDataList() != null) {
            if (body.getTransactionDataList().isEmpty()) {
                body.getTransactionDataList().add(new TransactionData());
            }
            // Only element 0 is filled. Any further elements in a reused list are left as they
            // were received.
            final TransactionData txnData = body.getTransactionDataList().get(0);

            // For the differed debit message type, the payment's transaction id becomes the reservation
            // reference, but only when the payment holds no reservation reference of its own.
            if (messageTypeName(XpdeRequestFactory.messageTypeCode).equalsIgnoreCase(ConnectionConstants.debitDifferedMessageType)) {
                if (payment.reservationReference == null && payment.merchantTransactionId != null) {
                    final RetrievalReferenceData retrievalData = new RetrievalReferenceData();
                    txnData.setRetrievalReferenceData(retrievalData);
                    retrievalData.setReservationReference(payment.merchantTransactionId);
                }
            }

            // The app tags are rebuilt from scratch, so any app tags the reused transaction
            // carried are replaced. Here the flags come first, before the primary, secondary and
            // tertiary fields, whereas the payment request puts them after its blocks.
            final TlvContainer tlvContainer = new TlvContainer(0);
            final String flagsHex = ByteUtil.toHexString((byte[]) payment.getFlags().value);
            tlvContainer.putText(14672642, flagsHex);

            final TlvField primaryField = payment.primaryTlv;
            if (primaryField != null) {
                tlvContainer.add(primaryField);
            }
            final TlvField extraField = payment.secondaryTlv;
            if (extraField != null) {
                tlvContainer.add(extraField);
            }
            final TlvField contactlessField = payment.tertiaryTlv;
            if (contactlessField != null) {
                tlvContainer.add(contactlessField);
            }

            final byte[] blockZ = payment.blockZ;
            final byte[] blockE = payment.blockE;
            // Blocks Z and E are sent as a pair: if either is null or empty, neither is added.
            if (blockZ != null && blockZ.length > 0 && blockE != null && blockE.length > 0) {
                tlvContainer.add(new TlvField(blockZ.length, blockZ));
                tlvContainer.add(new TlvField(blockE.length, blockE));
            }

            final byte[] blockH = payment.blockH;
            if (blockH != null && blockH.length > 0) {
                tlvContainer.add(new TlvField(blockH.length, blockH));
            }

            // The tip amount is sent as text only when the parser's flagT and the payment's
            // printEnabled are both true.
            if (parser.flagT && payment.printEnabled) {
                tlvContainer.putText(-538738425, payment.tipAmount);
            }

            final String descriptionText = payment.description;
            if (descriptionText != null && !descriptionText.isEmpty()) {
                final String cleanedDescription = descriptionText.replaceAll(StringDecoder.decode(-535783386754189L, StringTable.strings), StringDecoder.decode(-535774796819597L, StringTable.strings));
                tlvContainer.putString(-538738360, cleanedDescription);
            }

            txnData.setAppTags(tlvContainer.toString());

            // The top receipt part is handled before the footer. Each AppTagsUtil.appendTags call
            // gets a fresh builder preloaded with the app tags as they stand at that moment,
            // together with the transaction.
            if (payment.receiptTop != null) {
                final StringBuilder appTagsBuilder = new StringBuilder();
                appTagsBuilder.append(txnData.getAppTags());
                AppTagsUtil.appendTags(appTagsBuilder, payment.receiptTop, txnData);
            }
            if (payment.receiptFooter != null) {
                final StringBuilder appTagsBuilder = new StringBuilder();
                appTagsBuilder.append(txnData.getAppTags());
                AppTagsUtil.appendTags(appTagsBuilder, payment.receiptFooter, txnData);
            }

            // Without chip data, the primary EMV string is sent as it stands, possibly null. With
            // chip data, the tags come from mergeEmvTags, which combines the referral text with
            // the tags of earlier responses.
            if (payment.chipData == null) {
                txnData.setEmvTags(payment.emvTagsPrimary);
            } else {
                txnData.setEmvTags(XpdeRequestFactory.mergeEmvTags(payment));
            }

            // The extra EMV tags are concatenated onto the current string directly, with no
            // separator added.
            final String extraEmvTags = payment.emvTagsExtra;
            if (extraEmvTags != null && !extraEmvTags.isEmpty()) {
                txnData.setEmvTags(txnData.getEmvTags() + payment.emvTagsExtra);
            }

            XpdeRequestFactory.applyOffsetTag(payment, txnData);
        }
        return result;
    }
	// endregion

	// region Reservation Request
    public static XPDERequest buildReservationRequest(final XpdeResponseParser parser, final PaymentResponse payment, final String reservationReference) {
        // With a missing parser, this returns null before the shared message type code is changed.
        if (parser == null) {
            return null;
        }
        final XPDERequest result = new XPDERequest();
        final MessageHeader msgHeader = new MessageHeader();

        // The message type comes from the ordinal of payment.paymentKind, as in buildTransactionRequest.
        // A forced deferred debit then overrides it with code 4 (DEBIT_DIFFERED), and that code
        // stays in the shared field for later builders.
        XpdeRequestFactory.messageTypeCode = payment.paymentKind.ordinal();
        if (payment.forceDebitDiffered) {
            XpdeRequestFactory.messageTypeCode = 4;
        }

        msgHeader.setMessageType(XpdeRequestFactory.messageTypeName(XpdeRequestFactory.messageTypeCode));
        msgHeader.setSubMessageType(StringDecoder.decode(-535839221329037L, StringTable.strings));
        msgHeader.setProtocolVersion(StringDecoder.decode(-535860696165517L, StringTable.strings));
        msgHeader.setProtocolMode(StringDecoder.decode(-535852106230925L, StringTable.strings));
        msgHeader.setServiceSequenceNumber(Integer.toString(ConnectionConstants.serviceSequence++));
        msgHeader.setMerchantIdentifier(parser.merchantIdentifier);
        result.setMessageHeader(msgHeader);

        final RequestBody body = new RequestBody();
        result.setRequestBody(body);

        // Response selection works as in buildFollowUpRequest: the first existing response object
        // among first, second and reversal decides the source list, whether or not it has a body.
        final XPDEResponse primary = payment.firstResponse;
        if (primary != null) {
            final ResponseBody rspBody = primary.getResponseBody();
            if (rspBody != null && rspBody.getTransactionDataList() != null) {
                body.setTransactionDataList(rspBody.getTransactionDataList());
            }
        }
        else {
            final XPDEResponse secondary = payment.secondResponse;
            if (secondary != null) {
                final ResponseBody rspBody = secondary.getResponseBody();
                if (rspBody != null && rspBody.getTransactionDataList() != null) {
                    body.setTransactionDataList(rspBody.getTransactionDataList());
                }
            }
            else {
                final XPDEResponse tertiary = payment.reversalResponse;
                if (tertiary != null) {
                    final ResponseBody rspBody = tertiary.getResponseBody();
                    if (rspBody != null && rspBody.getTransactionDataList() != null) {
                        body.setTransactionDataList(rspBody.getTransactionDataList());
                    }
                }
            }
        }

        if (body.getTransactionDataList() != null) {
            // A new transaction is built only when the reused list is empty. It gets a context
            // with the optional pending store override, the payment's own amount and currency, and
            // the optional user. It gets customer payment data only when emvTagsExtra is
            // non-empty.
            if (body.getTransactionDataList().isEmpty()) {
                final TransactionData newTxn = new TransactionData();
                final Context ctx = new Context();
                ctx.setStoreIdentifier(StringDecoder.decode(-535942300544141L, StringTable.strings));
                ctx.setPosNumber(parser.posNumber);
                final String altStore = parser.pendingValue;
                if (altStore != null) {
                    ctx.setStoreIdentifier(altStore);
                }
                newTxn.setContext(ctx);

                body.getTransactionDataList().add(newTxn);

                final AmountData amountData = new AmountData();
                amountData.setAmount(BigDecimal.valueOf(payment.amount));
                amountData.setCurrencyFraction(BigDecimal.valueOf(payment.currencyFraction));
                amountData.setCurrencyAlpha(payment.currencyAlpha);
                newTxn.setTransactionAmount(amountData);

                final String userId = parser.endpoint;
                if (userId != null && !userId.isEmpty()) {
                    final User user = new User();
                    user.setUid(userId);
                    user.setToken(parser.userToken);
                    newTxn.setUser(user);
                }

                if (payment.emvTagsExtra != null && !payment.emvTagsExtra.isEmpty()) {
                    XpdeRequestFactory.setCustomerPayment(payment, newTxn);
                }
            }

            // This is either the first reused transaction or the one just created, and every step
            // below fills it.
            final TransactionData txnData = body.getTransactionDataList().get(0);

            // A reservation reference from the argument is used only for the differed debit message type,
            // and only when the payment does not already hold one.
            if (messageTypeName(XpdeRequestFactory.messageTypeCode).equalsIgnoreCase(ConnectionConstants.debitDifferedMessageType)) {
                if (payment.reservationReference == null && reservationReference != null) {
                    final RetrievalReferenceData retrievalData = new RetrievalReferenceData();
                    txnData.setRetrievalReferenceData(retrievalData);
                    retrievalData.setReservationReference(reservationReference);
                }
            }

            final TlvContainer tlvContainer = new TlvContainer(0);
            final String flagsHex = ByteUtil.toHexString((byte[]) payment.getFlags().value);
            tlvContainer.putText(14672642, flagsHex);

            // One of four decoded texts is put under the same tag. flagValue decides when it is
            // not -1, with 0 against any other value. At -1, altFlagValue decides the same way.
            // Example: flagValue -1 and altFlagValue 3 select the fourth text, and flagValue 7
            // selects the second text whatever altFlagValue is.
            if (payment.flagValue != -1) {
                if (payment.flagValue == 0) {
                    tlvContainer.putText(14672409, StringDecoder.decode(-535938005576845L, StringTable.strings));
                } else {
                    tlvContainer.putText(14672409, StringDecoder.decode(-535925120674957L, StringTable.strings));
                }
            } else {
                if (payment.altFlagValue == 0) {
                    tlvContainer.putText(14672409, StringDecoder.decode(-535912235773069L, StringTable.strings));
                } else {
                    tlvContainer.putText(14672409, StringDecoder.decode(-535968070347917L, StringTable.strings));
                }
            }

            // This is the advertising block: the language from LanguageUtil for the shared
            // languageCode, the literal "LF", the fixed value 24, a flag word built from bits 2, 5
            // and 6 plus bit 1 when extraFlagEnabled is set, and a FALSE boolean, all nested as
            // text under one tag. buildStatusRequest builds the same block.
            final TlvContainer advertisingTlv = new TlvContainer(0);
            advertisingTlv.putString(14672750, LanguageUtil.getLanguage(XpdeRequestFactory.languageCode));
            advertisingTlv.putString(14672751, "LF");
            final long adFlags = 24L;
            advertisingTlv.putLong(14672496, adFlags);
            final FlagBuilder adFlagsBuilder = new FlagBuilder(0);
            adFlagsBuilder.setBit(2);
            adFlagsBuilder.setBit(5);
            adFlagsBuilder.setBit(6);
            if (XpdeRequestFactory.extraFlagEnabled) {
                adFlagsBuilder.setBit(1);
            }
            advertisingTlv.putLong(14672497, adFlagsBuilder.value);
            advertisingTlv.putBoolean(14672242, Boolean.FALSE);
            tlvContainer.putText(16769901, advertisingTlv.toString());

            final TlvField primaryField = payment.primaryTlv;
            if (primaryField != null) {
                tlvContainer.add(primaryField);
            }
            final TlvField extraField = payment.secondaryTlv;
            if (extraField != null) {
                tlvContainer.add(extraField);
            }
            if (payment.extraTagValue != null && !payment.extraTagValue.isEmpty()) {
                tlvContainer.putText(14672658, payment.extraTagValue);
            }

            // Block A takes priority over block B. F is sent only together with A, and G only
            // together with B, so F without A, or G without B, is never sent.
            final byte[] blockA = payment.blockA;
            final byte[] blockF = payment.blockF;
            if (blockA != null && blockA.length > 0) {
                tlvContainer.add(new TlvField(blockA.length, blockA));
                if (blockF != null && blockF.length > 0) {
                    tlvContainer.add(new TlvField(blockF.length, blockF));
                }
            } else {
                final byte[] blockB = payment.blockB;
                if (blockB != null && blockB.length > 0) {
                    tlvContainer.add(new TlvField(blockB.length, blockB));
                    final byte[] blockG = payment.blockG;
                    if (blockG != null && blockG.length > 0) {
                        tlvContainer.add(new TlvField(blockG.length, blockG));
                    }
                }
            }

            final byte[] blockH = payment.blockH;
            if (blockH != null && blockH.length > 0) {
                tlvContainer.add(new TlvField(blockH.length, blockH));
            }

            // Unlike buildFollowUpRequest, the tip amount is added only when there is no receipt
            // footer text, in addition to the flagT and printEnabled conditions.
            if (parser.flagT && payment.printEnabled) {
                String receiptFooter = payment.receiptFooter;
                if (receiptFooter == null || receiptFooter.isEmpty()) {
                    tlvContainer.putText(-538738425, payment.tipAmount);
                }
            }

            // The reverse flag tag is only ever sent as TRUE. A payment without the flag omits the
            // tag rather than sending FALSE.
            if (payment.hasReverseFlag) {
                tlvContainer.putBoolean(-538869449, Boolean.TRUE);
            }

            final String extraText = payment.extraText;
            if (extraText != null && !extraText.isEmpty()) {
                tlvContainer.putString(-538738381, payment.extraText);
            }

            final String descriptionText = payment.description;
            if (descriptionText != null && !descriptionText.isEmpty()) {
                final String cleanedDescription = descriptionText.replaceAll(StringDecoder.decode(-535955185446029L, StringTable.strings), StringDecoder.decode(-535946595511437L, StringTable.strings));
                tlvContainer.putString(-538738360, cleanedDescription);
            }

            // The tag offset is sent only when at least one of the parser's flagW, flagX or flagY
            // is set and the offset is non-zero.
            if (parser.flagW || parser.flagX || parser.flagY) {
                final int tagOffset = payment.tagOffset;
                if (tagOffset != 0) {
                    tlvContainer.putLong(-538738340, tagOffset);
                }
            }

            txnData.setAppTags(tlvContainer.toString());

            // Receipt parts are handled in the order middle, bottom, footer. Each gets a builder
            // preloaded with the app tags as they stand at that point.
            if (payment.receiptMiddle != null) {
                final StringBuilder appTagsBuilder = new StringBuilder();
                appTagsBuilder.append(txnData.getAppTags());
                AppTagsUtil.appendTags(appTagsBuilder, payment.receiptMiddle, txnData);
            }
            if (payment.receiptBottom != null) {
                final StringBuilder appTagsBuilder = new StringBuilder();
                appTagsBuilder.append(txnData.getAppTags());
                AppTagsUtil.appendTags(appTagsBuilder, payment.receiptBottom, txnData);
            }
            if (payment.receiptFooter != null) {
                final StringBuilder appTagsBuilder = new StringBuilder();
                appTagsBuilder.append(txnData.getAppTags());
                AppTagsUtil.appendTags(appTagsBuilder, payment.receiptFooter, txnData);
            }

            // When there is no chip data, this builder sends the fallback EMV string, whereas
            // buildFollowUpRequest sends the primary one.
            if (payment.chipData == null) {
                txnData.setEmvTags(payment.emvTagsFallback);
            } else {
                txnData.setEmvTags(XpdeRequestFactory.mergeEmvTags(payment));
            }

            // Extra tags are appended to a non-empty EMV string, or used alone when that string is
            // null or empty, so no null text enters the result.
            final String extraEmvTags = payment.emvTagsExtra;
            if (extraEmvTags != null && !extraEmvTags.isEmpty()) {
                if (txnData.getEmvTags() != null && !txnData.getEmvTags().isEmpty()) {
                    txnData.setEmvTags(txnData.getEmvTags() + payment.emvTagsExtra);
                } else {
                    txnData.setEmvTags(payment.emvTagsExtra);
                }
            }

            // Identifiers go on before the time shift, which must see the final app tags,
            // including those of the receipt steps.
            XpdeRequestFactory.setTransactionIdentifiers(payment, txnData);
            XpdeRequestFactory.applyOffsetTag(payment, txnData);

            // Any parameter file list carried over with the reused transaction is emptied, so the
            // reservation request lists none. A null list stays null.
            final List<ParameterFile> paramFileList = txnData.getParameterFileList();
            if (paramFileList != null) {
                paramFileList.clear();
            }
        }
        return result;
    }
	// endregion

	// region Sub-Message Request
    public static XPDERequest buildSubmessageRequest(final XpdeResponseParser parser, final String subMessageType) {
        // Builds a request with a fixed message type and the caller's sub-message type. parser
        // must be non-null, because its merchant identifier is read at once.
        final XPDERequest result = new XPDERequest();
        final MessageHeader msgHeader = new MessageHeader();
        msgHeader.setMessageType(StringDecoder.decode(-449682177371277L, StringTable.strings));
        msgHeader.setSubMessageType(subMessageType);
        msgHeader.setProtocolVersion(StringDecoder.decode(-449171076263053L, StringTable.strings));
        msgHeader.setProtocolMode(StringDecoder.decode(-449162486328461L, StringTable.strings));
        msgHeader.setServiceSequenceNumber(Integer.toString(ConnectionConstants.serviceSequence++));
        msgHeader.setMerchantIdentifier(parser.merchantIdentifier);
        result.setMessageHeader(msgHeader);

        final RequestBody body = new RequestBody();
        result.setRequestBody(body);
        final TransactionData txnData = new TransactionData();
        // Unlike most builders here, this one adds to the list that RequestBody already returns
        // instead of setting a new list.
        final List<TransactionData> txnList = body.getTransactionDataList();
        txnList.add(txnData);

        final TlvContainer tlvContainer = new TlvContainer(0);
        final TlvContainer advertisingTlv = new TlvContainer(0);
        // The advertising block here uses the fixed values 40 and 18 and ignores extraFlagEnabled,
        // unlike the reservation and status builders.
        advertisingTlv.putString(14672750, LanguageUtil.getLanguage(XpdeRequestFactory.languageCode));
        advertisingTlv.putString(14672751, "LF");
        advertisingTlv.putLong(14672496, 40L);
        advertisingTlv.putLong(14672497, 18L);
        advertisingTlv.putBoolean(14672242, Boolean.FALSE);
        tlvContainer.putText(16769901, advertisingTlv.toString());
        txnData.setAppTags(tlvContainer.toString());

        // The context takes the merchant, store and POS values straight from the parser, with no
        // pending-value override.
        final Context ctx = new Context();
        ctx.setMerchantIdentifier(parser.merchantIdentifier);
        ctx.setStoreIdentifier(parser.storeIdentifier);
        ctx.setPosNumber(parser.posNumber);
        txnData.setContext(ctx);

        final String userId = parser.endpoint;
        if (userId != null && !userId.isEmpty()) {
            final User user = new User();
            user.setUid(userId);
            user.setToken(parser.userToken);
            txnData.setUser(user);
        }
        return result;
    }
	// endregion

	// region Login Request
    public static XPDERequest buildLoginRequest(final XpdeResponseParser parser, final String userId, final String password, final String token, final String identifier, final String type) {
        final XPDERequest result = new XPDERequest();
        final MessageHeader msgHeader = new MessageHeader();
        msgHeader.setMessageType(StringDecoder.decode(-533167751670925L, StringTable.strings));
        msgHeader.setProtocolVersion(StringDecoder.decode(-533210701343885L, StringTable.strings));
        msgHeader.setProtocolMode(StringDecoder.decode(-533202111409293L, StringTable.strings));
        // A null or empty parser merchant identifier is replaced in the header by a fixed decoded
        // value. The context below still receives the parser's raw value, null or empty included.
        if (parser.merchantIdentifier == null || parser.merchantIdentifier.isEmpty()) {
            msgHeader.setMerchantIdentifier(StringDecoder.decode(-532742549908621L, StringTable.strings));
        } else {
            msgHeader.setMerchantIdentifier(parser.merchantIdentifier);
        }
        msgHeader.setServiceSequenceNumber(Integer.toString(ConnectionConstants.serviceSequence++));
        result.setMessageHeader(msgHeader);

        final RequestBody body = new RequestBody();
        result.setRequestBody(body);
        final ArrayList<TransactionData> txnList = new ArrayList<TransactionData>();
        body.setTransactionDataList(txnList);
        final TransactionData txnData = new TransactionData();
        txnList.add(txnData);

        final Context ctx = new Context();
        ctx.setMerchantIdentifier(parser.merchantIdentifier);
        ctx.setStoreIdentifier(parser.storeIdentifier);
        ctx.setPosNumber(parser.posNumber);
        txnData.setContext(ctx);

        if (userId != null && !userId.isEmpty()) {
            final User user = new User();
            user.setUid(userId);
            user.setPasswd(password);
            user.setToken(token);
            // The language is fixed to "fr", as in buildParameterFileRequest, and the user element
            // is omitted for an empty user id.
            XpdeRequestFactory.setUserLanguage(user, "fr");
            txnData.setUser(user);
        }

        // Unlike the user app tags builder, this one nests the identifier and type without
        // checking them for null or empty, so the config tag is always present here.
        final TlvContainer tlvContainer = new TlvContainer(0);
        final TlvContainer configTlv = new TlvContainer(0);
        configTlv.putString(14672736, identifier);
        configTlv.putString(14672729, type);
        tlvContainer.putText(16769880, configTlv.toString());
        tlvContainer.putBoolean(-538869478, Boolean.FALSE);
        txnData.setAppTags(tlvContainer.toString());
        return result;
    }
	// endregion

	// region Component CRC Request
    public static XPDERequest buildCrcRequest(final XpdeResponseParser parser, final String userId, final String password, final String language, final String token, final String identifier, final String type, final String secondComponent, final String firstComponent) {
        final XPDERequest result = new XPDERequest();
        final MessageHeader msgHeader = new MessageHeader();
        msgHeader.setMessageType(StringDecoder.decode(-532781204614285L, StringTable.strings));
        msgHeader.setProtocolVersion(StringDecoder.decode(-532755434810509L, StringTable.strings));
        msgHeader.setProtocolMode(StringDecoder.decode(-532815564352653L, StringTable.strings));
        // The merchant fallback here is the same as in buildLoginRequest: the decoded value
        // applies only in the header.
        if (parser.merchantIdentifier == null || parser.merchantIdentifier.isEmpty()) {
            msgHeader.setMerchantIdentifier(StringDecoder.decode(-532837039189133L, StringTable.strings));
        } else {
            msgHeader.setMerchantIdentifier(parser.merchantIdentifier);
        }
        msgHeader.setServiceSequenceNumber(Integer.toString(ConnectionConstants.serviceSequence++));
        result.setMessageHeader(msgHeader);

        final RequestBody body = new RequestBody();
        result.setRequestBody(body);
        final ArrayList<TransactionData> txnList = new ArrayList<TransactionData>();
        body.setTransactionDataList(txnList);
        final TransactionData txnData = new TransactionData();
        txnList.add(txnData);

        final Context ctx = new Context();
        ctx.setMerchantIdentifier(parser.merchantIdentifier);
        ctx.setStoreIdentifier(parser.storeIdentifier);
        ctx.setPosNumber(parser.posNumber);
        txnData.setContext(ctx);

        if (userId != null && !userId.isEmpty()) {
            final User user = new User();
            user.setUid(userId);
            user.setPasswd(password);
            user.setToken(token);
            // The caller's language is used here. A null or empty language leaves it out.
            XpdeRequestFactory.setUserLanguage(user, language);
            txnData.setUser(user);
        }

        final TlvContainer tlvContainer = new TlvContainer(0);
        final TlvContainer configTlv = new TlvContainer(0);
        configTlv.putString(14672736, identifier);
        configTlv.putString(14672729, type);

        // Each component gets a block with its value and a four-character CRC checksum, computed
        // as in buildParameterFileRequest, nested inside the config TLV. The first component uses
        // the tag that buildParameterFileRequest uses for its version-string block, and the second
        // uses the tag of that builder's fifth block. A null component adds no block.
        if (firstComponent != null) {
            CRC32 crcCalc = new CRC32();
            crcCalc.update(firstComponent.getBytes(), 0, firstComponent.length());
            long crcValue = crcCalc.getValue();
            String crcHex;
            for (crcHex = Long.toHexString(crcValue); crcHex.length() < 4; crcHex = "0" + crcHex) {}
            crcHex = crcHex.substring(crcHex.length() - 4);
            configTlv.putText(16769878, createTlvBlock(StringDecoder.decode(-532875693894797L, StringTable.strings), firstComponent, crcHex, null).toString());
        }

        if (secondComponent != null) {
            CRC32 crcCalc = new CRC32();
            crcCalc.update(secondComponent.getBytes(), 0, secondComponent.length());
            long crcValue = crcCalc.getValue();
            String crcHex;
            for (crcHex = Long.toHexString(crcValue); crcHex.length() < 4; crcHex = "0" + crcHex) {}
            crcHex = crcHex.substring(crcHex.length() - 4);
            configTlv.putText(16769879, createTlvBlock(StringDecoder.decode(-532910053633165L, StringTable.strings), secondComponent, crcHex, null).toString());
        }

        // The config TLV, with any component blocks, is nested as text under the outer tag before
        // the FALSE boolean is added.
        tlvContainer.putText(16769880, configTlv.toString());
        tlvContainer.putBoolean(-538869478, Boolean.FALSE);
        txnData.setAppTags(tlvContainer.toString());
        return result;
    }
	// endregion

	// region Message Type Resolution
    public static String messageTypeName(final int code) {
        // Maps a code to a message type name. Codes 1 and 6 both give DEBIT, and 3 and 7 both give
        // REVERSAL. Code 8 and every unlisted code, including 0 and negatives, give decoded
        // strings. Builders compare the result with ConnectionConstants names, so changing a
        // mapping here also changes which blocks and references the follow-up, reservation,
        // transaction and capture requests send.
        switch (code) {
            case 1: {
                return MessageTypeEnumeration.DEBIT.toString();
            }
            case 3:
            case 7: {
                return MessageTypeEnumeration.REVERSAL.toString();
            }
            case 2: {
                return MessageTypeEnumeration.REFUND.toString();
            }
            case 4: {
                return MessageTypeEnumeration.DEBIT_DIFFERED.toString();
            }
            case 5: {
                return MessageTypeEnumeration.INITIAL_RESERVATION.toString();
            }
            case 8: {
                return StringDecoder.decode(-535276580613261L, StringTable.strings);
            }
            case 6: {
                return MessageTypeEnumeration.DEBIT.toString();
            }
            default: {
                return StringDecoder.decode(-535272285645965L, StringTable.strings);
            }
        }
    }
	// endregion

	// region EMV Tag Merging
    public static String mergeEmvTags(final PaymentResponse payment) {
        // Collects EMV fields into one container in which the first source to supply a tag wins.
        // The sources are the referral text under tag 137 when REFERRAL_DONE is set, then the
        // fields of the first response, then those of the reversal response. For example, a tag
        // present in both responses keeps the first response's value. The second response is not
        // read.
        final TlvContainer merged = new TlvContainer(0);

        if (payment.getFlags().contains(PaymentFlag.REFERRAL_DONE)) {
            merged.putString(137, payment.referralText);
        }

        final XPDEResponse primary = payment.firstResponse;
        if (primary != null) {
            final ResponseBody body = primary.getResponseBody();
            if (body != null && body.getTransactionDataList() != null) {
                // Only the first transaction of each response is read, and only its EMV string.
                final TransactionData txn = body.getTransactionDataList().get(0);
                final String emvTags = txn.getEmvTags();
                if (emvTags != null) {
                    // A parse error prints the stack trace and skips the rest of that source.
                    // Fields already merged stay in place, and the next source is still read.
                    try {
                        final TlvContainer parsedTlv = new TlvContainer(emvTags, 0);
                        final TlvIterator iter = new TlvIterator(parsedTlv);
                        while (iter.hasNext()) {
                            final TlvField field = iter.next();
                            if (merged.get(field.tag) == null) {
                                merged.add(field);
                            }
                        }
                    }
                    catch (final Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        final XPDEResponse tertiary = payment.reversalResponse;
        if (tertiary != null) {
            final ResponseBody body = tertiary.getResponseBody();
            if (body != null && body.getTransactionDataList() != null) {
                final TransactionData txn = body.getTransactionDataList().get(0);
                final String emvTags = txn.getEmvTags();
                if (emvTags != null) {
                    try {
                        final TlvContainer parsedTlv = new TlvContainer(emvTags, 0);
                        final TlvIterator iter = new TlvIterator(parsedTlv);
                        while (iter.hasNext()) {
                            final TlvField field = iter.next();
                            if (merged.get(field.tag) == null) {
                                merged.add(field);
                            }
                        }
                    }
                    catch (final Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        return merged.toString();
    }
	// endregion

	// region Extended Result Codes
    public static ArrayList extendedResultCodes(final XPDEResponse response) {
        // The extended result list is read only when the body, the global status and its result
        // are all present.
        List<String> codeStrings = null;
        if (response.getResponseBody() != null && response.getResponseBody().getGlobalStatus() != null && response.getResponseBody().getGlobalStatus().getResult() != null) {
            codeStrings = response.getResponseBody().getGlobalStatus().getExtendedResultList();
        }

        // Returns null, not an empty list, when no codes are found. Each entry is parsed as a
        // decimal int, so "05" becomes 5, and a non-numeric entry throws NumberFormatException to
        // the caller. The raw ArrayList return type holds Integer values.
        ArrayList<Integer> result = null;
        if (codeStrings != null && codeStrings.size() > 0) {
            result = new ArrayList<Integer>(codeStrings.size());
            for (final String codeStr : codeStrings) {
                final int code = Integer.valueOf(codeStr);
                result.add(code);
            }
        }
        return result;
    }
	// endregion

	// region Apply Offset Tag
    public static void applyOffsetTag(final PaymentResponse payment, final TransactionData txnData) {
        // A zero or negative offset leaves the app tags untouched. Otherwise the app tags are
        // parsed, shifted by timeOffsetMillis and serialized back. If any step throws, the
        // exception is logged when SEVERE is loggable, and the app tags keep their old value,
        // since they are replaced only after the shift succeeds.
        try {
            if (payment.timeOffsetMillis <= 0L) {
                return;
            }
            final TlvContainer tlvContainer = new TlvContainer(txnData.getAppTags(), 0);
            tlvContainer.shiftTime(payment.timeOffsetMillis);
            txnData.setAppTags(tlvContainer.toString());
        }
        catch (final Exception ex) {
            if (AppLogger.isLoggable(Level.SEVERE)) {
                ExceptionLogger.logException(-453719446629517L, new StringBuilder(), ex);
            }
        }
    }
	// endregion

	// region User Language
    public static void setUserLanguage(final User user, final String language) {
        // A null or empty language does nothing. An existing PersonDetails is reused, so other
        // details already on it are kept.
        if (language != null && !language.isEmpty()) {
            PersonDetails personDetails = user.getPersonDetails();
            if (personDetails == null) {
                personDetails = new PersonDetails();
                user.setPersonDetails(personDetails);
            }
            personDetails.setLanguage(language);
        }
    }
	// endregion

	// region Transaction Identifiers
    public static void setTransactionIdentifiers(final PaymentResponse payment, final TransactionData txnData) {
        // Sets the merchant and reference transaction identifiers when the payment has them,
        // creating the holder objects only when they are missing. Identifiers already present on
        // reused transaction data are overwritten in place. A null or empty id is skipped and
        // leaves any existing value. Errors are logged, not thrown.
        try {
            final String transactionId = payment.merchantTransactionId;
            if (transactionId != null && !transactionId.isEmpty()) {
                TransactionIdentifierData transIdData = txnData.getTransactionIdentifierData();
                if (transIdData == null) {
                    transIdData = new TransactionIdentifierData();
                    txnData.setTransactionIdentifierData(transIdData);
                }
                if (transIdData.getMerchantTransactionIdentifier() == null) {
                    transIdData.setMerchantTransactionIdentifier(new SystemTransactionIdentifier());
                }
                transIdData.getMerchantTransactionIdentifier().setTransactionIdentifier(transactionId);
            }

            final String referenceId = payment.referenceTransactionId;
            if (referenceId != null && !referenceId.isEmpty()) {
                TransactionIdentifierData refIdData = txnData.getReferenceTransactionIdentifierData();
                if (refIdData == null) {
                    refIdData = new TransactionIdentifierData();
                    txnData.setReferenceTransactionIdentifierData(refIdData);
                }
                if (refIdData.getMerchantTransactionIdentifier() == null) {
                    refIdData.setMerchantTransactionIdentifier(new SystemTransactionIdentifier());
                }
                refIdData.getMerchantTransactionIdentifier().setTransactionIdentifier(referenceId);
            }
        }
        catch (final Exception ex) {
            if (AppLogger.isLoggable(Level.SEVERE)) {
                ExceptionLogger.logException(-453564827806861L, new StringBuilder(), ex);
            }
        }
    }
	// endregion

	// region Status Request
    public static XPDERequest buildStatusRequest(final XpdeResponseParser parser, final PaymentResponse payment) {
        final XPDERequest result = new XPDERequest();
        final MessageHeader msgHeader = new MessageHeader();

        // The header type depends on a value from the parser's tag map. It is compared with three
        // decoded texts: the first exactly, the other two after lowercasing with the default
        // locale. A null value, or no match, selects the type set in the first branch, and any
        // match selects the second.
        final String messageTypeValue = (String) parser.tagMap.get(StringDecoder.decode(-536006725053581L, StringTable.strings));
        if (messageTypeValue == null || (!messageTypeValue.contentEquals(StringDecoder.decode(-431076379045005L, StringTable.strings)) && !messageTypeValue.toLowerCase(Locale.getDefault()).contentEquals(StringDecoder.decode(-431067789110413L, StringTable.strings)) && !messageTypeValue.toLowerCase(Locale.getDefault()).contentEquals(StringDecoder.decode(-431046314273933L, StringTable.strings)))) {
            msgHeader.setMessageType(StringDecoder.decode(-535628767931533L, StringTable.strings));
        }
        else {
            msgHeader.setMessageType(StringDecoder.decode(-535555753487501L, StringTable.strings));
        }

        msgHeader.setProtocolVersion(StringDecoder.decode(-535663127669901L, StringTable.strings));
        msgHeader.setProtocolMode(StringDecoder.decode(-535654537735309L, StringTable.strings));
        msgHeader.setServiceSequenceNumber(Integer.toString(ConnectionConstants.serviceSequence++));
        msgHeader.setMerchantIdentifier(parser.merchantIdentifier);
        result.setMessageHeader(msgHeader);

        final RequestBody body = new RequestBody();
        result.setRequestBody(body);
        final TransactionData txnData = new TransactionData();
        body.getTransactionDataList().add(txnData);

        final TlvContainer tlvContainer = new TlvContainer(0);
        final TlvContainer advertisingTlv = new TlvContainer(0);
        // This is the same advertising block as in buildReservationRequest, including the
        // extraFlagEnabled bit.
        advertisingTlv.putString(14672750, LanguageUtil.getLanguage(XpdeRequestFactory.languageCode));
        advertisingTlv.putString(14672751, "LF");
        final long adFlags = 24L;
        advertisingTlv.putLong(14672496, adFlags);
        final FlagBuilder adFlagsBuilder = new FlagBuilder(0);
        adFlagsBuilder.setBit(2);
        adFlagsBuilder.setBit(5);
        adFlagsBuilder.setBit(6);
        if (XpdeRequestFactory.extraFlagEnabled) {
            adFlagsBuilder.setBit(1);
        }
        advertisingTlv.putLong(14672497, adFlagsBuilder.value);
        advertisingTlv.putBoolean(14672242, Boolean.FALSE);
        tlvContainer.putText(16769901, advertisingTlv.toString());

        // The numeric reference is sent only when the parser's flagT is set, and it must then
        // parse as a long.
        if (parser.flagT) {
            final String referenceNum = payment.numericRef;
            if (referenceNum != null && !referenceNum.isEmpty()) {
                tlvContainer.putLong(-538803964, Long.parseLong(payment.numericRef));
            }
        }

        final String transactionId = payment.merchantTransactionId;
        if (transactionId != null && !transactionId.isEmpty()) {
            tlvContainer.putString(-538738399, payment.merchantTransactionId);
        }

        final String extraText = payment.extraText;
        if (extraText != null && !extraText.isEmpty()) {
            tlvContainer.putString(-538738381, payment.extraText);
        }

        final long amountValue = payment.amount;
        // The amount is sent only when positive. Zero or a negative value means no amount tag, and
        // this request has no amount element either.
        if (amountValue > 0L) {
            tlvContainer.putLong(-538803934, amountValue);
        }

        txnData.setAppTags(tlvContainer.toString());

        final Context ctx = new Context();
        ctx.setMerchantIdentifier(parser.merchantIdentifier);
        // The store identifier is a fixed decoded value unless pendingValue is non-null, even when
        // that value is empty.
        ctx.setStoreIdentifier(StringDecoder.decode(-535710372310157L, StringTable.strings));
        ctx.setPosNumber(parser.posNumber);
        final String altStoreId = parser.pendingValue;
        if (altStoreId != null) {
            ctx.setStoreIdentifier(altStoreId);
        }
        txnData.setContext(ctx);

        final String userId = parser.endpoint;
        if (userId != null && !userId.isEmpty()) {
            final User user = new User();
            user.setUid(userId);
            user.setToken(parser.userToken);
            txnData.setUser(user);
        }
        return result;
    }
	// endregion

	// region Customer Payment Builder
    public static void setCustomerPayment(final PaymentResponse payment, final TransactionData txnData) {
        // A new Customer replaces any existing one. It holds exactly one mean of payment, of a
        // fixed decoded type and with a fixed decoded entry mode, and one ADF that carries only
        // the AID. Other ADF details, such as label or priority, are not set here, unlike in
        // buildTransactionRequest.
        final Customer customer = new Customer();
        txnData.setCustomer(customer);

        final ArrayList<MeanOfPayment> paymentList = new ArrayList<MeanOfPayment>();
        customer.setMeanOfPaymentList(paymentList);

        final MeanOfPayment meanOfPayment = new MeanOfPayment();
        meanOfPayment.setType(StringDecoder.decode(-453977144667277L, StringTable.strings));
        paymentList.add(meanOfPayment);

        final MeanOfPaymentComplementaryData complementaryData = new MeanOfPaymentComplementaryData();
        meanOfPayment.setComplementaryData(complementaryData);

        final CardData cardData = new CardData();
        final ArrayList<ADF> adfList = new ArrayList<ADF>();
        cardData.setAdfList(adfList);

        final ADF adf = new ADF();
        adfList.add(adf);
        adf.setAid(payment.applicationIdentifier);
        complementaryData.setCardData(cardData);

        meanOfPayment.setEntryMode(StringDecoder.decode(-454024389307533L, StringTable.strings));
    }
	// endregion

	// region Transaction Request
    public static XPDERequest buildTransactionRequest(final XpdeResponseParser parser, final PaymentResponse payment) {
        // The message type code is the ordinal of paymentKind, so the order of the PaymentKind
        // constants must line up with messageTypeName's codes, and reordering the enum changes the
        // message type sent. Unlike the payment and reservation builders, this one does not check
        // forceDebitDiffered.
        final PaymentKind transactionKind = payment.paymentKind;
        final int messageType = transactionKind.ordinal();
        final long amount = payment.amount;
        final int currencyFraction = payment.currencyFraction;
        final String currencyAlpha = payment.currencyAlpha;

        XpdeRequestFactory.messageTypeCode = messageType;
        final XPDERequest result = new XPDERequest();
        final MessageHeader msgHeader = new MessageHeader();
        msgHeader.setMessageType(XpdeRequestFactory.messageTypeName(XpdeRequestFactory.messageTypeCode));

        // Sub-message type priority: an account identifier first, then a keyed card entry, then
        // the absence of chip data, with chip data present as the last case.
        final String accountIdentifier = payment.accountIdentifier;
        if (accountIdentifier != null) {
            msgHeader.setSubMessageType(StringDecoder.decode(-535267990678669L, StringTable.strings));
        }
        else if (payment.cardEntry != null) {
            msgHeader.setSubMessageType(StringDecoder.decode(-535379659828365L, StringTable.strings));
        }
        else if (payment.chipData == null) {
            msgHeader.setSubMessageType(StringDecoder.decode(-534941573164173L, StringTable.strings));
        }
        else {
            msgHeader.setSubMessageType(StringDecoder.decode(-535010292640909L, StringTable.strings));
        }

        msgHeader.setProtocolVersion(StringDecoder.decode(-535053242313869L, StringTable.strings));
        msgHeader.setProtocolMode(StringDecoder.decode(-535113371856013L, StringTable.strings));
        msgHeader.setServiceSequenceNumber(Integer.toString(ConnectionConstants.serviceSequence++));
        msgHeader.setMerchantIdentifier(parser.merchantIdentifier);
        result.setMessageHeader(msgHeader);

        final RequestBody body = new RequestBody();
        result.setRequestBody(body);
        final ArrayList<TransactionData> txnList = new ArrayList<TransactionData>();
        body.setTransactionDataList(txnList);
        final TransactionData txnData = new TransactionData();
        txnList.add(txnData);

        final TlvContainer tlvContainer = new TlvContainer(0);
        final TlvField primaryField = payment.primaryTlv;
        if (primaryField != null) {
            tlvContainer.add(primaryField);
        }
        final TlvField extraField = payment.secondaryTlv;
        if (extraField != null) {
            tlvContainer.add(extraField);
        }

        // Only blocks X and C are sent here, each when non-empty. Blocks Z, E, A, F and H are not
        // read.
        final byte[] blockX = payment.blockX;
        if (blockX != null && blockX.length > 0) {
            tlvContainer.add(new TlvField(blockX.length, blockX));
        }
        final byte[] blockC = payment.blockC;
        if (blockC != null && blockC.length > 0) {
            tlvContainer.add(new TlvField(blockC.length, blockC));
        }

        final String flagsHex = ByteUtil.toHexString((byte[]) payment.getFlags().value);
        tlvContainer.putText(14672642, flagsHex);

        // A reversed payment always sets this tag to true. Otherwise, with flagV and a type other
        // than the reversal message type, the tag carries whether a tertiary response exists. In every other
        // case the tag is omitted.
        if (payment.reversed) {
            tlvContainer.putBoolean(-538869435, Boolean.TRUE);
        }
        else if (parser.flagV && !messageTypeName(XpdeRequestFactory.messageTypeCode).contentEquals(ConnectionConstants.reversalMessageType)) {
            if (payment.reversalResponse != null) {
                tlvContainer.putBoolean(-538869435, Boolean.TRUE);
            }
            else {
                tlvContainer.putBoolean(-538869435, Boolean.FALSE);
            }
        }

        final String referenceNum = payment.numericRef;
        if (referenceNum != null && !referenceNum.isEmpty()) {
            tlvContainer.putLong(-538803964, Long.parseLong(payment.numericRef));
        }
        final String extraText = payment.extraText;
        if (extraText != null && !extraText.isEmpty()) {
            tlvContainer.putString(-538738381, payment.extraText);
        }

        final String descriptionText = payment.description;
        if (descriptionText != null && !descriptionText.isEmpty()) {
            final String cleanedDescription = descriptionText.replaceAll(StringDecoder.decode(-535134846692493L, StringTable.strings), StringDecoder.decode(-535126256757901L, StringTable.strings));
            tlvContainer.putString(-538738360, cleanedDescription);
        }

        // When showDetails is set, one fixed decoded string is wrapped in its own TLV and nested
        // as text under a separate tag.
        if (payment.showDetails) {
            final TlvContainer detailsTlv = new TlvContainer(0);
            detailsTlv.putString(-538738365, StringDecoder.decode(-535121961790605L, StringTable.strings));
            tlvContainer.putText(-2064063, detailsTlv.toString());
        }

        if (parser.flagW || parser.flagX || parser.flagY) {
            final int tagOffset = payment.tagOffset;
            if (tagOffset != 0) {
                tlvContainer.putLong(-538738340, tagOffset);
            }
        }

        // The track is sent only for a keyed card entry with a non-empty track.
        final CardEntry cardEntry = payment.cardEntry;
        if (cardEntry != null) {
            final String track = cardEntry.track;
            if (track != null && !track.isEmpty()) {
                tlvContainer.putString(-538738376, payment.cardEntry.track);
            }
        }

        txnData.setAppTags(tlvContainer.toString());

        final Context ctx = new Context();
        ctx.setMerchantIdentifier(parser.merchantIdentifier);
        ctx.setStoreIdentifier(parser.storeIdentifier);
        ctx.setPosNumber(parser.posNumber);
        txnData.setContext(ctx);

        // The store identifier is first taken from the parser and then overridden by pendingValue
        // when that is non-null.
        final String altStoreId = parser.pendingValue;
        if (altStoreId != null) {
            ctx.setStoreIdentifier(altStoreId);
        }

        final Customer customer = new Customer();
        txnData.setCustomer(customer);
        final ArrayList<MeanOfPayment> paymentList = new ArrayList<MeanOfPayment>();
        customer.setMeanOfPaymentList(paymentList);

        final MeanOfPayment meanOfPayment = new MeanOfPayment();
        paymentList.add(meanOfPayment);

        // The mean of payment follows the same priority as the sub-message type. An account
        // identifier gives the account type with the payment's own entry mode, which must then be
        // non-null because toString is called on it. Keyed card input gives the card type with
        // expiry, account number and keyed mode. Otherwise card data is attached: a full ADF and
        // ICC mode when chipData is null, and empty card data and magstripe mode when it is not.
        final String accountIdentifierDetail = payment.accountIdentifier;
        if (accountIdentifierDetail != null) {
            meanOfPayment.setType(StringDecoder.decode(-535169206430861L, StringTable.strings));
            meanOfPayment.setAccountIdentifier(payment.accountIdentifier);
            meanOfPayment.setEntryMode(payment.entryMode.toString());
        }
        else {
            meanOfPayment.setType(StringDecoder.decode(-534658105322637L, StringTable.strings));
            final CardEntry cardInput = payment.cardEntry;
            if (cardInput != null) {
                meanOfPayment.setExpirationDate(cardInput.expirationDate);
                meanOfPayment.setAccountIdentifier(payment.cardEntry.accountNumber);
                meanOfPayment.setEntryMode(EntryModeEnumeration.ENTRY_MODE_KEYED.toString());
            }
            else {
                final MeanOfPaymentComplementaryData complementaryData = new MeanOfPaymentComplementaryData();
                meanOfPayment.setComplementaryData(complementaryData);
                final CardData cardData = new CardData();
                complementaryData.setCardData(cardData);
                if (payment.chipData == null) {
                    final ArrayList<ADF> adfList = new ArrayList<ADF>();
                    cardData.setAdfList(adfList);
                    final ADF adf = new ADF();
                    adfList.add(adf);
                    adf.setAid(payment.applicationIdentifier);
                    adf.setLabel(payment.applicationLabel);
                    adf.setPreferredName(payment.applicationPreferredName);
                    adf.setPriorityIndicator(payment.applicationPriority);
                    adf.setLanguagePreference(payment.languagePreference);
                    adf.setIssuerCodeTableIndex(payment.issuerCodeTableIndex);
                    meanOfPayment.setEntryMode(EntryModeEnumeration.ENTRY_MODE_ICC.toString());
                }
                else {
                    meanOfPayment.setEntryMode(EntryModeEnumeration.ENTRY_MODE_MAGSTRIPE.toString());
                }
            }
        }

        // A NO_AMOUNT kind sends no amount element at all. Every other kind sends the amount,
        // fraction and currency.
        if (transactionKind != PaymentKind.NO_AMOUNT) {
            final AmountData amountData = new AmountData();
            amountData.setAmount(BigDecimal.valueOf(amount));
            amountData.setCurrencyFraction(BigDecimal.valueOf(currencyFraction));
            amountData.setCurrencyAlpha(currencyAlpha);
            txnData.setTransactionAmount(amountData);
        }

        final String userId = parser.endpoint;
        if (userId != null && !userId.isEmpty()) {
            final User user = new User();
            user.setUid(userId);
            user.setToken(parser.userToken);
            txnData.setUser(user);
        }

        // Parameter files are listed only for card transactions with no pending value, no account
        // identifier and no keyed card input. The AID table and L0 are always listed; U and the
        // currency table only when the parser holds their headers.
        if (parser.pendingValue == null && payment.accountIdentifier == null && payment.cardEntry == null) {
            final ArrayList<ParameterFile> paramFiles = new ArrayList<ParameterFile>();
            txnData.setParameterFileList(paramFiles);

            final ParameterFile aidFile = new ParameterFile();
            final HeaderParameterFile aidFileHeader = new HeaderParameterFile();
            aidFileHeader.setTableName(StringDecoder.decode(-534705349962893L, StringTable.strings));
            final HeaderParameterFile existingAid = parser.aidHeader;
            if (existingAid != null) {
                aidFileHeader.setCreationTimestamp(existingAid.getCreationTimestamp());
                aidFileHeader.setChecksum(parser.aidHeader.getChecksum());
            }
            aidFile.setHeaderParameterFile(aidFileHeader);
            paramFiles.add(aidFile);

            final ParameterFile fileL0 = new ParameterFile();
            final HeaderParameterFile headerL0 = new HeaderParameterFile();
            headerL0.setTableName(StringDecoder.decode(-534756889570445L, StringTable.strings));
            final HeaderParameterFile existingL0 = parser.tableFileL0;
            if (existingL0 != null) {
                headerL0.setCreationTimestamp(existingL0.getCreationTimestamp());
                headerL0.setChecksum(parser.tableFileL0.getChecksum());
            }
            fileL0.setHeaderParameterFile(headerL0);
            paramFiles.add(fileL0);

            final HeaderParameterFile existingU = parser.tableFileU;
            if (existingU != null) {
                final ParameterFile fileU = new ParameterFile();
                final HeaderParameterFile headerU = new HeaderParameterFile();
                headerU.setTableName(StringDecoder.decode(-534877148654733L, StringTable.strings));
                headerU.setCreationTimestamp(existingU.getCreationTimestamp());
                headerU.setChecksum(parser.tableFileU.getChecksum());
                fileU.setHeaderParameterFile(headerU);
                paramFiles.add(fileU);
            }

            final HeaderParameterFile existingCurrency = parser.currencyHeader;
            if (existingCurrency != null) {
                final ParameterFile currencyFile = new ParameterFile();
                final HeaderParameterFile currencyFileHeader = new HeaderParameterFile();
                currencyFileHeader.setTableName(StringDecoder.decode(-534370342513805L, StringTable.strings));
                currencyFileHeader.setCreationTimestamp(existingCurrency.getCreationTimestamp());
                currencyFileHeader.setChecksum(parser.currencyHeader.getChecksum());
                currencyFile.setHeaderParameterFile(currencyFileHeader);
                paramFiles.add(currencyFile);
            }
        }

        // A reservation reference on the payment is forwarded as retrieval reference data,
        // whatever the message type.
        if (payment.reservationReference != null) {
            final RetrievalReferenceData retrievalData = new RetrievalReferenceData();
            txnData.setRetrievalReferenceData(retrievalData);
            retrievalData.setReservationReference(payment.reservationReference);
        }

        XpdeRequestFactory.setTransactionIdentifiers(payment, txnData);
        XpdeRequestFactory.applyOffsetTag(payment, txnData);
        return result;
    }
	// endregion

	// region Reference Request
    public static XPDERequest buildReferenceRequest(final XpdeResponseParser parser, final PaymentResponse payment) {
        // Builds a request with a fixed message type, the payment's reservation reference (set
        // even when null), an optional tag offset, a context, an amount and an optional user.
        // messageTypeCode is neither read nor written.
        final XPDERequest result = new XPDERequest();
        final MessageHeader msgHeader = new MessageHeader();
        msgHeader.setMessageType(StringDecoder.decode(-534400407284877L, StringTable.strings));
        msgHeader.setProtocolVersion(StringDecoder.decode(-534473421728909L, StringTable.strings));
        msgHeader.setProtocolMode(StringDecoder.decode(-534533551271053L, StringTable.strings));
        msgHeader.setServiceSequenceNumber(Integer.toString(ConnectionConstants.serviceSequence++));
        msgHeader.setMerchantIdentifier(parser.merchantIdentifier);
        result.setMessageHeader(msgHeader);

        final RequestBody body = new RequestBody();
        result.setRequestBody(body);
        final ArrayList<TransactionData> txnList = new ArrayList<TransactionData>();
        body.setTransactionDataList(txnList);
        final TransactionData txnData = new TransactionData();
        txnList.add(txnData);

        final RetrievalReferenceData retrievalData = new RetrievalReferenceData();
        txnData.setRetrievalReferenceData(retrievalData);
        retrievalData.setReservationReference(payment.reservationReference);

        final TlvContainer tlvContainer = new TlvContainer(0);
        final int tagOffset = payment.tagOffset;
        // Unlike the transaction and reservation builders, this one sends the offset whenever it
        // is non-zero, without checking the parser flags.
        if (tagOffset != 0) {
            tlvContainer.putLong(-538738340, tagOffset);
        }
        txnData.setAppTags(tlvContainer.toString());

        final Context ctx = new Context();
        ctx.setMerchantIdentifier(parser.merchantIdentifier);
        ctx.setStoreIdentifier(parser.storeIdentifier);
        ctx.setPosNumber(parser.posNumber);
        txnData.setContext(ctx);

        final AmountData amountData = new AmountData();
        amountData.setAmount(BigDecimal.valueOf(payment.amount));
        amountData.setCurrencyFraction(BigDecimal.valueOf(payment.currencyFraction));
        amountData.setCurrencyAlpha(payment.currencyAlpha);
        txnData.setTransactionAmount(amountData);

        final String userId = parser.endpoint;
        if (userId != null && !userId.isEmpty()) {
            final User user = new User();
            user.setUid(userId);
            user.setToken(parser.userToken);
            txnData.setUser(user);
        }

        XpdeRequestFactory.applyOffsetTag(payment, txnData);
        return result;
    }
	// endregion

	// region Capture Request
    public static XPDERequest buildCaptureRequest(final XpdeResponseParser parser, final PaymentResponse payment) {
        // Returns null for a missing parser. The header type comes from the stored
        // messageTypeCode, forced to 4 by forceDebitDiffered, so an earlier builder must have set
        // the code.
        if (parser == null) {
            return null;
        }
        final XPDERequest result = new XPDERequest();
        final MessageHeader msgHeader = new MessageHeader();

        if (payment.forceDebitDiffered) {
            XpdeRequestFactory.messageTypeCode = 4;
        }

        msgHeader.setMessageType(XpdeRequestFactory.messageTypeName(XpdeRequestFactory.messageTypeCode));
        msgHeader.setSubMessageType(StringDecoder.decode(-536066854595725L, StringTable.strings));
        msgHeader.setProtocolVersion(StringDecoder.decode(-536174228778125L, StringTable.strings));
        msgHeader.setProtocolMode(StringDecoder.decode(-536165638843533L, StringTable.strings));
        msgHeader.setServiceSequenceNumber(Integer.toString(ConnectionConstants.serviceSequence++));
        msgHeader.setMerchantIdentifier(parser.merchantIdentifier);
        result.setMessageHeader(msgHeader);

        final RequestBody body = new RequestBody();
        result.setRequestBody(body);

        // Only the tertiary response is reused here. If it is missing, the body keeps its empty
        // list.
        final XPDEResponse tertiary = payment.reversalResponse;
        if (tertiary != null) {
            final ResponseBody rspBody = tertiary.getResponseBody();
            if (rspBody != null && rspBody.getTransactionDataList() != null) {
                body.setTransactionDataList(rspBody.getTransactionDataList());
            }
        }

        if (body.getTransactionDataList() != null) {
            // As in buildFollowUpRequest, an empty list gets one blank TransactionData to fill.
            if (body.getTransactionDataList().isEmpty()) {
                body.getTransactionDataList().add(new TransactionData());
            }
            final TransactionData txnData = body.getTransactionDataList().get(0);

            // The app tags are rebuilt from scratch, with the flags first and then the primary and
            // secondary fields, as in buildFollowUpRequest.
            final TlvContainer tlvContainer = new TlvContainer(0);
            final String flagsHex = ByteUtil.toHexString((byte[]) payment.getFlags().value);
            tlvContainer.putText(14672642, flagsHex);

            final TlvField primaryField = payment.primaryTlv;
            if (primaryField != null) {
                tlvContainer.add(primaryField);
            }
            final TlvField extraField = payment.secondaryTlv;
            if (extraField != null) {
                tlvContainer.add(extraField);
            }

            // Block Y replaces block A. A is the fallback only for the debit and reversal message
            // types; for other types, A is not sent when Y is absent.
            final byte[] blockY = payment.blockY;
            if (blockY != null && blockY.length > 0) {
                tlvContainer.add(new TlvField(blockY.length, blockY));
            } else if (messageTypeName(XpdeRequestFactory.messageTypeCode).equalsIgnoreCase(ConnectionConstants.debitMessageType) || messageTypeName(XpdeRequestFactory.messageTypeCode).equalsIgnoreCase(ConnectionConstants.reversalMessageType)) {
                final byte[] blockA = payment.blockA;
                if (blockA != null && blockA.length > 0) {
                    tlvContainer.add(new TlvField(blockA.length, blockA));
                }
            }

            // The same rule pairs block D with F: D if present, otherwise F, but F only for the
            // debit and reversal message types.
            final byte[] blockD = payment.blockD;
            if (blockD != null && blockD.length > 0) {
                tlvContainer.add(new TlvField(blockD.length, blockD));
            } else if (messageTypeName(XpdeRequestFactory.messageTypeCode).equalsIgnoreCase(ConnectionConstants.debitMessageType) || messageTypeName(XpdeRequestFactory.messageTypeCode).equalsIgnoreCase(ConnectionConstants.reversalMessageType)) {
                final byte[] blockF = payment.blockF;
                if (blockF != null && blockF.length > 0) {
                    tlvContainer.add(new TlvField(blockF.length, blockF));
                }
            }

            // The numeric reference is sent only with flagT set, as in buildStatusRequest.
            if (parser.flagT) {
                final String referenceNum = payment.numericRef;
                if (referenceNum != null && !referenceNum.isEmpty()) {
                    tlvContainer.putLong(-538803964, Long.parseLong(payment.numericRef));
                }
            }

            final String descriptionText = payment.description;
            if (descriptionText != null && !descriptionText.isEmpty()) {
                final String cleanedDescription = descriptionText.replaceAll(StringDecoder.decode(-536187113680013L, StringTable.strings), StringDecoder.decode(-536247243222157L, StringTable.strings));
                tlvContainer.putString(-538738360, cleanedDescription);
            }

            txnData.setAppTags(tlvContainer.toString());

            // receiptBottomAlt is the only receipt part that capture requests handle.
            if (payment.receiptBottomAlt != null) {
                final StringBuilder appTagsBuilder = new StringBuilder();
                appTagsBuilder.append(txnData.getAppTags());
                AppTagsUtil.appendTags(appTagsBuilder, payment.receiptBottomAlt, txnData);
            }

            // Without chip data, the plain EMV string is sent; with chip data, the merged tags are
            // sent. No extra EMV tags are appended in this builder.
            if (payment.chipData == null) {
                txnData.setEmvTags(payment.emvTagsPlain);
            } else {
                txnData.setEmvTags(XpdeRequestFactory.mergeEmvTags(payment));
            }

            XpdeRequestFactory.applyOffsetTag(payment, txnData);
        }
        return result;
    }
	// endregion
}
