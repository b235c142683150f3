package unnamed;

/**
 * The kind of a payment; the position is the XPDE message type code (1 debit, 2 refund, 3 reversal, 4 deferred debit, 5 reservation).
 */
public enum PaymentKind {
    UNKNOWN,
    SALE,
    REFUND,
    VOID,
    DEFERRED,
    RESERVATION,
    BALANCE,
    RECONCILIATION,
    PREAUTHORIZATION,
    NO_AMOUNT,
    KEYED,
    MANUAL,
    CASH,
    CARD
}
