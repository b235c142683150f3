/*
 * Each constant stores one display text, fixed when the enum is initialized. The no-argument
 * constructor derives that text from the constant's name, and the few constants given a string use
 * that string instead. text returns the stored string whatever language it is passed, and resolve,
 * getText and translate all delegate to text, so the four lookups always agree.
 */
package unnamed;

/**
 * The SDK's user-facing messages. Each reads as its own name ("CARD_NUMBER_ENTRY" shows
 * "Card number entry"), the same in every language. The button labels that UiMessages offers read
 * as the keys their answers are compared with (CONFIRM_LABEL as VALIDATE, CANCEL_LABEL as CANCEL).
 */
public enum MessageKey {
    ALREADY_USED,
    AMOUNT_PREFIX,
    AUTHORIZATION_IN_PROGRESS,
    AUTH_ERROR,
    AUTH_IN_PROGRESS,
    BT_DISABLED,
    BT_ERROR,
    CANCEL,
    CANCELLED,
    /**
     * The explicit text replaces the derived one; derived from its name, this label would read
     * "Cancel label".
     */
    CANCEL_LABEL("Cancel"),
    CARD_NUMBER_ENTRY,
    CHIP_REQUIRED,
    CODE_CHOICE,
    CONFIRM,
    CONFIRM_LABEL("Confirm"),
    CONNECTING,
    CREDIT_ACCEPTED,
    CREDIT_DECLINED,
    CURRENCY,
    CURRENCY_LOADING,
    DEFAULT,
    DEFERRED_DEBIT_QUESTION,
    DENIED,
    DISCOVERY_MODE,
    DUPLICATE_IN_PROGRESS,
    DUPLICATE_QUESTION,
    EMV_SETTINGS_SAVING,
    ERROR,
    EXPIRED,
    EXPIRY_DATE_ENTRY,
    FORBIDDEN,
    FORBIDDEN_CATCH_PROMPT,
    FORBIDDEN_MESSAGE,
    FORCE_TRANSACTION,
    INCIDENT_QUESTION,
    INVALID_CARD,
    INVALID_CARD_NUMBER,
    INVALID_CODE,
    INVALID_EXPIRY_DATE,
    INVALID_RESERVATION_REFERENCE,
    KEY_ENTRY_PROMPT,
    LOGIN_ERROR_60,
    LOGIN_ERROR_61,
    LOGIN_ERROR_70,
    LOGIN_ERROR_71,
    LOGIN_ERROR_72,
    LOGIN_ERROR_80,
    LOGIN_ERROR_81,
    LOGIN_ERROR_CODE,
    LOGIN_IN_PROGRESS,
    MAC_ERROR,
    MENU_CANCEL,
    MENU_END_CHOICES,
    MERCHANT_ID_ENTRY,
    MERCHANT_NOT_FOUND,
    NO,
    NO_ACTION,
    NO_PAIRED_READER,
    PAIRING_HINT,
    PAIRING_INTRO,
    PAIRING_QR_CODE_HINT,
    PARTIAL_PREFIX,
    PAYMENT_ACCEPTED,
    PAYMENT_DECLINED,
    PAYMENT_MEANS_TITLE,
    PIN_PROMPT,
    QR_CODE_ENTRY,
    REFERRAL_NUMBER_PROMPT,
    REFERRAL_QUESTION,
    REPORT_CALL,
    REPORT_IN_PROGRESS,
    RESERVATION_MESSAGE,
    RESERVATION_REFERENCE_ENTRY,
    RESERVATION_TITLE,
    RETRY_PROMPT,
    RETRY_QUESTION,
    REVERSAL_ACCEPTED,
    REVERSAL_DECLINED,
    REVERSAL_PREFIX,
    SCAN_CHOICE,
    SCAN_PROMPT,
    SELECT_READER,
    SERVER_AUTHENTICATION,
    SIGNATURE_REQUIRED,
    STAN_ENTRY,
    STORE_SELECTION,
    TEST,
    TEST_CARD,
    TITLE,
    TRANSACTION_DECLINED,
    TRANSACTION_IN_PROGRESS,
    USB_CONNECTING,
    USB_CONNECTION_FAILED,
    USB_PERMISSION_DENIED,
    USB_PERMISSION_GRANTED,
    USER_ABORTED,
    VAD_CHOICE,
    VAD_OPTION,
    /**
     * Given the same text as CONFIRM_LABEL, so both show "Confirm"; derived from its name, it
     * would read "Validate".
     */
    VALIDATE("Confirm"),
    YES;

    private final String text;

    MessageKey() {
        // name() already works here because Enum's own constructor runs first; lower-casing and
        // turning underscores into spaces turns LOGIN_ERROR_60 into "login error 60".
        String words = name().toLowerCase().replace('_', ' ');
        // Only the first character is capitalized, giving "Login error 60"; constant names are
        // never empty, so charAt(0) always exists.
        this.text = Character.toUpperCase(words.charAt(0)) + words.substring(1);
    }

    MessageKey(String text) {
        this.text = text;
    }

    public String text(Language language) {
        return text;
    }

    public String resolve(Language language) {
        return text(language);
    }

    public String getText(Language language) {
        return text(language);
    }

    public String translate(Language language) {
        return text(language);
    }
}
