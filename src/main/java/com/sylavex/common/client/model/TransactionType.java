/*
 * Lists every transaction kind as plain constants that carry no code or data.
 * TransactionRequest.toString prints the constant's name, so renaming a constant changes what the
 * logs show.
 */
package com.sylavex.common.client.model;

/**
 * Every transaction type the clients handle: the standalone client's, then the terminal's.
 */
public enum TransactionType {
    DEBIT,
    CREDIT,
    VOID,
    CAPTURE,
    CAPTURE_MANUAL,
    VAD_DEBIT,
    VAD_CREDIT,
    VAD_VOID,
    CREDIT_VAD,
    VOID_VAD,
    DUPLICATE,
    REPORT,
    HARDWARE_REPORT,
    SUMMARY_REPORT,
    RECONCILIATION_REPORT,
    CLOSURE,
    INITIAL_RESERVATION_VAD,
    INITIAL_RESERVATION,
    ONE_TIME_RESERVATION,
    DEBIT_DIFFERED,
    REFUND,
    REVERSAL,
    REPRINT,
    LAST_TRANSACTION,
    ADVICE_DEBIT,
    DEBIT_WALLET_WIZEO,
    REVERSAL_WALLET_WIZEO,
    CARD_BALANCE,
    REPORT_SUMMARY,
    REPORT_RECONCILIATION,
    DEBIT_VAD,
    DEBIT_MOTO,
    REFUND_VAD,
    REFUND_MOTO,
    REVERSAL_VAD,
    REVERSAL_MOTO,
    ALL_REPORT
}
