/*
 * Lists the card entry modes and turns a label back into its constant.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

/**
 * How the card data was entered; the name is the label sent in <i>MeanOfPayment/EntryMode</i>.
 */
public enum EntryModeEnumeration {
    ENTRY_MODE_MANUAL,
    ENTRY_MODE_KEYED,
    ENTRY_MODE_FILE,
    ENTRY_MODE_SCANNED,
    ENTRY_MODE_MAGSTRIPE,
    ENTRY_MODE_MAGSTRIPE_FALLBACK,
    ENTRY_MODE_ICC,
    ENTRY_MODE_SYNC_ICC,
    ENTRY_MODE_NFC,
    ENTRY_MODE_TAPPED,
    ENTRY_MODE_EMV_CONTACTLESS,
    ENTRY_MODE_MOBILE,
    ENTRY_MODE_RFID,
    ENTRY_MODE_CMC7_READED,
    ENTRY_MODE_CMC7_KEYED,
    ENTRY_MODE_CMC7_RECEIVED,
    ENTRY_MODE_QR_CODE_GENERATION,
    ENTRY_MODE_LPQR_CODE_GENERATION;

    /**
     * Returns the entry mode whose label is the given text, or null for an unknown label.
     */
    public static EntryModeEnumeration fromLabel(String label) {
        for (EntryModeEnumeration mode : values()) {
            // Compares against toString, which for these constants is the declared name because no
            // override exists. The match is case-sensitive: "ENTRY_MODE_ICC" gives ENTRY_MODE_ICC,
            // while "entry_mode_icc" or null give null.
            if (mode.toString().equals(label)) {
                return mode;
            }
        }
        return null;
    }
}
