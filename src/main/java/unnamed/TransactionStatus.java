/*
 * Seven steps in declaration order; ordinal values follow that order.
 */
package unnamed;

/**
 * The step a transaction has reached.
 */
public enum TransactionStatus {
    IDLE,
    PREPARING,
    CARD_READ,
    APPLICATION_SELECTED,
    OFFLINE,
    ONLINE,
    RETRY
}
