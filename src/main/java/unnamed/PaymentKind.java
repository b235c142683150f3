/*
 * ordinal() gives that position, so reordering or inserting constants changes the type that is
 * sent. UNKNOWN holds position 0.
 */
package unnamed;

/**
 * The kind of a payment. The position is the payment type a kind is made from (1 sale, 2 credit,
 * 3 cancellation, 4, 5, 8), which XpdeRequestFactory sends as the XPDE message type.
 */
public enum PaymentKind {
    UNKNOWN,
    SALE,
    VOID,
    REFUND,
    BALANCE,
    RECONCILIATION,
    DEFERRED,
    RESERVATION,
    PREAUTHORIZATION,
    NO_AMOUNT,
    KEYED,
    MANUAL,
    CASH,
    CARD
}
