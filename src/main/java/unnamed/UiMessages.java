package unnamed;

import com.sylavex.common.client.callback.ActionType;
import com.sylavex.common.client.callback.UICallback;
import com.sylavex.common.client.callback.UIRequest;
import com.sylavex.common.client.model.MessageCode;
import com.sylavex.common.client.model.TransactionType;

import java.util.Locale;
import java.util.logging.Level;

/**
 * Helpers that post localized messages and questions through a UICallback. Message helpers block
 * the calling thread for the display time, so call them off any thread that must stay responsive.
 */
public abstract class UiMessages {

    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
        // Runs once at class initialization, before any method here reads StringPool.entries to
        // decode text.
        StringPool.load(-7917381653812354985L);
        StringPool.load(-7917381688172093353L);
        StringPool.load(-7917381722531831721L);
        StringPool.load(-7917381756891570089L);
        StringPool.load(-7917381791251308457L);
    }

    /**
     * The language must be non-null, because it is lowercased first. Country may be null. The
     * result is never null: unknown codes are logged and fall back to REGIONAL or DEFAULT.
     */
    public static Language resolveLanguage(String language, String country) {
        // Lowercasing uses the default locale, so some letters map differently under some locales.
        // The codes below are matched against this lowercased form.
        String languageFormatted = language.toLowerCase(Locale.getDefault());
        String[] table = StringPool.entries;
        int match = -1;
        // The hash switch only narrows the candidates. The equals check inside each case confirms
        // the match, because different strings can share a hash code.
        switch (languageFormatted.hashCode()) {
            case 3201:
                if (languageFormatted.equals(StringDecoder.decode(-7917377659492769705L, table))) {
                    match = 3;
                }
                break;
            case 3241:
                if (languageFormatted.equals(StringDecoder.decode(-7917377646607867817L, table))) {
                    match = 2;
                }
                break;
            case 3246:
                if (languageFormatted.equals(StringDecoder.decode(-7917377672377671593L, table))) {
                    match = 4;
                }
                break;
            case 3276:
                if (languageFormatted.equals(StringDecoder.decode(-7917377633722965929L, table))) {
                    match = 1;
                }
                break;
            case 3371:
                if (languageFormatted.equals(StringDecoder.decode(-7917377685262573481L, table))) {
                    match = 5;
                }
                break;
            case 3518:
                if (languageFormatted.equals(StringDecoder.decode(-7917377698147475369L, table))) {
                    match = 6;
                }
                break;
        }
        // Only matches 2 to 6 return a specific language. Match 1 and unmatched codes fall through
        // to the country check, and only unmatched codes are logged.
        switch (match) {
            case 1:
                // Known code without its own entry: resolved by the country check below
                break;
            case 2:
                return Language.FIRST;
            case 3:
                return Language.SECOND;
            case 4:
                return Language.THIRD;
            case 5:
                return Language.FOURTH;
            case 6:
                return Language.FIFTH;
            default:
                Level level = Level.SEVERE;
                if (AppLogger.isLoggable(level)) {
                    AppLogger.log(
                            StringDecoder.decode(-7917377711032377257L, table)
                                    .concat(language));
                }
                break;
        }
        // This check is reached only when no language was returned above. A null country skips it
        // and yields DEFAULT.
        if (country != null && country.contentEquals(StringDecoder.decode(-7917377947255578537L, table))) {
            return Language.REGIONAL;
        }
        return Language.DEFAULT;
    }

    /**
     * Shows the same key in both languages for 1000 ms and blocks the caller for that time. A null
     * transaction type throws, because switching on a null enum fails.
     */
    public static void postDeclined(
            final UICallback callback,
            final PaymentResponse paymentResponse,
            final TransactionType transactionType) {

        final MessageKey messageKey;
        final MessageCode messageCode;

        // Credit and void variants get their own texts. Every other type is reported as a declined
        // payment.
        switch (transactionType) {
            case CREDIT:
            case CREDIT_VAD:
            case VAD_CREDIT:
                messageKey = MessageKey.CREDIT_DECLINED;
                messageCode = MessageCode.CREDIT_DECLINED;
                break;
            case VOID:
            case VOID_VAD:
            case VAD_VOID:
                messageKey = MessageKey.REVERSAL_DECLINED;
                messageCode = MessageCode.REVERSAL_DECLINED;
                break;
            default:
                messageKey = MessageKey.PAYMENT_DECLINED;
                messageCode = MessageCode.PAYMENT_DECLINED;
        }

        postMessage(
                callback,
                messageKey,
                messageKey,
                paymentResponse,
                1000,
                messageCode);
    }

    /**
     * Every branch posts PAYMENT_ACCEPTED as the message code. The swipe signature case uses the
     * separate PAYMENT_ACCEPTED_WITH_SIGNATURE code. The canceled flag only matters for credit and
     * void, and the swipe flag only matters for other types.
     */
    public static void postAccepted(
            final UICallback callback,
            final PaymentResponse paymentResponse,
            final TransactionType transactionType,
            boolean hasSwipePanEntry,
            boolean canceled) {

        switch (transactionType) {
            case CREDIT:
            case CREDIT_VAD:
            case VAD_CREDIT:
                // A canceled credit shows the generic payment text instead of the credit text.
                if (canceled) {
                    postMessage(
                            callback,
                            MessageKey.PAYMENT_ACCEPTED,
                            MessageKey.PAYMENT_ACCEPTED,
                            paymentResponse,
                            500,
                            MessageCode.PAYMENT_ACCEPTED);
                } else {
                    postMessage(
                            callback,
                            MessageKey.CREDIT_ACCEPTED,
                            MessageKey.CREDIT_ACCEPTED,
                            paymentResponse,
                            500,
                            MessageCode.PAYMENT_ACCEPTED);
                }
                break;
            case VOID:
            case VOID_VAD:
            case VAD_VOID:
                if (canceled) {
                    postMessage(
                            callback,
                            MessageKey.PAYMENT_ACCEPTED,
                            MessageKey.PAYMENT_ACCEPTED,
                            paymentResponse,
                            500,
                            MessageCode.PAYMENT_ACCEPTED);
                } else {
                    postMessage(
                            callback,
                            MessageKey.REVERSAL_ACCEPTED,
                            MessageKey.REVERSAL_ACCEPTED,
                            paymentResponse,
                            500,
                            MessageCode.PAYMENT_ACCEPTED);
                }
                break;
            default:
                // Swiped entries need a signature. The text is "accepted", a newline, then the
                // signature line, first in the primary language.
                if (hasSwipePanEntry) {
                    StringBuilder contentBuilder =
                            new StringBuilder()
                                    .append(
                                            MessageKey.PAYMENT_ACCEPTED
                                                    .getText(paymentResponse.initialLanguage))
                                    .append('\n');

                    String content =
                            ExtendedResultUtil.appendText(
                                    MessageKey.SIGNATURE_REQUIRED,
                                    paymentResponse.initialLanguage,
                                    contentBuilder);

                    // Enum identity comparison. The secondary-language copy is added only when the
                    // two languages differ.
                    if (paymentResponse.initialLanguage != paymentResponse.language) {
                        String[] table = StringPool.entries;
                        content =
                                StringBuilders.of(
                                        StringBuilders.of(
                                                StringBuilders.of(
                                                        StringBuilders.of(content)
                                                                .append(StringDecoder.decode(-7917377994500218793L, table))
                                                                .toString())
                                                        .append(
                                                                MessageKey.PAYMENT_ACCEPTED
                                                                        .getText(paymentResponse.language))
                                                        .toString())
                                                .append(StringDecoder.decode(-7917378003090153385L, table))
                                                .toString())
                                        .append(
                                                MessageKey.SIGNATURE_REQUIRED
                                                        .getText(paymentResponse.language))
                                        .toString();
                    }

                    // Posted for 2000 ms, twice the declined time and four times the plain
                    // accepted time. The sleep below keeps the caller blocked for the same period.
                    callback.postUIRequest(
                            new UIRequest(
                                    ActionType.MESSAGE,
                                    content,
                                    2000,
                                    false,
                                    null,
                                    MessageCode.PAYMENT_ACCEPTED_WITH_SIGNATURE));
                    ByteUtil.sleep(2000);
                } else {
                    postMessage(
                            callback,
                            MessageKey.PAYMENT_ACCEPTED,
                            MessageKey.PAYMENT_ACCEPTED,
                            paymentResponse,
                            500,
                            MessageCode.PAYMENT_ACCEPTED);
                }
                break;
        }
    }

    /**
     * The first key is rendered in the primary language and the second in the secondary language.
     * The second text is appended after a separator only when the languages differ.
     * paymentResponse must be non-null.
     */
    public static void postMessage(
            final UICallback callback,
            final MessageKey localServicesMessageKey,
            final MessageKey alternateServicesMessageKey,
            final PaymentResponse paymentResponse,
            int displayDurationMillis,
            MessageCode messageCode) {

        // Computed even when the languages match and the text goes unused.
        final String textPrincipal = alternateServicesMessageKey.getText(paymentResponse.language);
        String textWithEmbeddedContent = localServicesMessageKey.getText(paymentResponse.initialLanguage);
        if (paymentResponse.initialLanguage != paymentResponse.language) {
            textWithEmbeddedContent = ChecksumStrings.appendAll(
                    StringBuilders.of(textWithEmbeddedContent),
                    StringDecoder.decode(-7917377985910284201L, StringPool.entries),
                    textPrincipal);
        }

        callback.postUIRequest(new UIRequest(ActionType.MESSAGE,
                textWithEmbeddedContent,
                displayDurationMillis,
                false,
                null,
                messageCode));

        // A zero or negative duration returns at once without blocking.
        if (displayDurationMillis > 0) {
            ByteUtil.sleep(displayDurationMillis);
        }
    }

    /**
     * A null messageCode selects the constructor without a code. Blocks for the duration only when
     * it is positive.
     */
    public static void postSimpleMessage(
            final UICallback callback,
            final String message,
            final int displayDurationMillis,
            final MessageCode messageCode) {

        if (messageCode == null) {
            callback.postUIRequest(
                    new UIRequest(
                            ActionType.MESSAGE,
                            message));

        } else {
            callback.postUIRequest(
                    new UIRequest(
                            ActionType.MESSAGE,
                            message,
                            messageCode));
        }

        if (displayDurationMillis > 0) {
            ByteUtil.sleep(displayDurationMillis);
        }
    }

    /**
     * Does not sleep; the question is posted with a 30000 ms timeout and a single confirm label.
     * With a null key or null response, the question text is shown alone.
     */
    public static void postQuestion(
            final UICallback callback,
            final String question,
            final MessageKey alternateServicesMessageKey,
            final PaymentResponse paymentResponse,
            final MessageCode messageCode) {

        String textWithEmbeddedContent;
        if ((alternateServicesMessageKey != null) && (paymentResponse != null)) {

            if (paymentResponse.initialLanguage != paymentResponse.language) {
                textWithEmbeddedContent =
                        StringBuilders.of(
                                StringBuilders.of(question)
                                        .append(StringDecoder.decode(-7917378020270022569L, StringPool.entries))
                                        .toString())
                                .append(
                                        alternateServicesMessageKey
                                                .getText(paymentResponse.language))
                                .toString();
            } else {
                textWithEmbeddedContent = question;
            }
        } else {
            textWithEmbeddedContent = question;
        }

        final String[] messageLabel;
        if (paymentResponse != null) {
            messageLabel = UiMessages.getSingleLabel(paymentResponse.initialLanguage);
        } else {
            // Without a response, the label language comes from the default locale's language. The
            // country is null, so REGIONAL is never chosen here and an unknown locale logs SEVERE
            // on each call.
            messageLabel = UiMessages.getSingleLabel(UiMessages.resolveLanguage(Locale.getDefault().getLanguage(), null));
        }

        callback.postUIRequest(
                new UIRequest(
                        ActionType.QUESTION,
                        textWithEmbeddedContent,
                        30000,
                        false,
                        messageLabel,
                        messageCode));
    }

    /**
     * Chosen by ordinal, so reordering or inserting Language constants changes which pair is
     * returned. Ordinal 2 and any ordinal above 8 get the default pair.
     */
    public static String[] getButtonLabels(Language language) {
        int ordinal = language.ordinal();
        String[] table = StringPool.entries;
        switch (ordinal) {
            case 0:
                return new String[]{StringDecoder.decode(-7917378028859957161L, table), StringDecoder.decode(-7917378063219695529L, table)};
            case 1:
                return new String[]{StringDecoder.decode(-7917378097579433897L, table), StringDecoder.decode(-7917378131939172265L, table)};
            case 3:
                return new String[]{StringDecoder.decode(-7917378230723420073L, table), StringDecoder.decode(-7917378260788191145L, table)};
            case 4:
                return new String[]{StringDecoder.decode(-7917378295147929513L, table), StringDecoder.decode(-7917378325212700585L, table)};
            case 5:
                return new String[]{StringDecoder.decode(-7917378368162373545L, table), StringDecoder.decode(-7917378402522111913L, table)};
            case 6:
                return new String[]{StringDecoder.decode(-7917378436881850281L, table), StringDecoder.decode(-7917378471241588649L, table)};
            case 7:
                return new String[]{StringDecoder.decode(-7917378505601327017L, table), StringDecoder.decode(-7917378544256032681L, table)};
            case 8:
                return new String[]{StringDecoder.decode(-7917378574320803753L, table), StringDecoder.decode(-7917378604385574825L, table)};
            default:
                return new String[]{StringDecoder.decode(-7917378166298910633L, table), StringDecoder.decode(-7917378196363681705L, table)};
        }
    }

    /**
     * Same ordinal mapping as getButtonLabels, including the default for ordinal 2 and above 8.
     * Keep both switches in step when Language changes.
     */
    public static String[] getButtonTexts(Language language) {
        int ordinal = language.ordinal();
        String[] table = StringPool.entries;
        switch (ordinal) {
            case 0:
                return new String[]{StringDecoder.decode(-7917380648790007721L, table), StringDecoder.decode(-7917380730394386345L, table)};
            case 1:
                return new String[]{StringDecoder.decode(-7917380760459157417L, table), StringDecoder.decode(-7917380842063536041L, table)};
            case 3:
                return new String[]{StringDecoder.decode(-7917380936552816553L, table), StringDecoder.decode(-7917381039632031657L, table)};
            case 4:
                return new String[]{StringDecoder.decode(-7917381078286737321L, table), StringDecoder.decode(-7917381155596148649L, table)};
            case 5:
                return new String[]{StringDecoder.decode(-7917381198545821609L, table), StringDecoder.decode(-7917381232905559977L, table)};
            case 6:
                return new String[]{StringDecoder.decode(-7917381271560265641L, table), StringDecoder.decode(-7917381361754578857L, table)};
            case 7:
                return new String[]{StringDecoder.decode(-7917381421884121001L, table), StringDecoder.decode(-7917381494898565033L, table)};
            case 8:
                return new String[]{StringDecoder.decode(-7917381546438172585L, table), StringDecoder.decode(-7917381615157649321L, table)};
            default:
                return new String[]{StringDecoder.decode(-7917380872128307113L, table), StringDecoder.decode(-7917380915077980073L, table)};
        }
    }

    public static String[] getSingleLabel(Language language) {
        return new String[]{MessageKey.CONFIRM_LABEL.getText(language)};
    }

    /**
     * The order is confirm first, then cancel.
     */
    public static String[] getLabelPair(Language language) {
        return new String[]{
                MessageKey.CONFIRM_LABEL.getText(language),
                MessageKey.CANCEL_LABEL.getText(language)};
    }

}
